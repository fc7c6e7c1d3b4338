package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Always adds 1000 coins under key, whatever the caller. It then clears all popups, runs
 * clickListener on anchor and finally callback, in that order.
 */
public final class RewardTask implements Runnable {
    public final String key;
    public final View.OnClickListener clickListener;
    public final View anchor;
    public final Runnable callback;

    public RewardTask(String key, View.OnClickListener clickListener, View anchor, Runnable callback) {
        super();
        this.key = key;
        this.clickListener = clickListener;
        this.anchor = anchor;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Requires a current activity; clearing popups reads its decor view.
        GameUser.getInstance().addCoins(1000, this.key);
        CommonPopup.clearPopups(((ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView()), true);
        this.clickListener.onClick(this.anchor);
        this.callback.run();
    }
}
