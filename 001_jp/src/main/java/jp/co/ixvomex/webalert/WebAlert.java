/*
 * Keeps a queue of web notices read from a JSON feed and shows them one at a time in a web dialog.
 * loadAlerts filters the "web_alert" entries by app version, date range and the revision already
 * seen, and fills the shared static list. showAlerts then drains that list through showNextAlert,
 * which checks language and dates again and opens at most one dialog per call. When that dialog
 * closes, CloseCallback either reports an in-page action, moves on to the next queued notice, or
 * ends the chain. The caller's callback is carried between these steps in the static
 * pendingCallback. showAlerts only sees the notices kept by the last loadAlerts.
 */
package jp.co.ixvomex.webalert;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebAlert {
    /**
     * True once showNextAlert has posted a dialog. It must be false before each showNextAlert
     * call, because the final check there reads it to decide that nothing was shown.
     */
    private static boolean						alertShowing;
    /**
     * The caller's callback, held between showNextAlert and the dialog's CloseCallback, and set to
     * null once it has been run.
     */
    private static MyHelpers.RunnableArgs2	    	pendingCallback;
    /**
     * Notices still waiting to be shown, in feed order. showNextAlert takes them from the front
     * and drops each one it examines.
     */
    private static ArrayList<Alert> alerts = new ArrayList<WebAlert.Alert>();

    public static String pendingAction;

    /**
     * Compares two version strings.
     *
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     *
     * @note It does not work if "1.10" is supposed to be equal to "1.10.0".
     *
     * @param version1
     * 		A string of numbers separated by dots, such as "1.6".
     * @param version2
     * 		A string of numbers separated by dots, such as "1.10".
     *
     * @return The result is a negative integer if version1 precedes version2.
     * 			The result is a positive integer if version1 follows version2.
     * 			The result is zero if the strings are equal.
     */
    public static int compareVersions(String version1, String version2) {

        // Each side becomes an int array, so "1.10" vs "1.6" compares [1,10] with [1,6] and
        // returns 1 at the second part.
        int[] oldVer = WebAlert.parseVersion(version1);
        int[] newVer = WebAlert.parseVersion(version2);
        int size = Math.max(oldVer.length, newVer.length);
        for (int i = 0; i < size; i++) {
            // All parts so far are equal and version1 has run out, so the longer string counts as
            // later: "1.2" vs "1.2.1" gives -1.
            if (i >= oldVer.length) {
                return -1;
            }
            if (i >= newVer.length) {
                return 1;
            }
            if (oldVer[i] < newVer[i]) {
                return -1;
            } else if (oldVer[i] > newVer[i]) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * One notice that passed loadAlerts. Its dates hold the '/' form, so they compare directly
     * with a yyyy/MM/dd string.
     */
    static class Alert {
        public String url;
        public String prefKey;
        public int revision;
        public String lang;
        public String startDate;
        public String endDate;
    }

    public static void loadAlerts(JSONObject json) {
        int i;

        SharedPreferences prefs = MyHelpers.getPreferences();

        // 通知を全て削除
        alerts.clear();

        try {
            // Without a "web_alert" array the queue stays empty and the stored copy is left
            // unchanged.
            if (json.has("web_alert")) {
                // The whole array, before any filtering, is saved under "xap.prev" with a
                // synchronous commit.
                JSONArray alertsJson =  json.getJSONArray("web_alert");

                // 前回の有効な通知設定を保存しておく
                prefs.edit().putString("xap.prev", alertsJson.toString()).commit();

                // The date is zero-padded year/month/day, so plain string comparison below orders
                // dates correctly.
                String todayDate = MyHelpers.formatDate(new Date(), "yyyy/MM/dd");

                for (i = 0; i < alertsJson.length(); ++i) {
                    JSONObject alertJson = alertsJson.getJSONObject(i);

                    // key, rev, url, target, start and end are required. getString or getInt
                    // throws on a missing one, which jumps to the catch and ends the loop, keeping
                    // the notices already added.
                    String name = alertJson.getString("key");
                    int rev = alertJson.getInt("rev");
                    String urlStr = alertJson.getString("url");
                    String target = alertJson.getString("target");
                    String startDate = alertJson.getString("start");
                    String endDate = alertJson.getString("end");

                    // lang is optional; null means any language.
                    String lang = null;
                    if (alertJson.has("lang")) {
                        lang = alertJson.getString("lang");
                    }

                    // urlを取得できなかったので対象外
                    if (urlStr == null || urlStr.length() == 0)
                        continue;

                    // 対象バージョンでない
                    if (!matchesTarget(MyHelpers.currentActivity, target))
                        continue;

                    // 開始日が取得されて現在の日付より後ならスキップ
                    if (startDate != null) {
                        // Dashes become slashes, so a feed date in yyyy-MM-dd form compares
                        // against todayDate. An empty start sets no lower bound.
                        startDate = startDate.replace("-", "/");
                        if (startDate.length() > 0
                                && startDate.compareTo(todayDate) > 0)
                            continue;
                    }

                    // 終了日が取得されて現在の日付より前ならスキップ
                    if (endDate != null) {
                        // The end day itself still counts, since only an end strictly before today
                        // skips the notice.
                        endDate = endDate.replace("-", "/");
                        if (endDate.length() > 0
                                && endDate.compareTo(todayDate) < 0)
                            continue;
                    }

                    // 未閲覧の場合のみ
                    if (prefs.getInt("xap.rev" + name, 0) < rev) {
                        // Shown revisions are stored per key under "xap.rev" plus the key, with a
                        // default of 0. A notice is queued only when its rev is above the stored
                        // one, so a rev of 0 is never queued.
                        Alert newAlert = new Alert();
                        newAlert.url = urlStr;
                        newAlert.lang = lang;
                        newAlert.startDate = startDate;
                        newAlert.endDate = endDate;
                        newAlert.prefKey = "xap.rev"  + name;
                        newAlert.revision = rev;
                        alerts.add(newAlert);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * target is an operator followed by a version. For example, ">=1.2" splits into ">=" and
     * "1.2", and ">1.2" splits into ">" and "1.2". A two-character operator is taken only when
     * something follows it. Any other operator matches nothing. An empty target sets no version
     * condition, so it matches every version.
     */
    private static boolean matchesTarget(Context context, String target) {
        // Example: target "1.2" with no operator gives op "1" and val ".2", which falls to the
        // final else and matches nothing.
        if (target.length() == 0) return true;
        String version = jp.co.ixvomex.ad.util.MyHelpers.getAppVersion(context);
        // Trace ">=1.2" with app version "1.10": op_end is 2, op is ">=", val is "1.2", and
        // compareVersions returns 1, so it matches.
        int op_end = target.length() > 2 && target.charAt(1) == '=' ? 2 : 1;
        String op = target.substring(0, op_end);
        String val = target.substring(op_end);
        boolean matches = false;

        if (op.equals("<") ) {
            matches = compareVersions(version, val) < 0;
        }else if (op.equals("<=") ) {
            matches = compareVersions(version, val) <= 0;
        }else if (op.equals(">") ) {
            matches = compareVersions(version, val) > 0;
        }else if (op.equals(">=") ) {
            matches = compareVersions(version, val) >= 0;
        }else if (op.equals("=") ) {
            matches = compareVersions(version, val) == 0;
        }else {
            matches = false;
        }
        return matches;
    }

    public static void showAlerts(MyHelpers.RunnableArgs2 callback) {
        // Reset so the final check in showNextAlert starts from false for this chain.
        alertShowing = false;
        showNextAlert(callback);
    }

    /** Clears the stored revisions for keys A to E, so those alerts count as unseen. */
    public static void clearRevisions() {
        SharedPreferences.Editor editor = MyHelpers.getPreferences().edit();
        {
            editor.remove("xap.revA");
            editor.remove("xap.revB");
            editor.remove("xap.revC");
            editor.remove("xap.revD");
            editor.remove("xap.revE");
        }
        // commit writes synchronously, so the cleared revisions are in place before the fetch
        // below starts.
        editor.commit();
    }

    public static void resetAndShow(MyHelpers.RunnableArgs2 callback) {
        clearRevisions();

        // Display starts only from the fetch's completion runnable, so showAlerts works on
        // whatever queue exists at that point.
        GameUser.getInstance().fetchNotificationData(new Runnable() {
            @Override
            public void run() {
                showAlerts(callback);
            }
        });
    }

    /**
     * Run by the dialog when it is cancelled. It decides whether the chain ends or goes on to the
     * next notice.
     */
    private static class CloseCallback implements Runnable {

        private CloseCallback() {
        }

        @Override
        public void run() {
            String action = WebAlert.pendingAction;
            if (WebAlert.pendingAction != null) {
                pendingCallback.run(WebAlert.pendingAction, true);
                pendingCallback = null;
            }else if (alerts.size() > 0){
                alertShowing = false;
                showNextAlert(pendingCallback);
            }else{
                // When the queue is empty, the close is reported with a null action and true.
                pendingCallback.run(WebAlert.pendingAction, true);
                pendingCallback = null;
            }
        }

    }

    private static void showNextAlert(MyHelpers.RunnableArgs2 callback) {
        int i;

        // If another popup is open, (null, null) is reported at once and the queue is left
        // untouched, so these notices can be shown by a later call.
        if (PopupHelpers.currentPopup != null){
            callback.run(null, null);
            return;
        }

        // The callback is stored before any dialog opens, so CloseCallback can reach it.
        WebAlert.pendingCallback = callback;

        String todayDate = MyHelpers.formatDate(new Date(), "yyyy/MM/dd");

        // The count is taken up front because each pass removes the head. A notice skipped by the
        // checks below is therefore gone for good.
        final int alertsCount = alerts.size();
        for (i = 0; i < alertsCount; ++i) {

            final Alert alert = alerts.get(0);
            alerts.remove(0);

            // 対象言語以外ならスキップ
            if (alert.lang != null && alert.lang.length() > 0) {
                // lang is a comma list matched exactly against the current language. With "ja,en",
                // a current language of "en" passes and "fr" is dropped.
                String curLang = MyHelpers.getLanguage();
                String[] langs = alert.lang.split(",");
                boolean formatMatched = false;
                {
                    for (String lang2 : langs) {
                        if (lang2.equals(curLang)) {
                            formatMatched = true;
                            break;
                        }
                    }
                }
                if (formatMatched == false) continue;
            }

            // 開始日が取得されて現在の日付より後ならスキップ
            if (alert.startDate != null && alert.startDate.length() > 0
                    && alert.startDate.compareTo(todayDate) > 0)
                continue;

            // 終了日が取得されて現在の日付より前ならスキップ
            if (alert.endDate != null && alert.endDate.length() > 0
                    && alert.endDate.compareTo(todayDate) < 0)
                continue;

            {
                // alertShowing is set before posting, because the runnable runs later on the
                // handler and the check after the loop must already see true.
                alertShowing = true;
                MyHelpers.handler.post(new Runnable() {
                    public void run() {
                        String urlStr = alert.url;
                        // 日本語環境でなければ英語版を開く
                        if (MyHelpers.isJapanese() == false) {
                            urlStr = urlStr.replace("/ja/", "/en/");
                        }
                        {
                            // The revision is stored before the dialog opens, so the notice counts
                            // as seen even if it is closed at once or fails to load.
                            SharedPreferences.Editor editor = MyHelpers.getPreferences().edit();
                            // 表示済みとしてマーク
                            editor.putInt(alert.prefKey, alert.revision).commit();
                        }
                        // 表示
                        WebAlert.pendingAction = null;
                        // pendingAction is cleared just before, so an action from an earlier
                        // dialog is not reported for this one.
                        WebAlertDialog.showUrl(MyHelpers.currentActivity, urlStr, new CloseCallback());
                    }
                });

                // Only one notice is shown per call; the rest wait in the queue until
                // CloseCallback continues.
                break;
            }
        }
        if (alertShowing == false) {
            // もう表示するアラートがないので終了
            WebAlert.pendingCallback.run(null, false);
            WebAlert.pendingCallback = null;
        }
    }

    public static int[] parseVersion(String str) {
        // The string is split on dots, and a trailing "b" on the last part is dropped, so "1.2b"
        // gives [1,2].
        String[] strs = str.split("\\.");
        int[] res = new int[strs.length];
        for (int i = 0; i < res.length; ++i) {
            // 最後の部分がbで終わる場合、bを取り除いてから数値に変換
            if (i == res.length - 1 && strs[i].endsWith("b")) {
                strs[i] = strs[i].substring(0, strs[i].length() - 1);
            }
            try {
                // A part that is not a number stays 0, so "1.x" gives [1,0] and an empty string
                // gives [0].
                res[i] = Integer.valueOf(strs[i]);
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return res;
    }
}
