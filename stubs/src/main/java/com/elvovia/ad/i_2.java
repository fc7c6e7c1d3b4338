// Stand-in for the Five ad SDK's interstitial under the minified name the app uses (SDK not served
// here), with both the minified members (d() state, e() show, b/c listeners, a.a_4 loader) and
// the public ones the app also calls (getState, enableSound, show). Loads always fail (see
// FiveAdLoader); it is never LOADED and showing does nothing.
package com.elvovia.ad;

import android.app.Activity;

public class i_2 extends FiveAdInterstitial {
    public final Impl a;

    public i_2(Activity activity, String slotId) {
        a = new Impl(this);
    }

    public m d() {
        return a.a_4.failed ? m.ERROR : m.NOT_LOADED;
    }

    public FiveAdState getState() {
        return a.a_4.failed ? FiveAdState.ERROR : FiveAdState.NOT_LOADED;
    }

    public void e() {
    }

    public void show() {
    }

    @Override
    public void enableSound(boolean enable) {
    }

    @Override
    public void b(FiveAdLoadListener listener) {
        a.a_4.d_3.c.set(listener);
    }

    @Override
    public void c(FiveAdViewEventListener listener) {
        a.a_4.d_3.d.set(listener);
    }

    public static class Impl {
        public final FiveAdLoader a_4;

        Impl(FiveAdInterface ad) {
            a_4 = new FiveAdLoader(ad);
        }
    }
}
