package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Switches an open popup to the quantity confirmation: hides two views, shows the exec button and
 * the summary group, and fills in the count and the total price.
 */
public final class PopupSetupTask implements Runnable {
    public final CommonPopup$2 owner;
    public final ViewGroup parent;
    public final int count;
    public final int unitPrice;
    public final String key;
    public final View.OnClickListener clickListener;
    public final View anchor;

    public PopupSetupTask(CommonPopup$2 owner, ViewGroup parent, int count, int unitPrice, String key, View.OnClickListener clickListener, View anchor) {
        super();
        this.owner = owner;
        this.parent = parent;
        this.count = count;
        this.unitPrice = unitPrice;
        this.key = key;
        this.clickListener = clickListener;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        this.parent.findViewById(2131362527).setVisibility(View.GONE);
        this.parent.findViewById(2131362713).setVisibility(View.GONE);

        Button exec = ((Button)this.parent.findViewById(2131362714));
        exec.setVisibility(View.VISIBLE);

        ViewGroup v = ((ViewGroup)this.parent.findViewById(2131361887));
        v.setVisibility(View.VISIBLE);
        TextView msg = ((TextView)v.getChildAt(1));
        // Child 1's text must be a plain String with one integer placeholder for count. The
        // pattern is replaced by its result, so a second run would format text that is already
        // formatted.
        msg.setText(String.format(((String)msg.getText()), new Object[]{Integer.valueOf(this.count)}));
        ((TextView)v.getChildAt(3)).setText(String.format("%d", new Object[]{Integer.valueOf((this.unitPrice * this.count))}));

        // Pressing exec passes unitPrice and count on, so the charge matches the total shown, e.g.
        // 200 * 3 shows 600.
        exec.setOnClickListener(new CommonPopup$2$2(this.owner, this.parent, this.unitPrice, this.count, this.key, this.clickListener, this.anchor));
    }
}
