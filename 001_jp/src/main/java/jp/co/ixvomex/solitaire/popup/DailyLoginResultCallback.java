package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * Handles the result of the daily login request. Failure alerts and refreshes at once; success
 * defers the dismissal.
 */
public final class DailyLoginResultCallback implements MyHelpers.RunnableArgs {
    public final DailyLoginCallbacks login;
    public final Runnable onDone;
    public final MyListItem item;
    public final View.OnClickListener onConfirm;
    public final View view;

    public DailyLoginResultCallback(DailyLoginCallbacks dailyLoginCallbacks, Runnable runnable, MyListItem myListItem, View.OnClickListener onClickListener, View view) {
        this.login = dailyLoginCallbacks;
        this.onDone = runnable;
        this.item = myListItem;
        this.onConfirm = onClickListener;
        this.view = view;
    }

    @Override // jp.co.ixvomex.solitaire.util.MyHelpers.RunnableArgs
    public final void onResult(boolean z, HashMap hashMap) {
        DailyLoginCallbacks dailyLoginCallbacks = this.login;
        Runnable runnable = this.onDone;
        MyListItem myListItem = this.item;
        View.OnClickListener onClickListener = this.onConfirm;
        View view = this.view;
        // On failure, onDone runs through the alert, and the item is refreshed before onConfirm
        // fires.
        if (!z) {
            AppBean.playSoundEffect("se_ok_s");
            MyHelpers.showAlert(MyHelpers.currentActivity.getString(R.string.ProductListActivity_9), MyHelpers.currentActivity.getString(R.string.DailyLogin_7), runnable);
            dailyLoginCallbacks.dailyLogin.updateItem(myListItem);
            onClickListener.onClick(view);
            return;
        }
        // On success, dismissal and receiving are scheduled rather than run here.
        dailyLoginCallbacks.dailyLogin.schedule(new DailyLoginDismissTask(dailyLoginCallbacks, onClickListener, view, myListItem, runnable));
    }
}
