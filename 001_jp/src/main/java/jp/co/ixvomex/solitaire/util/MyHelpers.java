package jp.co.ixvomex.solitaire.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Color;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.mygdx.NativeHelpers;

/**
 * App-wide static helpers: the current activity and main-thread handler, the two preference
 * stores, screen metrics, dialogs, analytics, files and bitmaps, view-tree utilities, and the
 * small callback types the screens share.
 *
 * Two preference stores are kept apart: store A ({@link #getPreferences()}, the app's own file)
 * and store D ({@link #getDefaultPrefs()}, the default shared preferences, where the options
 * live and where saveString/saveBoolean/saveInt write).
 */
public abstract class MyHelpers {

    /** Never true on an installed app: it opens the debug menu (free coins, forced clears). */
    private static final boolean DEBUG = false;

    /** Name of store A. */
    private static final String APP_PREFERENCES = "app";

    // ------------------------------------------------------------------ shared state

    /** The activity in front; every screen sets it in onCreate/onResume. */
    public static Activity currentActivity;

    /** Handler on the main looper. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /** The libGDX play screen while it is shown (a mygdx.PlayScreen), else null. */
    public static Object playScreen;

    /** Bridge from the libGDX code back to the app, set by SolitaireV. */
    public static NativeHelpers nativeHelpers;

    /** Application context kept from the last activity seen, for use before one is current. */
    private static Context appContext;

    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static float screenInches;

    // ------------------------------------------------------------------ nested types

    /** Implemented by screens that can tell whether they are resumed and not finishing. */
    public interface ActiveCheckIF {
        boolean isActive();
    }

    /** Implemented by screens that recycle the bitmaps they load when they are destroyed. */
    public interface ImageRecycleIF {
        void recordBitmap(Bitmap bitmap);
    }

    /** Result callback: success flag and an optional map of values. */
    public interface RunnableArgs {
        void onResult(boolean success, HashMap args);
    }

    /** Callback with two free arguments. */
    public interface RunnableArgs2 {
        void run(Object arg1, Object arg2);
    }

    /** Which part of an image is kept when it is cropped to a target aspect. */
    public enum ImageTrimPosition {
        CENTER,
        BOTTOM_LEFT
    }

    /**
     * Seeded random numbers. The same seed always gives the same sequence (java.util.Random's
     * generator is fixed by its specification), so every player gets the same daily deal.
     */
    public static class MyRandom {
        private final Random random;

        public MyRandom(int seed) {
            random = new Random(seed);
        }

        /** An index from 0 to count - 1. */
        public int nextIndex(int count) {
            return random.nextInt(count);
        }
    }

    /**
     * Runs the action after a horizontal flick. {@link #direction} tells which way: 1 for a flick
     * to the right (back), 2 for a flick to the left (forward).
     */
    public static class FlickEventListner implements View.OnTouchListener {
        public static int direction;

        private final Runnable action;
        private float downX;
        private float downY;

        public FlickEventListner(Runnable action) {
            this.action = action;
        }

