/*
 * Cancel listener for AdprofitAlertDialog, run whenever the dialog is cancelled, as by the
 * negative button or dismissCurrent(). It clears the static current reference, runs the optional
 * cancel action and releases the embedded ad view.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.content.DialogInterface;
import android.view.View;

import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class AdprofitAlertDialog$3 implements DialogInterface.OnCancelListener {
    final AdprofitAlertDialog dialog;
    
    private final Runnable cancelAction;
    private final View view;
    
    AdprofitAlertDialog$3(AdprofitAlertDialog dialog, Runnable cancelAction, View view) {
        super();
        this.dialog = dialog;
        this.cancelAction = cancelAction;
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared first, so a dismissCurrent() call made from inside cancelAction finds nothing to
        // cancel.
        AdprofitAlertDialog.current = null;
        if(null != this.cancelAction) {
            this.cancelAction.run();
        }
        
        MyHelpers.releaseView(view);
        Ad.onAdViewReleased();
    }
}
