package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves smallGapTableauClosed to GameOptions and as a "true"/"false" string under the same-named
 * key. isFromPlay triggers a backup later.
 */
class OptionsActivity$6 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$6(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().smallGapTableauClosed = b;
        MyHelpers.saveString("options_smallGapTableauClosed", new Boolean(b).toString());
    }
}
