package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves savePlaying to GameOptions and as "true" or "false" under options_save_playing. isFromPlay
 * triggers a backup later.
 */
class OptionsActivity$18 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$18(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().savePlaying = b;
        MyHelpers.saveString("options_save_playing", new Boolean(b).toString());
    }
}
