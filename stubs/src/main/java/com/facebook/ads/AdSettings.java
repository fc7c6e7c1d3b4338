// Stand-in for Meta Audience Network's AdSettings (SDK not served here): the settings do nothing.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }
}
