package jp.co.ixvomex.solitaire.gameparts;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Winning deals (deals known to be solvable, with a recorded winning play) from the ranking
 * server's API ("rest/wapi/").
 *
 * winning/@deals/ takes game_id, limit, offset and, for one deal, deal_id, and answers
 * {"datas":[{"gameDatas":{"id":int,"gameData":cards,"playData":moves}}]}. Bulk downloads go into
 * DatabaseManager's cache and move the game's offset (preference "winning_offset_<gameId>") past
 * what was fetched, so the next download continues there.
 */
public abstract class WinningDealsManager {
    /** Error code for an answer without the deal asked for. */
    public static final int ERROR_NO_DEAL = -4;

    private static HashMap<String, String> createConfig() {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("BASE_URL", Constant.Ranking.getBaseUrl() + "rest/wapi/");
        config.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
        config.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWORD");
        return config;
    }

    private static HashMap<String, String> createParams(String gameId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", "1");
        params.put("access_key", "YOUR_ACCESS_KEY");
        params.put("game_id", gameId);
        return params;
    }

    /**
     * The index-th winning deal of the game (the daily challenge's deal). The map has dealId
     * (decimal), cards, playData and gameId.
     */
    public static void fetchWinningDeal(String gameId, int index, AWapiOnRequestResultListener<HashMap<String, String>> listener) {
        downloadWinningDeals(gameId, 1, index, -1, listener, null);
    }

    // The winning deal with the server's id dealId, as fetchWinningDeal answers it.
    public static void fetchWinningDealById(String gameId, int dealId, AWapiOnRequestResultListener<HashMap<String, String>> listener) {
        downloadWinningDeals(gameId, 1, -1, dealId, listener, null);
    }

    /**
     * Asks for up to limit deals from offset (-1: the stored offset of the game), or for the one
     * deal dealId (not -1). With a listener, the first deal is answered to it and nothing is
     * stored. Without one, the deals are stored and callback, if any, gets on the UI thread a
     * message whose arg1 is the number of deals fetched, or -1 on failure.
     */
    public static void downloadWinningDeals(final String gameId, int limit, int offset, int dealId,
                                            final AWapiOnRequestResultListener<HashMap<String, String>> listener,
                                            final Handler.Callback callback) {
        final String offsetKey = "winning_offset_" + gameId;
        final int from = offset >= 0 ? offset : MyHelpers.getPreferences().getInt(offsetKey, 0);
        HashMap<String, String> params = createParams(gameId);
        params.put("limit", String.valueOf(limit));
        if (dealId >= 0) {
            params.put("deal_id", String.valueOf(dealId));
        } else {
            params.put("offset", String.valueOf(from));
        }
        new AWapiRequestDownloader(createConfig()).requestJson("winning/@deals/", params, new AWapiOnRequestResultListener<JSONObject>() {
            @Override
            public void onResponse(int status, JSONObject response) {
                JSONArray deals = response.optJSONArray("datas");
                if (status != 200 || deals == null) {
                    onError(status, AWapiRequestDownloader.ERROR_PARSE);
                    return;
                }
                if (listener != null) {
                    JSONObject deal = deals.optJSONObject(0);
                    JSONObject data = deal != null ? deal.optJSONObject("gameDatas") : null;
                    if (data == null) {
                        listener.onError(status, ERROR_NO_DEAL);
                        return;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("dealId", String.valueOf(data.optInt("id")));
                    map.put("cards", data.optString("gameData", null));
                    map.put("playData", data.optString("playData", null));
                    map.put("gameId", data.optString("gameId", gameId));
                    listener.onResponse(status, map);
                    return;
                }
                // CardGame reads and deletes stored deals under the same lock.
                synchronized (WinningDealsManager.class) {
                    DatabaseManager manager = DatabaseManager.getInstance();
                    SQLiteDatabase database = manager.getWritableDatabase();
                    try {
                        manager.insertWinningCache(database, gameId, deals);
                    } finally {
                        database.close();
                    }
                }
                MyHelpers.getPreferences().edit().putInt(offsetKey, from + deals.length()).commit();
                report(deals.length());
            }

            @Override
            public void onError(int status, int code) {
                if (listener != null) {
                    listener.onError(status, code);
                } else {
                    report(-1);
                }
            }

            private void report(final int count) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.arg1 = count;
                        callback.handleMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * After a restore: downloads the current game's deals from its restored offset. callback
     * gets, on the UI thread, arg1 = deals fetched or -1.
     */
    public static void syncWinningDeals(Handler.Callback callback) {
        downloadWinningDeals(GameOptions.getInstance().currentGameId, 60, -1, -1, null, callback);
    }

    /**
     * Reports a play of a winning deal: code is the deal as played, result "1" for TRUE, "0" for
     * FALSE, empty for null, as CardGame passes it. The answer is not used.
     */
    public static void sendUserGameData(String gameId, String code, Boolean result) {
        HashMap<String, String> params = createParams(gameId);
        params.put("game_data", code);
        params.put("result", result == null ? "" : (result.booleanValue() ? "1" : "0"));
        new AWapiRequestDownloader(createConfig()).requestMap("winning/@user_game/", params, "", new AWapiOnRequestResultListener<HashMap<String, String>>() {
            @Override
            public void onResponse(int status, HashMap<String, String> response) {
            }

            @Override
            public void onError(int status, int code) {
            }
        });
    }
}
