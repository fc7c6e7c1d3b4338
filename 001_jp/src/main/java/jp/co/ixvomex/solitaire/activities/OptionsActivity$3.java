package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Saves drag highlight to GameOptions and as "true" or "false" under options_drag_highlight.
 * isFromPlay triggers a backup later.
 */
class OptionsActivity$3 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$3(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().dragHighlight = b;
        MyHelpers.saveString("options_drag_highlight", new Boolean(b).toString());
    }
}
