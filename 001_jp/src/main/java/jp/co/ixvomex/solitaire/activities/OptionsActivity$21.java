package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class OptionsActivity$21 implements android.view.View.OnClickListener {

    final OptionsActivity activity;

    OptionsActivity$21(OptionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;
        GameOptions.getInstance().miscFlag = true;
        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().darkMode = b;
        MyHelpers.saveBoolean("options_darkMode", b);

        // Dark mode and auto dark mode exclude each other. Turning this on clears auto in memory,
        // in storage and on its checkbox, and setChecked does not fire that box's click listener.
        if (GameOptions.getInstance().darkMode) {
            GameOptions.getInstance().darkModeAuto = false;
            MyHelpers.saveBoolean("options_darkModeAuto", false);
            ((CheckBox)activity.findViewById(R.id.chkDarkModeAuto)).setChecked(false);
        }

        // updateDarkMode runs only after both flags are final. Icons, background and colors are
        // then redrawn for the current orientation.
        GameOptions.getInstance().updateDarkMode();
        MyBaseActivity.updateIconVisibility(activity, activity.getResources().getConfiguration().orientation);
        SolitaireBaseActivity.setTopBackground(activity, activity.getResources().getConfiguration().orientation, R.id.back);
        activity.applyThemeColors();
    }
}
