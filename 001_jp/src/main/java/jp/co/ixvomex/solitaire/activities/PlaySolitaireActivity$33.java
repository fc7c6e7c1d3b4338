package jp.co.ixvomex.solitaire.activities;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * When the field gains focus, the soft keyboard is forced open for the dialog. Losing focus
 * changes nothing.
 */
class PlaySolitaireActivity$33 implements View.OnFocusChangeListener {
	final AlertDialog dialog;

    PlaySolitaireActivity$33(final PlaySolitaireActivity activity, final AlertDialog dialog) {
    	this.dialog = dialog;
    }

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
	}
}
