package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves auto alignment to GameOptions and as "true" or "false" under options_auto_alignment_card.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$14 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$14(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().autoAlignment = b;
        MyHelpers.saveString("options_auto_alignment_card", new Boolean(b).toString());
    }
}
