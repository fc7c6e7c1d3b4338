/*
 * Positive-button handler for AdprofitAlertDialog. It clears the static current reference,
 * dismisses the dialog, runs the optional cancel action and then the main action, and finally
 * releases the embedded ad view.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.view.View;

import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class AdprofitAlertDialog$1 implements View.OnClickListener {
    final AdprofitAlertDialog dialog;
    
    private final Runnable cancelAction;
    private final Runnable action;
    private final View view;
    
    AdprofitAlertDialog$1(AdprofitAlertDialog dialog, Runnable cancelAction, Runnable action, View view) {
        super();
        this.dialog = dialog;
        this.cancelAction = cancelAction;
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        AdprofitAlertDialog.current = null;
        // dismiss() rather than cancel() keeps the dialog's OnCancelListener from firing, so the
        // view is released only once, here.
        this.dialog.dismiss();
        if(null != this.cancelAction) {
           this.cancelAction.run();
        }

        this.action.run();
        
        MyHelpers.releaseView(view);
        Ad.onAdViewReleased();
    }
}
