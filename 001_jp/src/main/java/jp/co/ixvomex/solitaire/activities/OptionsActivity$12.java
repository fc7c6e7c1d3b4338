package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Stores infoMode as 1 when checked and 0 otherwise, saved as "1" or "0". onResume checks the box
 * only for exactly 1.
 */
class OptionsActivity$12 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$12(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        GameOptions g = GameOptions.getInstance();
        boolean b = ((CheckBox)v).isChecked();
        g.infoMode = b ? 1 : 0;
        MyHelpers.saveString("options_info_mode", new Integer(g.infoMode).toString());
    }
}
