package jp.co.ixvomex.solitaire.manager;

import android.util.Log;

import java.util.HashMap;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.common.Constant;

/**
 * Sends a cleared deal (game id, deal code and the recorded moves) to the ranking API, rooted at
 * the ranking base URL plus "rest/wapi/" like the other ranking calls. The result is only logged.
 */
public class SendGame {

	private static AWapiRequestDownloader downloader;

	/**
	 * Builds the API client for the current base URL (the staging switch may have changed).
	 */
	public static void init() {
		HashMap<String, String> configs = new HashMap<String, String>();
		configs.put("BASE_URL", Constant.Ranking.getBaseUrl() + "rest/wapi/");
		configs.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
		configs.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWD");
		downloader = new AWapiRequestDownloader(configs);
	}

	/**
	 * Builds the client once, if no screen has done so yet.
	 */
	public static void prepare() {
		if (downloader == null)
			init();
	}

	public static void send(String gameId, String code, String moves, int moveCount) {
		prepare();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", "1");
		params.put("access_key", "YOUR_ACCESS_KEY");
		params.put("game_id", gameId);
		params.put("code", code);
		params.put("moves", moves);
		params.put("move_count", String.valueOf(moveCount));
		String userId = LeaderBoardActivity.getRankingUserId();
		if (userId != null)
			params.put("user_id", userId);
		downloader.requestMap("ranking/@send_game/", params, "", new AWapiOnRequestResultListener<HashMap<String, String>>() {
			@Override
			public void onResponse(int status, HashMap<String, String> res) {
				Log.i("SendGame", "sent " + gameId + " status=" + status + " " + res);
			}

			@Override
			public void onError(int status, int code) {
				Log.i("SendGame", "send failed " + gameId + " status=" + status + " code=" + code);
			}
		});
	}
}