        /** Whether a flick in this direction runs the action. */
        boolean accepts(int dir) {
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view still gets every event (a list keeps its scrolling and item clicks); the flick is only watched.
            v.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // At least 50 dp sideways, and more sideways than up or down.
                    if (Math.abs(dx) >= 50 * getDensity() && Math.abs(dx) > Math.abs(dy)) {
                        int dir = dx > 0 ? 1 : 2;
                        if (accepts(dir)) {
                            direction = dir;
                            if (action != null) action.run();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    /** Runs the action after a flick to the right only. */
    public static class FlickRightEventListner extends FlickEventListner {
        public FlickRightEventListner(Runnable action) {
            super(action);
        }

        @Override
        boolean accepts(int dir) {
            return dir == 1;
        }
    }

    /**
     * Tracks the press state in {@link #pressed} and runs the action on every press change. It
     * does not consume the touch, so the view still gets its click.
     */
    public static class PressListner implements View.OnTouchListener {
        public static boolean pressed;

        private final Runnable action;

        public PressListner(Runnable action) {
            this.action = action;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    if (action != null) action.run();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    if (action != null) action.run();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    // ------------------------------------------------------------------ activity and context

    /** Called by each screen as it starts or resumes: keeps the context and refreshes metrics. */
    public static void prepareActivity() {
        if (currentActivity != null) {
            appContext = currentActivity.getApplicationContext();
        }
        updateScreenMetrics();
    }

    /** The application context. */
    public static Context getContext() {
        if (currentActivity != null) {
            appContext = currentActivity.getApplicationContext();
        }
        return appContext;
    }

    /** Context for AlertDialog.Builder, themed to match the app's dark mode. */
    public static Context getDialogContext(Activity activity) {
        boolean dark = GameOptions.getInstance().darkModeActive;
        return new ContextThemeWrapper(activity, dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /** Whether this is a debug build. Always false: no setting or start option turns it on. */
    public static boolean isDebug() {
        return DEBUG;
    }

    /** Whether the API client holds a signed-in user. */
    public static boolean isLoggedIn() {
        return AWapiConfig.userId != null;
    }

    public static boolean isJapanese() {
        return "ja".equals(getLanguage());
    }

    /** The device language code, e.g. "ja" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The app's version name, e.g. "1.2.3". */
    public static String getAppVersion() {
        Context context = getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the device is online, which a reward video needs. */
    public static boolean canShowVideo() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // ------------------------------------------------------------------ preferences

    /** Store A: the app's own preferences (coins, items, daily data, ranking id). */
    public static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Store D: the default shared preferences, where the options live. */
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /** Reads a long that may have been stored as an int. */
    public static long getLongPreference(SharedPreferences prefs, String key, long defaultValue) {
        try {
            return prefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return prefs.getInt(key, (int) defaultValue);
        }
    }

    /** Writes a string to store D. */
    public static void saveString(String key, String value) {
        getDefaultPrefs().edit().putString(key, value).commit();
    }

    /** Writes a boolean to store D. */
    public static void saveBoolean(String key, boolean value) {
        getDefaultPrefs().edit().putBoolean(key, value).commit();
    }

    /** Writes an int to store D. */
    public static void saveInt(String key, int value) {
        getDefaultPrefs().edit().putInt(key, value).commit();
    }

    // ------------------------------------------------------------------ screen metrics

    /** Reads the display size and density again, e.g. after a rotation. */
    public static void updateScreenMetrics() {
        Context context = currentActivity != null ? currentActivity : getContext();
        if (context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        screenWidth = w;
        screenHeight = h;
        density = dm.density;
        double xInches = w / (double) dm.xdpi;
        double yInches = h / (double) dm.ydpi;
        screenInches = (float) Math.sqrt(xInches * xInches + yInches * yInches);
    }

    private static void ensureMetrics() {
        if (density == 0) updateScreenMetrics();
    }

    /** Screen size in pixels, {width, height}. */
    public static int[] getScreenSize() {
        ensureMetrics();
        return new int[] { screenWidth, screenHeight };
    }

    /** Screen diagonal in inches. */
    public static float getScreenInches() {
        ensureMetrics();
        return screenInches;
    }

    /** Display density: pixels per dp. */
    public static float getDensity() {
        ensureMetrics();
        return density;
    }

    /**
     * Called when a screen lays itself out for portrait (true) or landscape (false): the screen
     * metrics are read again for the new orientation.
     */
    public static void setPortrait(boolean isPortrait) {
        updateScreenMetrics();
    }

    /** Tablet-sized screen (smallest width 600 dp or more). */
    public static boolean isTablet() {
        Configuration config = getContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** Phone-sized screen. */
    public static boolean isPhoneLayout() {
        return !isTablet();
    }

    /** Height of the system navigation bar at the bottom, in pixels. */
    public static float getBottomMargin() {
        Resources res = getContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Shows or hides the current activity's action bar, if it has one. */
    public static void setShowTitle(boolean show) {
        if (currentActivity == null) return;
        ActionBar bar = currentActivity.getActionBar();
        if (bar == null) return;
        if (show) bar.show();
        else bar.hide();
    }

    // ------------------------------------------------------------------ dialogs and messages

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs r on the main thread: at once when already there, else posted. */
    private static void runOnMain(Runnable r) {
        if (onMainThread()) r.run();
        else handler.post(r);
    }

    /** The activity dialogs go on, or null when none can take one. */
    private static Activity dialogActivity() {
        Activity a = currentActivity;
        if (a == null || a.isFinishing()) return null;
        return a;
    }

    public static void showAlert(String title, String message) {
        showAlert(title, message, null, null);
    }

    public static void showAlert(String title, String message, Runnable onOk) {
        showAlert(title, message, onOk, null);
    }

    /**
     * An alert with an OK button, plus a Cancel button when onCancel is given. Any thread may call
     * it; the dialog is shown on the main thread.
     */
    public static void showAlert(final String title, final String message, final Runnable onOk, final Runnable onCancel) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = dialogActivity();
                if (activity == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(activity));
                if (title != null) builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) onOk.run();
                    }
                });
                if (onCancel != null) {
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCancel.run();
                        }
                    });
                }
                builder.show();
            }
        });
    }

