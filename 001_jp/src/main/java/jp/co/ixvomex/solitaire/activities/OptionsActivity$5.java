package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves mini toolbar to GameOptions and as "true" or "false" under options_mini_toolbar.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$5 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$5(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().miniToolbar = b;
        MyHelpers.saveString("options_mini_toolbar", new Boolean(b).toString());
    }
}
