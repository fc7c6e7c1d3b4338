package jp.co.ixvomex.solitaire.adprofit;

import android.view.View;

class AdprofitAlertDialog$2 implements View.OnClickListener {
    final AdprofitAlertDialog dialog;
    
    AdprofitAlertDialog$2(AdprofitAlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // cancel() fires the dialog's OnCancelListener, which runs the negative action once.
        this.dialog.cancel();
    }
}
