// Stand-in for Zucks' AdFullscreenInterstitial (SDK not served here): load() reports a load
// failure to the listener on the main thread; it is never loaded and show() shows nothing.
package net.zucks.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.zucks.listener.AdFullscreenInterstitialListener;

public class AdFullscreenInterstitial {
    private final AdFullscreenInterstitialListener listener;

    public AdFullscreenInterstitial(Activity activity, String frameId, AdFullscreenInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure(new Exception("Zucks is not available"));
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void dismiss() {
    }
}
