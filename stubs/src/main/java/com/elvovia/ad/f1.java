// Stand-in for the Five ad SDK's minified initializer (SDK not served here): c() only marks the
// SDK initialized; no ad will ever load.
package com.elvovia.ad;

import android.content.Context;

public class f1 {
    f1() {
    }

    public static void c(Context context, d config) {
        b.initialized = true;
    }
}
