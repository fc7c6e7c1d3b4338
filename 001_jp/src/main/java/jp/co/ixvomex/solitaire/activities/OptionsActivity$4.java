/*
 * Click handler for a checkbox that plays the back sound effect and sets
 * TabbarBaseActivity.isFromPlay, the flag OptionsActivity.onDestroy checks before running a
 * backup.
 */
package jp.co.ixvomex.solitaire.activities;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class OptionsActivity$4 implements android.view.View.OnClickListener {

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        GameOptions options = GameOptions.getInstance();
        ((CheckBox)v).isChecked();
        Handler handler = MyHelpers.handler;
    }
}
