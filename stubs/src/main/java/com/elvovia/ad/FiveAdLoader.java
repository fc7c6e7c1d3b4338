// Stand-in for the Five ad SDK's internal loader of one ad (SDK not served here), which the app
// reaches through the minified fields i_2.a.a_4 and e.a.b: d_3 holds the load listener (c) and
// the view-event listener (d); s() starts a load, which reports NO_AD to the load listener on the
// main thread.
package com.elvovia.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

public class FiveAdLoader {
    public final Listeners d_3 = new Listeners();
    private final FiveAdInterface ad;
    boolean failed;

    FiveAdLoader(FiveAdInterface ad) {
        this.ad = ad;
    }

    public void s() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failed = true;
                FiveAdLoadListener listener = d_3.c.get();
                if (listener != null) {
                    listener.onFiveAdLoadError(ad, FiveAdErrorCode.NO_AD);
                }
            }
        });
    }

    public static class Listeners {
        public final AtomicReference<FiveAdLoadListener> c = new AtomicReference<FiveAdLoadListener>();
        public final AtomicReference<FiveAdViewEventListener> d = new AtomicReference<FiveAdViewEventListener>();

        Listeners() {
        }
    }
}
