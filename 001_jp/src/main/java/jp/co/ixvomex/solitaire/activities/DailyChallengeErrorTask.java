package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.view.View;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.util.MyHelpers;

// デイリーチャレンジ取得失敗時にエラーを表示する
public final class DailyChallengeErrorTask implements Runnable {
    public static final DailyChallengeErrorTask INSTANCE = new DailyChallengeErrorTask();

    private DailyChallengeErrorTask() {
    }

    @Override
    public final void run() {
        // Once the daily challenge screen is gone (s_instance is null), a late failure is dropped
        // without any message.
        if (DailyChallengeActivity.s_instance != null) {
            Activity activity = DailyChallengeActivity.s_instance;
            activity.findViewById(R.id.waitingLayer).setVisibility(View.INVISIBLE);
            MyHelpers.showMessage(activity.getString(R.string.msg_autoplay_failed));
        }
    }
}
