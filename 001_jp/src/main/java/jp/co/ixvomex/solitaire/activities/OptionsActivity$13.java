package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves the active hint choice to GameOptions and as "true" or "false" under options_active_hint.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$13 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$13(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().activeHint = b;
        MyHelpers.saveString("options_active_hint", new Boolean(b).toString());
    }
}
