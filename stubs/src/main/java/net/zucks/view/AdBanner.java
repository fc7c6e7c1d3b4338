// Stand-in for Zucks' banner view AdBanner (SDK not served here): load() reports a failure to the
// listener on the main thread; nothing is ever shown.
package net.zucks.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.zucks.listener.AdBannerListener;

public class AdBanner extends FrameLayout {
    private final AdBannerListener listener;

    public AdBanner(Context context, String frameId, AdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(AdBanner.this, new Exception("Zucks is not available"));
            }
        });
    }

    public void destroy() {
    }
}
