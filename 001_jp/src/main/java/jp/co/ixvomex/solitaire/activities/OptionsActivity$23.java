package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves achievements with saveBooleanOption, not as a "true"/"false" string like most options
 * here.
 */
class OptionsActivity$23 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$23(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().achievements = b;
        MyHelpers.saveBoolean("options_ach", b);
    }
}
