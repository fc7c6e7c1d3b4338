package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Checked maps to deviceOrientation 0 and unchecked to 1, saved as "0" or "1". The key has no
 * options_ prefix, unlike its neighbours.
 */
class OptionsActivity$17 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$17(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        int val = ((CheckBox)v).isChecked() ? 0 : 1;
        GameOptions.getInstance().deviceOrientation = val;
        MyHelpers.saveString("deviceOrientation", new Integer(val).toString());
    }
}
