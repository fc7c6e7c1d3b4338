package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves left-flick undo to GameOptions and as "true" or "false" under options_leftFlickUndo.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$20 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$20(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean val = ((CheckBox)v).isChecked();
        GameOptions.getInstance().leftFlickUndo = val;
        MyHelpers.saveString("options_leftFlickUndo", new Boolean(val).toString());
    }
}
