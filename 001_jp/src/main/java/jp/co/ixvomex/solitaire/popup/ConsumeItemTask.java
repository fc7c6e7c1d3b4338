package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.common.GameUser;

/**
 * Adds amount coins under key with rank-up handling. When that finishes, CommonPopup$1$1 receives
 * owner, parent, clickListener and anchor.
 */
public final class ConsumeItemTask implements Runnable {
    public final CommonPopup$1 owner;
    public final int amount;
    public final String key;
    public final ViewGroup parent;
    public final View.OnClickListener clickListener;
    public final View anchor;

    public ConsumeItemTask(CommonPopup$1 owner, int amount, String key, ViewGroup parent, View.OnClickListener clickListener, View anchor) {
        super();
        this.owner = owner;
        this.amount = amount;
        this.key = key;
        this.parent = parent;
        this.clickListener = clickListener;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        GameUser.getInstance().addCoinsAndCheckRankUp(this.amount, this.key, null, new CommonPopup$1$1(this.owner, this.parent, this.clickListener, this.anchor));
    }
}
