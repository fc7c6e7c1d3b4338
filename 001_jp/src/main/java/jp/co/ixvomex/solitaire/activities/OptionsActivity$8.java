package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves easy stock open to GameOptions and as "true" or "false" under options_easy_stock_open.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$8 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$8(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().easyStockOpen = b;
        MyHelpers.saveString("options_easy_stock_open", String.valueOf(b));
    }
}
