// Stand-in for the Five ad SDK's banner view (custom layout) under the minified name the app uses
// (SDK not served here): d() starts a load, which always fails (see FiveAdLoader); b/c set the
// listeners held in a.b.
package com.elvovia.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout implements FiveAdInterface {
    public final Impl a;

    /** The app passes null for the third argument. */
    public e(Context context, String slotId, Object unused, int widthPx, boolean flag) {
        super(context);
        a = new Impl(this);
    }

    public void d() {
        a.b.s();
    }

    @Override
    public void enableSound(boolean enable) {
    }

    @Override
    public void b(FiveAdLoadListener listener) {
        a.b.d_3.c.set(listener);
    }

    @Override
    public void c(FiveAdViewEventListener listener) {
        a.b.d_3.d.set(listener);
    }

    public static class Impl {
        public final FiveAdLoader b;

        Impl(FiveAdInterface ad) {
            b = new FiveAdLoader(ad);
        }
    }
}
