/*
 * Switches a popup root into its gain state: it hides the footer and one other view, shows the
 * gain button and panel, fills two panel labels with the count and total, and passes every stored
 * argument to the button's click listener.
 */
package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

public final class PopupShowRunnable implements Runnable {
    public final CommonPopupGainHost host;
    public final ViewGroup root;
    public final int count;
    public final int unitValue;
    public final View.OnClickListener listener;
    public final View anchor;
    public final String message;
    public final Runnable onDone;

    public PopupShowRunnable(CommonPopupGainHost commonPopupGainHost, ViewGroup viewGroup, int count, int unitValue, View.OnClickListener onClickListener, View view, String message, Runnable runnable) {
        this.host = commonPopupGainHost;
        this.root = viewGroup;
        this.count = count;
        this.unitValue = unitValue;
        this.listener = onClickListener;
        this.anchor = view;
        this.message = message;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        CommonPopupGainHost host = this.host;
        ViewGroup root = this.root;
        int count = this.count;
        int unitValue = this.unitValue;
        View.OnClickListener listener = this.listener;
        View anchor = this.anchor;
        String message = this.message;
        Runnable onDone = this.onDone;
        // 8 is View.GONE and 0 is View.VISIBLE.
        root.findViewById(R.id.popupGainFooter).setVisibility(8);
        root.findViewById(2131362713).setVisibility(8);
        Button button = (Button) root.findViewById(R.id.gainButton);
        button.setVisibility(0);
        ViewGroup panel = (ViewGroup) root.findViewById(R.id.gainPanel);
        panel.setVisibility(0);
        // Panel children are read by index, so child 1 must be a TextView whose current text is a
        // format pattern taking the count; the formatted result replaces it.
        TextView countLabel = (TextView) panel.getChildAt(1);
        countLabel.setText(String.format((String) countLabel.getText(), new Object[]{Integer.valueOf(count)}));
        ((TextView) panel.getChildAt(3)).setText(String.format("%d", new Object[]{Integer.valueOf(unitValue * count)}));
        button.setOnClickListener(new PopupButtonClickListener(host, root, unitValue, count, listener, anchor, message, onDone));
    }
}