    public static void showMessage(String message) {
        showMessage(null, message, null);
    }

    public static void showMessage(int messageId) {
        showMessage(null, getContext().getString(messageId), null);
    }

    public static void showMessage(String title, String message) {
        showMessage(title, message, null);
    }

    /**
     * A message with an OK button; onClose runs when it is closed. Any thread may call it; the
     * dialog is shown on the main thread.
     */
    public static void showMessage(final String title, final String message, final Runnable onClose) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = dialogActivity();
                if (activity == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(activity));
                if (title != null) builder.setTitle(title);
                if (message != null) builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClose != null) onClose.run();
                    }
                });
                builder.show();
            }
        });
    }

    public static void showConfirmDialog(String message, Runnable onYes) {
        showConfirmDialog(null, message, null, null, onYes, null);
    }

    public static void showConfirmDialog(String title, String message, Runnable onYes) {
        showConfirmDialog(title, message, null, null, onYes, null);
    }

    public static void showConfirmDialog(String title, String message, Runnable onYes, Runnable onNo) {
        showConfirmDialog(title, message, null, null, onYes, onNo);
    }

    /**
     * A yes/no question. Null button texts fall back to OK and Cancel. Any thread may call it; the
     * dialog is shown on the main thread.
     */
    public static void showConfirmDialog(final String title, final String message, final String yesText, final String noText,
                                         final Runnable onYes, final Runnable onNo) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = dialogActivity();
                if (activity == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(activity));
                if (title != null) builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onYes != null) onYes.run();
                    }
                };
                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onNo != null) onNo.run();
                    }
                };
                if (yesText != null) builder.setPositiveButton(yesText, yes);
                else builder.setPositiveButton(android.R.string.ok, yes);
                if (noText != null) builder.setNegativeButton(noText, no);
                else builder.setNegativeButton(android.R.string.cancel, no);
                builder.show();
            }
        });
    }

    public static void showToast(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int messageId) {
        showToast(getContext().getString(messageId));
    }

    /** Shows the activity's loading overlay (R.id.loadingView), if its layout has one. */
    public static void showLoading(Activity activity) {
        if (activity == null) return;
        View loadingView = activity.findViewById(R.id.loadingView);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    /** Opens the app's store page for a review; onDone runs once the store has been opened. */
    public static void showReview(Activity activity, Runnable onDone) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (onDone != null) handler.post(onDone);
    }

    /** Opens a mail composer for an inquiry, with the app version and device in the body. */
    public static void sendMail(Activity activity) {
        String subject = activity.getString(R.string.app_name);
        String body = String.format(Locale.US, "\n\n----\nApp: %s\nDevice: %s %s\nAndroid: %s\n",
                getAppVersion(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ analytics

    public static void logEvent(String eventName) {
        Context context = getContext();
        if (context == null) return;
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    public static void logEventWithParam(String eventName, String paramName, String paramValue) {
        Context context = getContext();
        if (context == null) return;
        Bundle params = new Bundle();
        params.putString(paramName, paramValue);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    /** Logs an event with a numeric value. */
    public static void sendGaEvent(String eventName, int value) {
        Context context = getContext();
        if (context == null) return;
        Bundle params = new Bundle();
        params.putLong("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    // ------------------------------------------------------------------ dates

    /** Now as "yyyyMMdd.HHmmss": the part before the dot is the day. */
    public static String getDateString() {
        return formatDate(new Date(), "yyyyMMdd.HHmmss");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A day key such as "20240315" (other characters ignored) shown as "2024/03/15". */
    public static String formatDate(String dayKey) {
        if (dayKey == null) return "";
        String digits = dayKey.replaceAll("[^0-9]", "");
        if (digits.length() < 8) return dayKey;
        return digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
    }

    /** The date days after from, at the given "HH:mm" time (from's time when null or unreadable). */
    public static Date getDateAfterDays(Date from, int days, String time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.add(Calendar.DAY_OF_MONTH, days);
        if (time != null) {
            String[] parts = time.split(":");
            try {
                int hour = Integer.parseInt(parts[0].trim());
                int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                int second = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);
                cal.set(Calendar.MILLISECOND, 0);
            } catch (NumberFormatException e) {
                // keeps from's time of day
            }
        }
        return cal.getTime();
    }

    /** Whole days from one day key to another ("yyyyMMdd", separators ignored); 0 if unreadable. */
    public static int daysBetween(String fromDay, String toDay) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        try {
            Date a = f.parse(fromDay.replaceAll("[^0-9]", ""));
            Date b = f.parse(toDay.replaceAll("[^0-9]", ""));
            Calendar ca = Calendar.getInstance();
            ca.setTime(a);
            Calendar cb = Calendar.getInstance();
            cb.setTime(b);
            // Noon avoids daylight-saving hours shifting the count.
            ca.set(Calendar.HOUR_OF_DAY, 12);
            cb.set(Calendar.HOUR_OF_DAY, 12);
            return (int) Math.round((cb.getTimeInMillis() - ca.getTimeInMillis()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Number of days in a month (month 1 to 12): every day cleared is the month's top score. */
    public static int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ------------------------------------------------------------------ text and JSON

    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A 0xAARRGGBB colour as a libGDX colour. */
    public static Color toColor(long argb) {
        Color color = new Color();
        Color.argb8888ToColor(color, (int) argb);
        return color;
    }

    public static String formatHighScore(Object score) {
        if (score instanceof Number) {
            return String.format(Locale.US, "%,d", ((Number) score).longValue());
        }
        return String.valueOf(score);
    }

    public static String formatRanking(Object ranking) {
        if (ranking instanceof Number) {
            return String.format(Locale.US, "%,d", ((Number) ranking).longValue());
        }
        return String.valueOf(ranking);
    }

    public static String formatPlayerName(String name) {
        return name == null ? "" : name.trim();
    }

    /** "dir/sub/name.png" gives {"dir/sub", "name.png"}; a path without '/' gives {"", path}. */
    public static String[] splitPath(String path) {
        if (path == null) path = "";
        int index = path.lastIndexOf('/');
        if (index < 0) return new String[] { "", path };
        return new String[] { path.substring(0, index), path.substring(index + 1) };
    }

    /** Value of key in a query "a=1&b=2", or null. */
    public static String getParamValue(String query, String key) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(key)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** A JSON array of strings; empty when null or unreadable. */
    public static String[] parseStringArray(String json) {
        if (json == null) return new String[0];
        try {
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.isNull(i) ? null : array.getString(i);
            }
            return result;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /** Adds the items of a JSON array of objects (each a string map) to items. */
    public static void parseItems(String json, ArrayList<MyListItem> items) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MyListItem item = new MyListItem();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    item.put(key, object.getString(key));
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The items as a JSON array of objects; parseItems reads it back. */
    public static JSONArray itemsToJson(ArrayList<MyListItem> items) {
        JSONArray array = new JSONArray();
        for (MyListItem item : items) {
            JSONObject object = new JSONObject();
            for (HashMap.Entry<String, String> e : item.entries()) {
                try {
                    object.put(e.getKey(), e.getValue());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            array.put(object);
        }
        return array;
    }

    /** "1,2,3". */
    public static String joinIntegers(List<Integer> values) {
        StringBuilder sb = new StringBuilder();
        for (Integer value : values) {
            if (sb.length() > 0) sb.append(',');
            sb.append(value);
        }
        return sb.toString();
    }

    /** A list of strings as a JSON array string; stringToList reads it back. */
    public static String listToString(List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) array.put(s);
        return array.toString();
    }

    /** The list stored by listToString; empty when null or unreadable. */
    public static ArrayList<String> stringToList(String str) {
        ArrayList<String> list = new ArrayList<String>();
        for (String s : parseStringArray(str)) list.add(s);
        return list;
    }

    /** The object at a path such as "user/User", or null. */
    public static JSONObject getJsonObjectByPath(JSONObject json, String path) {
        Object value = getJsonValue(json, path);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** The value at a path such as "p_0/rankingUserId" as a string, or null. */
    public static String getJsonString(JSONObject json, String path) {
        Object value = getJsonValue(json, path);
        return value == null ? null : value.toString();
    }

    private static Object getJsonValue(JSONObject json, String path) {
        Object current = json;
        for (String name : path.split("/")) {
            if (!(current instanceof JSONObject)) return null;
            JSONObject object = (JSONObject) current;
            if (!object.has(name) || object.isNull(name)) return null;
            current = object.opt(name);
        }
        return current;
    }

    // ------------------------------------------------------------------ files and bundles

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a folder under the app's files folder, with everything in it. */
    public static void deleteDirectory(String relativePath) {
        deleteRecursively(new File(getContext().getFilesDir(), relativePath));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    public static boolean saveStreamToFile(InputStream in, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Saves a bundle in the app's files folder under name; loadBundle reads it back. */
    public static boolean saveBundle(String name, Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            FileOutputStream out = getContext().openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            parcel.recycle();
        }
    }

    /** The bundle saved by saveBundle under name, or null. */
    public static Bundle loadBundle(String name) {
        File file = new File(getContext().getFilesDir(), name);
        if (!file.exists()) return null;
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = readAll(new FileInputStream(file));
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(MyHelpers.class.getClassLoader());
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Gzip data as UTF-8 text, or null. */
    public static String gunzip(byte[] data) {
        try {
            return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(data))), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ------------------------------------------------------------------ bitmaps

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(int width, int height, Bitmap bitmap) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The image at path scaled to cover width x height and cropped to it, keeping the centre or
     * the bottom-left corner. Null when the file cannot be read.
     */
    public static Bitmap createTrimmedBitmap(int width, int height, String path, ImageTrimPosition position) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) return null;
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        int scaledW = Math.max(width, Math.round(source.getWidth() * scale));
        int scaledH = Math.max(height, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledW, scaledH, true);
        if (scaled != source) source.recycle();
        int x;
        int y;
        if (position == ImageTrimPosition.BOTTOM_LEFT) {
            x = 0;
            y = scaledH - height;
        } else {
            x = (scaledW - width) / 2;
            y = (scaledH - height) / 2;
        }
        Bitmap trimmed = Bitmap.createBitmap(scaled, x, y, width, height);
        if (trimmed != scaled) scaled.recycle();
        return trimmed;
    }

    /** The image at path trimmed to the screen size, in landscape or portrait. */
    public static Bitmap loadTrimmedBitmap(String path, boolean landscape, ImageTrimPosition position) {
        int[] size = getScreenSize();
        int longSide = Math.max(size[0], size[1]);
        int shortSide = Math.min(size[0], size[1]);
        return landscape ? createTrimmedBitmap(longSide, shortSide, path, position)
                : createTrimmedBitmap(shortSide, longSide, path, position);
    }

    /** Saves a bitmap as PNG in the app's files folder under name. */
    public static boolean saveBitmap(Bitmap bitmap, String name) {
        return saveBitmapToFile(bitmap, new File(getContext().getFilesDir(), name).getAbsolutePath());
    }

    /** Saves a bitmap as PNG at path. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ------------------------------------------------------------------ views

    /** The views under root (root included) whose tag equals tag. */
    public static ArrayList<View> findViewsByTag(View root, String tag) {
        ArrayList<View> result = new ArrayList<View>();
        collectByTag(root, tag, result);
        return result;
    }

    private static void collectByTag(View view, String tag, ArrayList<View> result) {
        if (view == null) return;
        if (tag != null && tag.equals(view.getTag())) result.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectByTag(group.getChildAt(i), tag, result);
        }
    }

    /** The views under root (root included) whose class is exactly className. */
    public static ArrayList<View> findViewsByClass(View root, String className) {
        ArrayList<View> result = new ArrayList<View>();
        collectByClass(root, className, result);
        return result;
    }

    private static void collectByClass(View view, String className, ArrayList<View> result) {
        if (view == null) return;
        if (view.getClass().getName().equals(className)) result.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectByClass(group.getChildAt(i), className, result);
        }
    }

    /** Sets the click listener of the view with id under root, if there is one. */
    public static void setButtonListener(View root, int id, View.OnClickListener listener) {
        View view = root.findViewById(id);
        if (view != null) view.setOnClickListener(listener);
    }

    /** A point in view's coordinates converted to window coordinates. */
    public static PointF toGlobalPoint(View view, PointF point) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new PointF(location[0] + point.x, location[1] + point.y);
    }

    /**
     * A point in view's coordinates converted to those of its root: the content of the ScrollView
     * that holds it (where that ScrollView scrolls to), else the top view.
     */
    public static PointF getPointInRoot(View view, PointF point) {
        PointF p = new PointF(point.x, point.y);
        for (View v = view; v != null && !(v instanceof ScrollView); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            p.offset(v.getX(), v.getY());
        }
        return p;
    }

    /** A point in window coordinates converted to view's coordinates. */
    public static PointF toLocalPoint(View view, PointF point) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new PointF(point.x - location[0], point.y - location[1]);
    }

    /** a grown to hold b; a may be null (then a copy of b), b may be null. */
    public static Rect unionRect(Rect a, Rect b) {
        if (b == null) return a;
        if (a == null) return new Rect(b);
        a.union(b);
        return a;
    }

    /** Shrinks the text size so the text fits the view's width on one line. */
    public static void adjustTextSize(TextView textView) {
        float available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (available <= 0) return;
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        if (textWidth > available) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * available / textWidth);
        }
    }

    /** Detaches view from its parent, if it has one. */
    public static void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Drops the drawables and listeners of view and everything under it, so a finished screen
     * keeps no bitmaps alive.
     */
    public static void releaseView(View view) {
        if (view == null) return;
        jp.co.ixvomex.ad.util.MyHelpers.releaseView(view);
        view.setBackground(null);
    }

    // ------------------------------------------------------------------ reflection

    /** The public method name(params) of obj's class, or null. */
    public static Method findMethod(Object obj, String name, Class[] params) {
        try {
            return obj.getClass().getMethod(name, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls a no-argument method on obj; returns its result, or null when it cannot be called. */
    public static Object callMethod(Object obj, Method method) {
        if (method == null) return null;
        try {
            return method.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
