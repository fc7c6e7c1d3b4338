package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * Clears the item, fires onConfirm, then receives the item with amount 0 and an empty label.
 * onDone is passed on to receiveItem.
 */
public final class DailyLoginDismissTask implements Runnable {
    public final DailyLoginCallbacks login;
    public final View.OnClickListener onConfirm;
    public final View view;
    public final MyListItem item;
    public final Runnable onDone;

    public DailyLoginDismissTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, Runnable runnable) {
        this.login = dailyLoginCallbacks;
        this.onConfirm = onClickListener;
        this.view = view;
        this.item = myListItem;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        DailyLoginCallbacks dailyLoginCallbacks = this.login;
        View.OnClickListener onClickListener = this.onConfirm;
        View view = this.view;
        MyListItem myListItem = this.item;
        Runnable runnable = this.onDone;
        // Cleared before the click, so the confirm handler sees no item.
        dailyLoginCallbacks.dailyLogin.updateItem(null);
        onClickListener.onClick(view);
        dailyLoginCallbacks.dailyLogin.receiveItem(myListItem, 0, "", runnable);
    }
}
