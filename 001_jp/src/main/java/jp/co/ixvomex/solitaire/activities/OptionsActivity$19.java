package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves back-key undo to GameOptions and as "true" or "false" under options_back_key_undo.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$19 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$19(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean val = ((CheckBox)v).isChecked();
        GameOptions.getInstance().backKeyUndo = val;
        MyHelpers.saveString("options_back_key_undo", new Boolean(val).toString());
    }
}
