package jp.co.ixvomex.solitaire.analyze;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Play analytics through Firebase Analytics. Touches are only counted; the count since the last
 * event goes with the next game start or new game.
 */
public class AAnalyze {

	private static int touchCount;

	public static void trackTouch(Context context) {
		touchCount++;
	}

	/**
	 * A game opened from the game list; continuable tells whether a saved game could be resumed.
	 */
	public static void logGameStart(Activity activity, String gameId, boolean continuable) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putLong("continuable", continuable ? 1 : 0);
		log(activity, "game_start", params);
	}

	/**
	 * A new deal started on the play screen.
	 */
	public static void trackPlay(Activity activity, String gameId, boolean winningDeals) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putLong("winning_deals", winningDeals ? 1 : 0);
		log(activity, "game_play", params);
	}

	private static void log(Context context, String event, Bundle params) {
		params.putLong("touches", touchCount);
		touchCount = 0;
		FirebaseAnalytics.getInstance(context).logEvent(event, params);
	}
}
