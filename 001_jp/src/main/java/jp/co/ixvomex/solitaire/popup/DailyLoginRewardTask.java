package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * Like the dismiss task, but receives the item with the given amount and label. onDone goes to
 * receiveItem.
 */
public final class DailyLoginRewardTask implements Runnable {
    public final DailyLoginCallbacks login;
    public final View.OnClickListener onConfirm;
    public final View view;
    public final MyListItem item;
    public final int amount;
    public final String label;
    public final Runnable onDone;

    public DailyLoginRewardTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, int amount, String label, Runnable runnable) {
        this.login = dailyLoginCallbacks;
        this.onConfirm = onClickListener;
        this.view = view;
        this.item = myListItem;
        this.amount = amount;
        this.label = label;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        DailyLoginCallbacks dailyLoginCallbacks = this.login;
        View.OnClickListener onClickListener = this.onConfirm;
        View view = this.view;
        MyListItem myListItem = this.item;
        int amount = this.amount;
        String label = this.label;
        Runnable runnable = this.onDone;
        // Cleared before the click and the receive, so the confirm handler sees no item.
        dailyLoginCallbacks.dailyLogin.updateItem(null);
        onClickListener.onClick(view);
        dailyLoginCallbacks.dailyLogin.receiveItem(myListItem, amount, label, runnable);
    }
}
