package jp.co.ixvomex.solitaire.gameparts;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily-challenge clear records: per game, the days (yyyyMMdd) whose challenge was cleared. Month
 * scores are per-day digit strings per month (yyyyMM) that come only from a restored backup.
 *
 * Kept in memory and written by save() to the app preferences as JSON; the backup carries the
 * same JSON as "DC" (buildJson) and the month scores as "DCT" (buildTodayJson).
 */
public class DailyChallengeManager {
    private static final String PREF_CLEARED = "dcm.cleared";
    private static final String PREF_MONTHS = "dcm.months";

    private static DailyChallengeManager instance;

    // gameId -> yyyyMMdd -> count (1 for a cleared day)
    private final HashMap<String, TreeMap<String, Integer>> cleared = new HashMap<String, TreeMap<String, Integer>>();
    // gameId -> yyyyMM -> one digit a day
    private final HashMap<String, HashMap<String, String>> monthScores = new HashMap<String, HashMap<String, String>>();

    public static synchronized DailyChallengeManager getInstance() {
        if (instance == null) {
            instance = new DailyChallengeManager();
            instance.load();
        }
        return instance;
    }

    private synchronized void load() {
        cleared.clear();
        monthScores.clear();
        SharedPreferences prefs = MyHelpers.getPreferences();
        try {
            restoreFromJson(new JSONObject(prefs.getString(PREF_CLEARED, "{}")));
            restoreDailyFromJson(new JSONObject(prefs.getString(PREF_MONTHS, "{}")));
        } catch (JSONException e) {
            // A damaged store starts empty.
        }
    }

    /**
     * Reloads the records from the store, then runs onDone on the calling thread.
     */
    public void update(Runnable onDone) {
        load();
        if (onDone != null) {
            onDone.run();
        }
    }

    public synchronized void save() {
        JSONObject months = buildTodayJson();
        MyHelpers.getPreferences().edit()
                .putString(PREF_CLEARED, buildJson().toString())
                .putString(PREF_MONTHS, months != null ? months.toString() : "{}")
                .commit();
    }

    /**
     * Marks the day cleared for the game and saves. Returns true when the day was not cleared
     * before.
     */
    public synchronized boolean markCleared(String gameId, String date) {
        TreeMap<String, Integer> days = cleared.get(gameId);
        if (days == null) {
            days = new TreeMap<String, Integer>();
            cleared.put(gameId, days);
        }
        boolean first = !days.containsKey(date);
        days.put(date, 1);
        save();
        return first;
    }

    // Every cleared day of the game, oldest first.
    public ArrayList<DatabaseManager.ClearedItem> getClearedItems(String gameId) {
        return getClearedItems(gameId, "");
    }

    // The game's cleared days whose key starts with yyyymm, oldest first.
    public synchronized ArrayList<DatabaseManager.ClearedItem> getClearedItems(String gameId, String yyyymm) {
        ArrayList<DatabaseManager.ClearedItem> items = new ArrayList<DatabaseManager.ClearedItem>();
        TreeMap<String, Integer> days = cleared.get(gameId);
        if (days != null) {
            for (Map.Entry<String, Integer> entry : days.entrySet()) {
                if (entry.getKey().startsWith(yyyymm)) {
                    items.add(new DatabaseManager.ClearedItem(entry.getKey(), entry.getValue()));
                }
            }
        }
        return items;
    }

    // Days of the month with a clear; month is 1 to 12.
    public int getClearedCount(String gameId, int year, int month) {
        int count = 0;
        for (DatabaseManager.ClearedItem item : getClearedItems(gameId, String.format(Locale.US, "%04d%02d", year, month))) {
            if (item.count >= 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Trophy of a month, 0 to 4, as getClearRank gives it for the month's length.
     */
    public int getStatusIndex(String gameId, int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return getClearRank(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), getClearedCount(gameId, year, month));
    }

    /**
     * 0 no clear, 1 from the first clear, 2 from 10, 3 from 20, 4 from allDays clears (the
     * whole month).
     */
    public static int getClearRank(int allDays, int count) {
        if (count >= allDays) return 4;
        if (count >= 20) return 3;
        if (count >= 10) return 2;
        if (count >= 1) return 1;
        return 0;
    }

    // yyyyMM -> one digit a day, or null when the game has none.
    public synchronized HashMap<String, String> getMonthScores(String gameId) {
        HashMap<String, String> months = monthScores.get(gameId);
        return months != null ? new HashMap<String, String>(months) : null;
    }

    // True when the game's challenge of that day (yyyyMMdd) was cleared.
    public synchronized boolean hasPlayed(String gameId, String key) {
        TreeMap<String, Integer> days = cleared.get(gameId);
        return days != null && days.containsKey(key);
    }

    // {gameId: {yyyyMMdd: count}}
    public synchronized JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, TreeMap<String, Integer>> game : cleared.entrySet()) {
                JSONObject days = new JSONObject();
                for (Map.Entry<String, Integer> day : game.getValue().entrySet()) {
                    days.put(day.getKey(), day.getValue().intValue());
                }
                json.put(game.getKey(), days);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    // {gameId: {yyyyMM: digits}}, or null when there are no month scores.
    public synchronized JSONObject buildTodayJson() {
        if (monthScores.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, HashMap<String, String>> game : monthScores.entrySet()) {
                json.put(game.getKey(), new JSONObject(game.getValue()));
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Adds the days of a "DC" object to the records; a day already present keeps the larger
     * count. Not saved until save().
     */
    public synchronized void restoreFromJson(JSONObject json) throws JSONException {
        for (Iterator<String> games = json.keys(); games.hasNext();) {
            String gameId = games.next();
            JSONObject days = json.getJSONObject(gameId);
            TreeMap<String, Integer> map = cleared.get(gameId);
            if (map == null) {
                map = new TreeMap<String, Integer>();
                cleared.put(gameId, map);
            }
            for (Iterator<String> keys = days.keys(); keys.hasNext();) {
                String key = keys.next();
                int count = days.getInt(key);
                Integer old = map.get(key);
                map.put(key, old != null ? Math.max(old.intValue(), count) : count);
            }
        }
    }

    /**
     * Takes the month scores of a "DCT" object, replacing those of the same game and month. Not
     * saved until save().
     */
    public synchronized void restoreDailyFromJson(JSONObject json) throws JSONException {
        for (Iterator<String> games = json.keys(); games.hasNext();) {
            String gameId = games.next();
            JSONObject months = json.getJSONObject(gameId);
            HashMap<String, String> map = monthScores.get(gameId);
            if (map == null) {
                map = new HashMap<String, String>();
                monthScores.put(gameId, map);
            }
            for (Iterator<String> keys = months.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, months.getString(key));
            }
        }
    }
}
