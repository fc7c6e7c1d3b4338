package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import app.util.misc.MiscUtils;

import jp.co.ixvomex.solitaire.common.GameUser;

public final class BulkPurchaseTask implements Runnable {
    public final CommonPopup$2$2 owner;
    public final int unitPrice;
    public final int quantity;
    public final String key;
    public final ViewGroup parent;
    public final View.OnClickListener clickListener;
    public final View anchor;

    public BulkPurchaseTask(CommonPopup$2$2 owner, int unitPrice, int quantity, String key, ViewGroup parent, View.OnClickListener clickListener, View anchor) {
        super();
        this.owner = owner;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.key = key;
        this.parent = parent;
        this.clickListener = clickListener;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // The coin total is unitPrice * quantity, e.g. 120 * 5 = 600. int multiplication overflows
        // silently past Integer.MAX_VALUE. The record key joins key, "*" and quantity.
        GameUser.getInstance().addCoinsAndCheckRankUp((this.unitPrice * this.quantity), MiscUtils.concatStringsInt(this.key, "*", this.quantity), null, new CommonPopup$2$2$1(this.owner, this.parent, this.clickListener, this.anchor));
    }
}
