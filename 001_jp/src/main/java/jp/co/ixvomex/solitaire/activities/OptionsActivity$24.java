package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.widget.CheckBox;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class OptionsActivity$24 implements android.view.View.OnClickListener {
    final OptionsActivity activity;
    final CheckBox        box;

    OptionsActivity$24(OptionsActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    public void onClick(View v) {
        AppBean.playSoundEffect("se_back");
        TabbarBaseActivity.isFromPlay = true;

        boolean b = ((CheckBox)v).isChecked();
        GameOptions.getInstance().setAutoRegistRanking(b);

        // Turning ranking on is stored at once. If consent or a user id is missing, a prompt
        // offers the profile screen. Unchecking never prompts.
        if (b) {
            if (LeaderBoardActivity.isRankingAgreed() == false || LeaderBoardActivity.getRankingUserId() == null) {
                MyHelpers.showConfirmDialog(
                        null,
                        activity.getString(R.string.ranking_title),
                        activity.getString(R.string.ranking_register_profile),
                        activity.getString(R.string.ranking_profile),
                        new Runnable() {
                            public void run() {
                                activity.onProfile(null);
                            }
                        },
                        new Runnable() {
                            // On decline, both the setting and the checkbox revert. Choosing the
                            // profile leaves the setting on.
                            public void run() {
                                GameOptions.getInstance().setAutoRegistRanking(false);
                                box.setChecked(GameOptions.getInstance().autoRegistRanking);
                            }
                        }
                );
            }
        }
    }
}
