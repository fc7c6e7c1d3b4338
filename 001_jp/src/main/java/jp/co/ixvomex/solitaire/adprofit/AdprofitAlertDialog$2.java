package jp.co.ixvomex.solitaire.adprofit;

import android.view.View;

class AdprofitAlertDialog$2 implements View.OnClickListener {
    final AdprofitAlertDialog dialog;
    private final Runnable cancelAction;
    
    AdprofitAlertDialog$2(AdprofitAlertDialog dialog, Runnable cancelAction) {
        super();
        this.dialog = dialog;
        this.cancelAction = cancelAction;
    }

    @Override
    public void onClick(View view) {
        // cancel() fires the dialog's OnCancelListener, which runs cancelAction once.
        this.dialog.cancel();
    }
}
