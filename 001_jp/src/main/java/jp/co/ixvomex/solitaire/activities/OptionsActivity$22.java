package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class OptionsActivity$22 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$22(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        GameOptions.getInstance().miscFlag = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().darkModeAuto = b;
        MyHelpers.saveBoolean("options_darkModeAuto", b);

        // Auto dark mode and fixed dark mode exclude each other. Turning this on clears darkMode
        // in memory, in storage and on its checkbox without firing its listener.
        if (GameOptions.getInstance().darkModeAuto) {
            GameOptions.getInstance().darkMode = false;
            MyHelpers.saveBoolean("options_darkMode", false);
            ((CheckBox)activity.findViewById(R.id.chkDarkMode)).setChecked(false);
        }

        // updateDarkMode runs only after both flags are final. The screen is then redrawn for the
        // current orientation.
        GameOptions.getInstance().updateDarkMode();
        MyBaseActivity.updateIconVisibility(activity, activity.getResources().getConfiguration().orientation);
        SolitaireBaseActivity.setTopBackground(activity, activity.getResources().getConfiguration().orientation, R.id.back);
        activity.applyThemeColors();
    }
}
