package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Hides the promo header if present, then hides the daily login popup. onDone is passed to
 * CommonPopup.hide.
 */
public final class DailyLoginHidePopupTask implements Runnable {
    public final DailyLogin dailyLogin;
    public final Runnable onDone;

    public DailyLoginHidePopupTask(DailyLogin dailyLogin, Runnable runnable) {
        this.dailyLogin = dailyLogin;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        DailyLogin dailyLogin = this.dailyLogin;
        Runnable runnable = this.onDone;
        View promoHeader = MyHelpers.currentActivity.findViewById(R.id.DailyLoginPromoHeader);
        // The promo header may be absent from the current activity.
        if (promoHeader != null) {
            promoHeader.setVisibility(8);
        }
        CommonPopup.hide(dailyLogin.popupView, true, runnable);
    }
}
