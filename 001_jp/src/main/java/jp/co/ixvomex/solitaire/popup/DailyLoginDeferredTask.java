package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * Adds one more scheduling step, so the reward task runs one schedule later than if it were
 * scheduled directly. All values are passed through unchanged.
 */
public final class DailyLoginDeferredTask implements Runnable {
    public final DailyLoginCallbacks login;
    public final View.OnClickListener onConfirm;
    public final View view;
    public final MyListItem item;
    public final int amount;
    public final String label;
    public final Runnable onDone;

    public DailyLoginDeferredTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, int amount, String label, Runnable runnable) {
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
        dailyLoginCallbacks.dailyLogin.schedule(new DailyLoginRewardTask(dailyLoginCallbacks, onClickListener, view, myListItem, amount, label, runnable));
    }
}
