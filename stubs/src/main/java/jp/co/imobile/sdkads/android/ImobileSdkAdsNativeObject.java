// Stand-in for i-mobile's ImobileSdkAdsNativeObject (SDK not served here): never produced, since
// native requests always fail.
package jp.co.imobile.sdkads.android;

import android.content.Context;
import android.view.View;

public class ImobileSdkAdsNativeObject {
    ImobileSdkAdsNativeObject() {
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public void setClickEvent(View view) {
    }

    public void getAdImage(Context context, ImobileSdkAdListener listener) {
    }
}
