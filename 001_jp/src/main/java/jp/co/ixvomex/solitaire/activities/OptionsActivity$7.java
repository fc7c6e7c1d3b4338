package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Inverted: a checked box stores landscapeClassicLayout as false, matching the inverted setChecked
 * in onResume.
 */
class OptionsActivity$7 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$7(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = !((CheckBox)v).isChecked();
        GameOptions.getInstance().landscapeClassicLayout = b;
        MyHelpers.saveString("options_landscape_classic_layout", String.valueOf(b));
    }
}
