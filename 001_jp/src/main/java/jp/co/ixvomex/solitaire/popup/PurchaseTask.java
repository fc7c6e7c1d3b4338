package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The order differs from RewardTask: the click runs first and the coins second. Popups are cleared
 * right after the coin call is made, not after callback runs.
 */
public final class PurchaseTask implements Runnable {
    public final View.OnClickListener clickListener;
    public final View anchor;
    public final int amount;
    public final String key;
    public final Runnable callback;

    public PurchaseTask(View.OnClickListener clickListener, View anchor, int amount, String key, Runnable callback) {
        super();
        this.clickListener = clickListener;
        this.anchor = anchor;
        this.amount = amount;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.clickListener.onClick(this.anchor);
        GameUser.getInstance().addCoinsAndCheckRankUp(this.amount, this.key, null, this.callback);
        CommonPopup.clearPopups(((ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView()), true);
    }
}
