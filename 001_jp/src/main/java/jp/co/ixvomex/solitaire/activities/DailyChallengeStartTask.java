/*
 * Runs after a daily challenge deal has been fetched, and only while the daily challenge screen
 * still exists. It hides the waiting overlay, records the date key when today's challenge was
 * picked, and deletes both saved progress files. It then selects the target game and opens the
 * play screen with the deal, then closes the challenge screen. The info map supplies the deal
 * fields, and the screen supplies the game id and date key.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.ixvomex.solitaire.R;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;

// 取得したデイリーチャレンジの配札でゲームを開始する
public final class DailyChallengeStartTask implements Runnable {
    public final HashMap info;

    public DailyChallengeStartTask(HashMap info) {
        this.info = info;
    }

    @Override
    public final void run() {
        HashMap info = this.info;
        if (DailyChallengeActivity.s_instance != null) {
            DailyChallengeActivity activity = DailyChallengeActivity.s_instance;
            activity.findViewById(R.id.waitingLayer).setVisibility(View.INVISIBLE);

            // DC.last is written only when the selected key equals today's key, so playing an
            // earlier day's challenge leaves it unchanged.
            if (DatabaseManager.getTodayKey().equals(activity.m_selectedKey)) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("DC.last", activity.m_selectedKey);
                editor.commit();
            }

            activity.deleteFile("playingInfo");
            activity.deleteFile("playingInfoS");

            GameOptions.setCurrentGame(activity.m_targetGameId, true);

            Intent intent = new Intent(activity, PlaySolitaireActivity.class);

            intent.putExtra("gameId", activity.m_targetGameId);
            intent.putExtra("newGame", true);
            intent.putExtra("dcDate", activity.m_selectedKey);
            // dealId arrives as a string and is parsed here; a missing or non-numeric value makes
            // Integer.valueOf throw before startActivity is reached.
            intent.putExtra("winningDealId", Integer.valueOf((String) info.get("dealId")));
            String dealId = (String) info.get("dealId");
            intent.putExtra("cards", (String) info.get("cards"));

            activity.startActivity(intent);
            activity.finish();
        }
    }
}
