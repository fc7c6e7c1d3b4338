package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves the new-game animation choice to GameOptions and as "true" or "false" under
 * options_ng_anime. isFromPlay triggers a backup later.
 */
class OptionsActivity$10 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$10(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().newGameAnimation = b;
        MyHelpers.saveString("options_ng_anime", String.valueOf(b));
    }
}
