/*
 * Runs the daily challenge calendar screen: one month of the chosen game with a check on each
 * cleared day, a progress bar with ten-day, twenty-day and full-month milestones, a year grid of
 * monthly award icons, and a list for switching games. Instance fields hold the state:
 * m_dialogYear and m_dialogMonth pick the shown month, m_selectedKey the picked day as a
 * year-month-day key, and m_targetGameId the game. After each change, populateCalendar and then
 * updateHeader rebuild the views from these fields. Play turns the picked date into a deal index,
 * fetches the deal, and hands the result to UI-thread tasks through the static s_instance. A
 * static preview path reuses the same calendar code on a separate instance inside a popup to
 * animate one newly cleared day.
 */
package jp.co.ixvomex.solitaire.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import app.util.misc.MiscUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ad.adprofit.AdprofitAnalyzeAds;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.WinningDealsManager;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public class DailyChallengeActivity extends SolitaireBaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy. Network and reward-video callbacks read it to
     * reach the live screen, and they do nothing when it is null.
     */
    static DailyChallengeActivity s_instance;

    /**
     * Picked day as a key: characters 0–4 hold the year, 4–6 the month and 6–8 the day.
     * onClickPlay, the ranking key and the highlighted cell all come from it.
     */
    String m_selectedKey;

    /**
     * Position of the target game in m_gamelist. selectGame(-1) redraws from this position, so it
     * has to be a valid index whenever the calendar is drawn.
     */
    private int m_gameIndex;
    ArrayList<MyListItem> m_gamelist;
    /**
     * Game id that the list adapter marks with a check and bold text. onClickOpenCloseGameList
     * sets it before the panel is shown.
     */
    public static String s_listSelectGameId;

    /**
     * Month shown in the calendar, numbered 1–12. onClickNext and onClickPrev carry it across year
     * boundaries.
     */
    int m_dialogYear = -1;
    int m_dialogMonth = -1;
    /**
     * Day count of the month last drawn by populateCalendar. It is the divisor of the progress bar
     * and the threshold of the full-month milestone.
     */
    int m_daysInMonth;

    /**
     * Single view that moves into whichever day cell is highlighted. It is detached from its old
     * parent before each move, because a view can have only one parent.
     */
    ViewGroup m_highlightLayer;
    /**
     * Date label currently painted white for the highlighted day. It goes back to m_textColor when
     * another day takes the highlight.
     */
    TextView m_selectedCountTextView;
    ViewGroup m_calendarView;
    /**
     * Cleared days in the drawn month. populateCalendar counts them and updateHeader reads the
     * count.
     */
    int m_clearedCount;
    /**
     * Star image of the selected day's cell, kept as the centre of the preview completion
     * animation.
     */
    ImageView m_currentMonthImageView;
    int m_textColor;
    /**
     * Right end of the progress bar in its container's parent coordinates. updateHeader stores it,
     * and the fly-in animation uses it as its target.
     */
    private PointF m_trimPointHeader;

    public String m_targetGameId;
    /**
     * True on the popup instance. It stops populateCalendar from attaching day click listeners.
     */
    boolean m_isPreview;

    private Adprofit m_ad;

    /**
     * Destroys the held interstitial and drops the reference. It does nothing when no ad is held,
     * so onResume and the ad's own callback can both call it.
     */
    final void releaseAd() {
        if (m_ad != null) {
            m_ad.destroy();
            m_ad = null;
        }
    }

    /**
     * Award icons indexed directly by DailyChallengeManager.getStatusIndex, in both the year grid
     * and the month info panel. The index therefore has to fall between 0 and 4.
     */
    static final int[] s_starResIds = new int[] {
            R.drawable.star_twitter_32_white,
            R.drawable.star_twitter_32_dark2,
            R.drawable.star_twitter_32_t,
            R.drawable.star_twitter_32_dark_t,
            R.drawable.star_twitter_32_t2,
    };

    // プログレスの長さ
    private static final int HD_LENGTH_X = 259;

    /**
     * Sets s_instance before the base onCreate, then reads the date from the "selected" extra or
     * today's key and finds the target game in the list. It builds the list and the calendar, and
     * opens the game list when the game was not found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        s_instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_calendar);
        TextView tt = (TextView) findViewById(R.id.headerTitle);
        tt.setText(getString(R.string.str_title_daily_calendar));
        ImageButton btIcon = (ImageButton)findViewById(R.id.headerIcon);
        btIcon.setImageResource(R.drawable.calendar1);
        btIcon.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        m_selectedKey = intent.getStringExtra("selected");
        if (m_selectedKey == null) {
            m_selectedKey = DatabaseManager.getTodayKey();
        }
        // The calendar opens on the month of the selected key, taken from the first six
        // characters.
        m_dialogYear = MiscUtils.parseSubstring(m_selectedKey, 0, 4);
        m_dialogMonth = MiscUtils.parseSubstring(m_selectedKey, 4, 6);
        int day = Integer.valueOf(m_selectedKey.substring(6, 8));

        m_highlightLayer = (ViewGroup) findViewById(R.id.highlightLayer);

        // On a normal launch the field is still null here, so the current game from the options is
        // used.
        if (m_targetGameId == null) {
            m_targetGameId = GameOptions.getInstance().currentGameId;
        }
        m_gamelist = Games.getGameList(false);
        m_gameIndex = -1;
        int index = -1;
        // Linear search for the target game. A separate counter tracks the position because the
        // for-each loop has none.
        for (MyListItem item : m_gamelist) {
            index++;
            if (item.valueFor("game_id").equals(m_targetGameId)) {
                m_gameIndex = index;
                break;
            }
        }
        // When the game is not in the list, index 0 is used so the calendar still has a game to
        // show, and the list panel is opened further down.
        boolean firstStart = (m_gameIndex < 0);
        if (firstStart) {
            m_gameIndex = 0;
        }

        // 向き変更
        Configuration newConfig = getResources().getConfiguration();
        // Draws the calendar through selectGame(-1), so m_gameIndex, m_dialogYear, m_dialogMonth
        // and m_highlightLayer must all be set before this call.
        applyConfiguration(newConfig);

        ListView listView = (ListView)findViewById(R.id.gameList);
        listView.setOnItemClickListener(new GameListOnItemClickListener());

        GameListArrayAdapter adapter = new GameListArrayAdapter(this, R.layout.dc_list_item, m_gamelist);
        listView.setAdapter(adapter);
        // Scrolls the list so the target game sits one row below the top. Math.max keeps the
        // position at 0 for the first game.
        listView.setSelectionFromTop(Math.max(m_gameIndex - 1, 0), 0);

        // Starts on the month view. This also clears the year flag that onClickHelp reads to pick
        // its layout.
        setYearViewShown(false);

        // During the free period, the banner's first two TextViews get the first and second
        // messages in Japanese or English, chosen by the device language.
        if (GameUser.getInstance().isDcFreePeriod()) {
            View viewFree = findViewById(R.id.dcFree);
            viewFree.setVisibility(View.VISIBLE);
            ArrayList<View> childs = MyHelpers.findViewsByClass(viewFree, TextView.class.getName());
            boolean jpn = MyHelpers.isJapanese();
            GameUser.DCFree dcFree = GameUser.getInstance().dcFree;
            ((TextView) childs.get(0)).setText(jpn ? dcFree.msg1Ja : dcFree.msg1En);
            ((TextView) childs.get(1)).setText(jpn ? dcFree.msg2Ja : dcFree.msg2En);
        }

        updateNotificationButton();

        // 選択中のゲームが一覧に無い場合はゲーム一覧を開く
        if (firstStart) {
            onClickOpenCloseGameList(null);
        }

        SharedPreferences prefs = GameOptions.getInstance().getPreferences();
        boolean chkHelp = prefs.getBoolean("DC.c.f", false);
        // The flag is written before the help popup is posted, so the popup appears on the first
        // visit only. The delayed runnable checks the current activity again because it runs 100
        // ms later, when the screen may have changed.
        if (!chkHelp) {
            prefs.edit().putBoolean("DC.c.f", true).commit();
            MyHelpers.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(MyHelpers.currentActivity instanceof DailyChallengeActivity)) {
                        return;
                    }
                    DailyChallengeActivity activity = (DailyChallengeActivity) MyHelpers.currentActivity;
                    activity.onClickHelp(null);
                }
            }, 100);
        }
    }

    /**
     * Drops view references and s_instance, so late network or video callbacks find no instance.
     * It also detaches the adapter from the list.
     */
    @Override
    public void onDestroy() {
        m_calendarView = null;
        m_highlightLayer = null;
        m_selectedCountTextView = null;
        m_currentMonthImageView = null;
        s_instance = null;


        ListView listView = (ListView)findViewById(R.id.gameList);
        if (listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 通信待ちの間は戻れない
            View waitingLayer = findViewById(R.id.waitingLayer);
            // Returning true consumes the back key. onClickPlay shows the waiting layer while a
            // deal is being fetched.
            if (waitingLayer != null && waitingLayer.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An interstitial created by onClickRanking is shown on return from the leaderboard. If it is
     * not ready, or show reports failure, it is released instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onStartAd();
        Adprofit ad = m_ad;
        if (ad != null) {
            if (ad.isReady()) {
                if (!m_ad.show(this, true)) {
                    releaseAd();
                }
            } else {
                releaseAd();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The dark mode state is captured before the base class handles the change, so a switch
        // made during that handling can be detected below.
        boolean isDark = GameOptions.getInstance().darkModeActive;

        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);

        // The loop runs once and exists only so that break can leave it. When dark mode follows
        // the system and has flipped, the screen is closed instead of being restyled in place.
        do {
            // 自動時に切り替わった場合は画面生成からやり直し
            if (GameOptions.getInstance().darkModeAuto && isDark != GameOptions.getInstance().darkModeActive) {
                finish();
                break;
            }

        } while (false);
    }

    /**
     * Re-applies the orientation layout and redraws the calendar for the current game without
     * changing the date. It also attaches the flick handler and re-tints for the theme. It runs
     * from onCreate and on every configuration change.
     */
    private void applyConfiguration(Configuration newConfig) {

        applyOrientationSetting(newConfig.orientation);
        MyBaseActivity.updateIconVisibility(this, newConfig.orientation);

        ViewGroup screenRoot = (ViewGroup)getWindow().getDecorView().findViewById(R.id.rootLayout);

        // The -1 keeps the shown month and the selected day; only the game title, grid and header
        // are refreshed.
        selectGame(-1);

        ViewGroup shopLayout = (ViewGroup)screenRoot.findViewById(R.id.calendar_layout);
        ImageButton prev = (ImageButton)screenRoot.findViewById(R.id.prev_id);
        // A flick with direction 1 moves to the previous month and any other direction to the
        // next. The button's enabled state is checked first, so a flick cannot pass the limits set
        // in populateCalendar. The null view makes the month handlers play their slide animation.
        if (shopLayout != null && prev != null) {
            shopLayout.setOnTouchListener(new MyHelpers.FlickEventListner(new Runnable() {
                public void run() {
                    Activity curActivity = MyHelpers.currentActivity;
                    if (!(curActivity instanceof DailyChallengeActivity)) {
                        return;
                    }
                    DailyChallengeActivity activity = (DailyChallengeActivity) curActivity;
                    ViewGroup root = (ViewGroup)activity.getWindow().getDecorView().findViewById(R.id.rootLayout);
                    if (MyHelpers.FlickEventListner.direction == 1) {
                        ImageButton prevButton = (ImageButton)root.findViewById(R.id.prev_id);
                        if (prevButton != null && prevButton.isEnabled()) {
                            activity.onClickPrev(null);
                        }
                    }
                    else {
                        ImageButton nextButton = (ImageButton)root.findViewById(R.id.next_id);
                        if (nextButton != null && nextButton.isEnabled()) {
                            activity.onClickNext(null);
                        }
                    }
                }
            }));
        }

        applyColorTints();

        {
            View toYearButton = findViewById(R.id.toYearButton);
            if (toYearButton != null) {
                toYearButton.setVisibility(View.GONE);
            }
        }

        SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, R.id.back);

        // An open popup has its buttons laid out again for the new configuration.
        if (PopupHelpers.currentPopup != null) {
            PopupHelpers.updateButtonVisibility((ViewGroup) PopupHelpers.currentPopup.window.getContentView(), getResources().getConfiguration());
        }
    }

    /**
     * All four arrows, for month and year, share one tint list. Button text colors and year-cell
     * backgrounds change only in dark mode, so the light theme keeps the layout's defaults.
     */
    public void applyColorTints() {
        SolitaireBaseActivity.applyThemeColors(this);
        boolean isDark = GameOptions.getInstance().darkModeActive;

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev_id);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next_id);
        prevButton.setImageTintList(getResources().getColorStateList(R.color.dc_arrow_tint));
        nextButton.setImageTintList(getResources().getColorStateList(R.color.dc_arrow_tint));
        ImageButton prevYearButton = (ImageButton) findViewById(R.id.prev2_id);
        ImageButton nextYearButton = (ImageButton) findViewById(R.id.next2_id);
        prevYearButton.setImageTintList(getResources().getColorStateList(R.color.dc_arrow_tint));
        nextYearButton.setImageTintList(getResources().getColorStateList(R.color.dc_arrow_tint));

        if (isDark) {
            ((Button) findViewById(R.id.yearSelect)).setTextColor(getResources().getColorStateList(R.color.dc_button_text_dark));
            ((Button) findViewById(R.id.backToMonth)).setTextColor(getResources().getColorStateList(R.color.dc_button_text_dark));
        }
        if (isDark) {
            for (View cell : MyHelpers.findViewsByTag((ViewGroup) findViewById(R.id.scroll_view), "cell")) {
                ((ViewGroup) cell).getChildAt(0).setBackgroundResource(R.drawable.dc_month_cell_dark);
            }
        }
    }

    /**
     * With achievements off, onDismiss runs at once and nothing is shown. Otherwise the month of
     * selectedKey is drawn into a confirm popup that receives onDismiss, and the selected day's
     * award is animated.
     */
    public static void showPreviewPopup(String targetGameId, final String selectedKey, final Runnable onDismiss) {

        if (!GameOptions.getInstance().achievements) {
            onDismiss.run();
            return;
        }

        MyHelpers.handler.postDelayed(DailyChallengePopupLogTask.INSTANCE, 100);
        PopupHelpers.showConfirmPopup(R.layout.item_dc_play_month, onDismiss);
        final ViewGroup popupLayout = (ViewGroup)PopupHelpers.currentPopup.window.getContentView();
        TextView gameTitle = (TextView)popupLayout.findViewById(R.id.gameName);
        TextView popupTitle = (TextView)popupLayout.findViewById(R.id.popupTitle);
        gameTitle.setText(targetGameId);
        {
            // A separate instance, never started as a screen, holds the calendar state for the
            // popup, and m_isPreview stops day taps. Its year and month match the selected key, so
            // populateCalendar finds the selected cell and sets m_currentMonthImageView for the
            // animation.
            final DailyChallengeActivity activity = new DailyChallengeActivity();
            activity.m_isPreview = true;
            activity.m_targetGameId = GameOptions.getInstance().currentGameId;
            activity.m_selectedKey = selectedKey;
            activity.m_dialogYear = MiscUtils.parseSubstring(selectedKey, 0, 4);
            activity.m_dialogMonth = MiscUtils.parseSubstring(activity.m_selectedKey, 4, 6);
            int day = Integer.valueOf(activity.m_selectedKey.substring(6, 8));
            activity.m_highlightLayer = (ViewGroup)popupLayout.findViewById(R.id.highlightLayer);
            activity.populateCalendar(MyHelpers.currentActivity, popupLayout, MiscUtils.parseSubstring(selectedKey, 0, 4), MiscUtils.parseSubstring(selectedKey, 4, 6));
            // Lowered by one so the bar starts without the newly cleared day, and
            // finishCompletionAnimation adds the day back after the fly-in. For example, 5 cleared
            // days including the new one are shown as 4 at first, then as 5.
            activity.m_clearedCount--;
            activity.updateHeader(popupLayout, 0);

            // Deferred by 10 ms rather than run inline, because the animation reads view sizes and
            // positions.
            MyHelpers.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //アニメーション開始
                    playCompletionAnimation(popupLayout, activity);
                }
            }, 10);

        }
    }

    /**
     * True when the stored last-played key equals today's key. Returns false when no context is
     * available.
     */
    public static boolean isTodayPlayed() {
        Context context = MyHelpers.getContext();
        if (context == null) {
            return false;
        }
        return DatabaseManager.getTodayKey()
                .equals(PreferenceManager.getDefaultSharedPreferences(context).getString("DC.last", ""));
    }


    /**
     * Toggles the game list panel, so it closes the panel only when the panel is open.
     */
    @Override
    public void onClickClosePopup(View view) {
        onClickOpenCloseGameList(view);
    }

    /**
     * The year view has its own help layout.
     */
    public void onClickHelp(View view) {
        AppBean.playSoundEffect("se_ok_s");

        PopupHelpers.showConfirmPopup(m_yearContainerShown ? R.layout.item_dc_help2 : R.layout.item_dc_help1, null);
    }

    /**
     * Advances one month and redraws; month 12 of a year becomes month 1 of the next. A null view
     * means the call came from a flick, and the grid slides in from 30% of its width to the right.
     * A button tap redraws without the slide.
     */
    public void onClickNext(View view) {

        AppBean.playSoundEffect("se_ok_l");

        ++m_dialogMonth;
        if (m_dialogMonth > 12) {
            m_dialogYear++;
            m_dialogMonth = 1;
        }

        int year = m_dialogYear;
        int month = m_dialogMonth;

        ViewGroup calendarView = (ViewGroup)getWindow().getDecorView().findViewById(R.id.rootLayout);
        populateCalendar(this, calendarView, year, month);
        updateHeader(calendarView, 0);

        if (view == null) {
            ViewGroup cardContainer = (ViewGroup)findViewById(R.id.calendar_layout);
            TranslateAnimation translate = new TranslateAnimation(cardContainer.getWidth() * 0.3f, 0, 0, 0);
            translate.setDuration(200);
            cardContainer.startAnimation(translate);
        }
    }

    /**
     * Only the year grid changes; the month view keeps its own year.
     */
    public void onClickNextY(View view) {
        AppBean.playSoundEffect("se_ok_l");
        m_yearDialogYear++;
        refreshYearView();
    }

    /**
     * Flips and saves the notification option. If the option is now on but the system has
     * notifications turned off, a popup is shown. On API 33 and later, the agreement layout
     * appears until the permission result flag is set, and the turn-on alert appears after that.
     * Older versions always get the alert.
     */
    public void onClickNotification(View view) {
        AppBean.playSoundEffect("se_ok_l");

        boolean newVal = !GameOptions.getInstance().dcNotification;
        GameOptions.getInstance().dcNotification = newVal;
        MyHelpers.saveBoolean("options_dcNotification", newVal);
        updateNotificationButton();

        // 通知がオンで許可されていないならアラートを出す
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (newVal && !isEnabled) {
            if (Build.VERSION.SDK_INT >= 33) {
                SharedPreferences prefs = MyHelpers.getDefaultPrefs();
                boolean st = prefs.getBoolean("PushPermissionChecked", false);
                if (!st) {
                    PopupHelpers.showConfirmPopup(R.layout.item_n_agreement, null);
                } else {
                    PopupHelpers.showConfirmPopup(R.layout.item_n_alert_turnon, null);
                }
            } else  {
                PopupHelpers.showConfirmPopup(R.layout.item_n_alert_turnon, null);
            }
        }
    }

    /**
     * Closes the popup and requests POST_NOTIFICATIONS with request code 901, which
     * onRequestPermissionsResult checks. Nothing is requested when the permission is already
     * granted.
     */
    public void onClickNotificationOn(View view) {
        if (PopupHelpers.currentPopup != null) {
            PopupHelpers.dismissCurrent();
        }

        //権限リクエスト
        if (checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    901);
        }
    }

    /**
     * Opening the panel sets s_listSelectGameId to the target game and rebinds the rows, so the
     * check mark follows it. The arrow button turns 180 degrees while the panel is open and turns
     * back when it closes.
     */
    public void onClickOpenCloseGameList(View view) {
        AppBean.playSoundEffect("se_ok_s");

        View gameList = findViewById(R.id.gameListPanel);
        View gameListLayer = findViewById(R.id.gameListLayer);
        View gameListButton = findViewById(R.id.gameListButton);
        if (gameList.getVisibility() != View.VISIBLE) {
            s_listSelectGameId = m_targetGameId;
            ListView listView = (ListView)findViewById(R.id.gameList);
            ((GameListArrayAdapter)listView.getAdapter()).notifyDataSetChanged();

            gameList.setVisibility(View.VISIBLE);
            gameListLayer.setVisibility(View.VISIBLE);
            gameListButton.animate().rotation(180).setDuration(200);
        }
        else {
            gameList.setVisibility(View.GONE);
            gameListLayer.setVisibility(View.GONE);
            gameListButton.animate().rotation(0).setDuration(200);
        }
    }

    /**
     * Chooses the deal for the selected date. Each listed game id has a pool size, and any other
     * id uses 2000. The local day number of the date seeds MyRandom, which draws an index within
     * the pool. The waiting layer is shown, and back is blocked while it is visible.
     */
    public void onClickPlay(View view) {
        AppBean.playSoundEffect("se_ok_l");

        // ゲームごとの配牌数
        int recordsPerYear = 2000;
        switch (m_targetGameId) {
            case "0":
            case "1":
            case "4":
            case "5":
            case "90":
                recordsPerYear = 50000;
                break;
            case "2":
            case "3":
            case "16":
            case "21":
            case "22":
            case "37":
            case "41":
            case "61":
            case "66":
                recordsPerYear = 10000;
                break;
            case "6":
                recordsPerYear = 4000;
                break;
            case "18":
            case "27":
                recordsPerYear = 1500;
                break;
            case "35":
            case "54":
                recordsPerYear = 7000;
                break;
            case "39":
                recordsPerYear = 1100;
                break;
            case "43":
            case "44":
                recordsPerYear = 40000;
                break;
            case "52":
            case "139":
            case "140":
            case "141":
                recordsPerYear = 30000;
                break;
            case "102":
                recordsPerYear = 5000;
                break;
            case "104":
                recordsPerYear = 80000;
                break;
            case "131":
                recordsPerYear = 1000;
                break;
            case "133":
                recordsPerYear = 1600;
                break;
        }

        Calendar calendar = Calendar.getInstance();
        int year = MiscUtils.parseSubstring(m_selectedKey, 0, 4);
        int month = MiscUtils.parseSubstring(m_selectedKey, 4, 6);
        int day = MiscUtils.parseSubstring(m_selectedKey, 6, 8);

        // 選択日の通算日数 タイムゾーンの値を足す
        calendar.set(year, month - 1, day);
        Date time = calendar.getTime();
        int offsetMs = calendar.getTimeZone().getOffset(time.getTime());
        // Counts whole local days since the epoch: the epoch milliseconds plus the zone's
        // offset, divided by 86,400,000 ms per day. With an offset of +32,400,000 ms, a time of
        // N*86,400,000 - 10,000,000 gives day N rather than N-1, so the day follows the local
        // date. The offset at that instant includes daylight saving, so although calendar.set
        // keeps the current time of day, any hour of the same local date gives the same day number.
        int days = (int)((time.getTime() + offsetMs) / (24 * 60 * 60 * 1000));
        // Only the day number seeds the generator and only the pool size bounds the draw. The time
        // of the tap is not an input.
        MyHelpers.MyRandom rnd = new MyHelpers.MyRandom(days);
        int idx = rnd.nextIndex(recordsPerYear);


        findViewById(R.id.waitingLayer).setVisibility(View.VISIBLE);

        // Both callbacks reach the screen through s_instance rather than this, so a screen
        // destroyed during the request is skipped. They hand their work to the UI thread with
        // runOnUiThread.
        WinningDealsManager.fetchWinningDeal(m_targetGameId, idx, new AWapiOnRequestResultListener<HashMap<String, String>>() {

            @Override
            public void onError(int statusCode, int ad) {
                DailyChallengeActivity instance = DailyChallengeActivity.s_instance;
                if (instance == null) {
                    return;
                }
                instance.runOnUiThread(DailyChallengeErrorTask.INSTANCE);
            }

            @Override
            public void onResponse(int statusCode, HashMap<String, String> responseData) {
                DailyChallengeActivity instance = DailyChallengeActivity.s_instance;
                if (instance == null) {
                    return;
                }
                instance.runOnUiThread(new DailyChallengeStartTask(responseData));
            }
        });
    }

    /**
     * When s_isDailyChallengeUnlocked is set and MyHelpers.canShowVideo returns true, play starts
     * at once. Otherwise a reward video is loaded over the current window, and its callback starts
     * play on the live screen through s_instance.
     */
    public void onClickPlayMovie(View view) {

        if (s_isDailyChallengeUnlocked && MyHelpers.canShowVideo()) {
            onClickPlay(view);
            return;
        }
        AppBean.playSoundEffect("se_ok_l");

        AdprofitAnalyzeAds.logEvent(getApplicationContext(), "place", "dc");

        RewardVideoManager.getInstance().load(new Runnable() { public void run() {

            if (DailyChallengeActivity.s_instance != null) {
                DailyChallengeActivity.s_instance.onClickPlay(null);
            }
        } }, (ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView(), null, false);
    }

    /**
     * Static flag that onClickPlayMovie reads to skip the reward video.
     */
    public static boolean s_isDailyChallengeUnlocked;

    /**
     * Mirror of onClickNext: month 1 becomes month 12 of the previous year, and a flick slides the
     * grid in from the left.
     */
    public void onClickPrev(View view) {

        AppBean.playSoundEffect("se_ok_l");

        --m_dialogMonth;
        if (m_dialogMonth < 1) {
            m_dialogYear--;
            m_dialogMonth = 12;
        }

        int year = m_dialogYear;
        int month = m_dialogMonth;

        ViewGroup calendarView = (ViewGroup)getWindow().getDecorView().findViewById(R.id.rootLayout);
        populateCalendar(this, calendarView, year, month);
        updateHeader(calendarView, 0);

        if (view == null) {
            ViewGroup cardContainer = (ViewGroup)findViewById(R.id.calendar_layout);
            int width = cardContainer.getWidth();
            TranslateAnimation translate = new TranslateAnimation(-width * 0.3f, 0, 0, 0);
            translate.setDuration(200);
            cardContainer.startAnimation(translate);
        }

    }

    /**
     * refreshYearView disables this button at 2020, so taps cannot take the year below that.
     */
    public void onClickPrevY(View view) {
        AppBean.playSoundEffect("se_ok_l");
        m_yearDialogYear--;
        refreshYearView();
    }

    /**
     * Without ranking consent or a user id, the consent popup is shown; accepting runs this method
     * again after 100 ms, and declining does nothing. Otherwise any old interstitial is destroyed
     * and replaced, and the leaderboard opens with the key for this game and date. onResume shows
     * the ad on return.
     */
    public void onClickRanking(View view) {
        AppBean.playSoundEffect("se_ok_l");
        if (!LeaderBoardActivity.isRankingAgreed() || LeaderBoardActivity.getRankingUserId() == null) {
            CommonPopup.showRankingConfirm(false, new Runnable() { public void run() { MyHelpers.handler.postDelayed(new Runnable() { public void run() { onClickRanking(null); } }, 100); } }, new Runnable() { public void run() { } });
            return;
        }

        if (m_ad != null) {
            m_ad.destroy();
        }
        m_ad = Ad.createInterstitialAd(false);
        // The second callback releases the ad through releaseAd; the first callback does nothing.
        m_ad.setCallbacks(new Runnable() { public void run() { } }, new Runnable() { public void run() {
            releaseAd();
        } });
        m_ad.handleTapAll(this, null);

        Intent intent = new Intent(this, LeaderBoardActivity.class);

        String leaderBoardId = "433";
        intent.putExtra("leaderBoardId", leaderBoardId);
        String key = buildRankingKey(m_targetGameId, m_selectedKey);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    /**
     * For a known game the key is built from "n", the id, "_" and the date key; otherwise from the
     * id, "_" and the date key. For example, id "5" of a known game gives a key that starts with
     * "n5_".
     */
    public static String buildRankingKey(String targetGameId, String selectedKey) {
        if (GameOptions.isKnownGame(targetGameId)) {
            return MiscUtils.concatFour("n", targetGameId,  "_", selectedKey);
        }
        return MiscUtils.concatThree(targetGameId, "_", selectedKey);
    }

    public void onClickToMonth(View view) {
        AppBean.playSoundEffect("se_ok_l");
        setYearViewShown(false);
    }

    /**
     * Closes the popup and opens the system app-details settings page for a fixed package name.
     */
    public void onClickToSetting(View view) {
        PopupHelpers.dismissCurrent();
        //ここからアプリ設定画面

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:jp.co.ixvomex.solitairep"));
        startActivity(intent);
    }

    public void onClickToYear(View view) {
        AppBean.playSoundEffect("se_ok_l");
        setYearViewShown(true);
    }

    /**
     * The month number comes from the tag that refreshYearView stores on the cell's first child,
     * running 1, 2, … in grid order.
     */
    public void onClickYearMonth(View view) {
        AppBean.playSoundEffect("se_ok_l");
        ViewGroup selectedView = (ViewGroup)view;
        View innerView = selectedView.getChildAt(0);
        int imonth = (Integer)innerView.getTag();
        selectMonth(imonth);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds each game row. A reused row is rebound in full, with title, check mark and colors set
     * for both states, because convertView can come from any other row.
     */
    private static class GameListArrayAdapter extends ArrayAdapter<MyListItem> {

        private LayoutInflater inflater;
        private int layoutId;

        public GameListArrayAdapter(Context context, int layoutId, List<MyListItem> objects) {
            super(context, layoutId, objects);
            this.layoutId = layoutId;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(layoutId, null);
            }

            // タイトルを表示
            MyListItem item = getItem(pos);

            TextView titleView = (TextView) view.findViewWithTag("title");
            View checkView = view.findViewWithTag("check");
            View backView = view.findViewWithTag("back");
            View starImageView = view.findViewWithTag("star");

            boolean isDark = GameOptions.getInstance().darkModeActive;
            backView.setBackgroundTintList(MyHelpers.currentActivity.getResources().getColorStateList(isDark ? R.color.tab_bg_dark2 : R.color.tab_bg));

            // The selected row gets the accent color, bold text and a check mark; every other row
            // gets the normal theme color and keeps the check's space.
            if (s_listSelectGameId.equals(item.valueFor("game_id"))) {
                titleView.setTextColor(MyHelpers.currentActivity.getResources().getColorStateList(R.color.tab_select));
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                checkView.setVisibility(View.VISIBLE);
            }
            else {
                titleView.setTextColor(MyHelpers.currentActivity.getResources().getColorStateList(isDark ? R.color.tab_on_dark : R.color.tab_on));
                titleView.setTypeface(Typeface.DEFAULT);
                checkView.setVisibility(View.INVISIBLE);
            }

            String title = item.valueFor("game_name");
            if (title != null) {
                titleView.setText(title);
            }

            // 今日プレイ済みならスターを表示
            String key = DatabaseManager.getTodayKey();
            boolean containsKey = DailyChallengeManager.getInstance().hasPlayed(item.valueFor("game_id"), key);
            starImageView.setVisibility(containsKey ? View.VISIBLE : View.INVISIBLE);

            return view;
        }
    }

    /**
     * Static listener that reaches the screen through MyHelpers.currentActivity and ignores clicks
     * when another activity is current. It closes the panel first, then switches to the tapped
     * game.
     */
    private static class GameListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!(MyHelpers.currentActivity instanceof DailyChallengeActivity)) {
                return;
            }
            DailyChallengeActivity activity = (DailyChallengeActivity)MyHelpers.currentActivity;

            activity.onClickClosePopup(null);
            activity.selectGame(position);
        }
    }

    /**
     * A non-negative index switches games and resets the calendar to the current month with today
     * selected, leaving the year view if it is open; -1 only redraws. In both cases the game id
     * and title come from m_gamelist at m_gameIndex, the month and header are rebuilt, and the
     * scroll view returns to the top.
     */
    private void selectGame(int gameIndex) {
        if (gameIndex >= 0) {
            m_gameIndex = gameIndex;
            // 選択中のゲームで初期表示
            Calendar calendar = Calendar.getInstance();
            int year = m_dialogYear = calendar.get(Calendar.YEAR);
            m_dialogMonth = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            m_selectedKey = DatabaseManager.getTodayKey();
            if (m_yearContainerShown) {
                setYearViewShown(false);
            }
        }
        MyListItem dialogItem = m_gamelist.get(m_gameIndex);

        m_targetGameId = dialogItem.valueFor("game_id");

        ViewGroup calendarView = (ViewGroup) getWindow().getDecorView().findViewById(R.id.rootLayout);
        TextView gameTitleView = (TextView) calendarView.findViewById(R.id.gameTitle);
        gameTitleView.setText(dialogItem.valueFor("game_name"));
        populateCalendar(this, calendarView, m_dialogYear, m_dialogMonth);
        updateHeader(calendarView, 0);

        ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
        if (sv != null) {
            sv.scrollTo(0, 0);
        }
    }

    /**
     * m_yearContainerShown tells which container is visible and m_yearDialogYear is the year shown
     * in the grid. m_yearDialogMonth is the highlighted month, and it stays 0 until selectMonth
     * first runs.
     */
    boolean m_yearContainerShown;
    int m_yearDialogYear;
    int m_yearDialogMonth;

    /**
     * For request 901, the checked flag is written whatever the user chose. From then on,
     * onClickNotification shows the turn-on alert instead of the agreement popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 901) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }

            SharedPreferences prefs = MyHelpers.getDefaultPrefs();
            boolean st = prefs.getBoolean("PushPermissionChecked", false);
            if (!st) {
                prefs.edit().putBoolean("PushPermissionChecked", true).commit();
            }
        }
    }


    /**
     * Shows one of the two containers. Opening the year view starts it on the month view's year
     * and highlights the month view's month through refreshYearView. The year help uses its own
     * one-time flag, written before the delayed popup.
     */
    void setYearViewShown(boolean isYearView) {
        View viewMonthContainer = findViewById(R.id.month_container);
        View viewYearContainer = findViewById(R.id.year_container);
        viewMonthContainer.setVisibility(isYearView ? View.GONE : View.VISIBLE);
        viewYearContainer.setVisibility(isYearView ? View.VISIBLE : View.GONE);
        m_yearContainerShown = isYearView;
        if (isYearView) {
            m_yearDialogYear = m_dialogYear;
            refreshYearView();

            // 案内を出すのは一回のみ
            SharedPreferences prefs = GameOptions.getInstance().getPreferences();
            boolean chkHelp = prefs.getBoolean("DC.y.f", false);
            if (!chkHelp) {
                prefs.edit().putBoolean("DC.y.f", true).commit();
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(MyHelpers.currentActivity instanceof DailyChallengeActivity)) {
                            return;
                        }
                        DailyChallengeActivity activity = (DailyChallengeActivity) MyHelpers.currentActivity;
                        activity.onClickHelp(null);
                    }
                }, 100);
            }
        }
    }



    /**
     * Sets the progress bar width to HD_LENGTH_X times min(cleared, days) divided by days, times
     * the density, with a minimum of 1 px. For example, 10 of 31 days at density 2 gives 2590 / 31
     * * 2 = 167 px. It then resets the three milestone markers to dim and lights the ones reached.
     */
    private void updateHeader(ViewGroup view, int animDuration) {
        float ratio = MyHelpers.getDensity();

        ViewGroup headerProgressContainer = (ViewGroup)view.findViewById(R.id.markerContainer);
        FrameLayout.LayoutParams startParams = (FrameLayout.LayoutParams)headerProgressContainer.getLayoutParams();
        // The min caps the bar at full length if the count ever exceeds the days in the month.
        float headernowLength = Math.min(m_clearedCount, m_daysInMonth) * HD_LENGTH_X;

        int nowLength = (int)(1.0f / m_daysInMonth * headernowLength * ratio);
        if (nowLength <= 0) nowLength = 1;
        if (animDuration > 0) {
            startParams.width = nowLength;
        }
        else {
            startParams.width = nowLength;
        }

        // 終了位置を保持
        m_trimPointHeader = new PointF(headerProgressContainer.getX() + startParams.width, headerProgressContainer.getY());

        View lightPointer = view.findViewById(R.id.light);
        FrameLayout.LayoutParams lightPointerParams = (FrameLayout.LayoutParams) lightPointer.getLayoutParams();

        lightPointer.setVisibility(View.INVISIBLE);

        TextView textClear = (TextView) view.findViewById(R.id.progressHeaderText);
        if (textClear != null) textClear.setText("");
        TextView textProgress = (TextView) view.findViewById(R.id.starTearAll);

        // The full-month milestone label shows the month's day count.
        textProgress.setText("" + m_daysInMonth);

        // With at least one cleared day the first progress message is set. The checks below
        // overwrite it at 10, 20 and a full month, so the text ends on the highest milestone
        // reached.
        if (m_clearedCount >= 1 && textClear != null)
            textClear.setText(R.string.daily_play_progress_header2);

        View tear10 = view.findViewById(R.id.tear10);
        tear10.setAlpha(0.3f);
        View checkTear10 = view.findViewById(R.id.checkTear10);
        checkTear10.setVisibility(View.VISIBLE);
        View starTear10 = view.findViewById(R.id.starTear10);
        starTear10.setVisibility(View.VISIBLE);

        View tear20 = view.findViewById(R.id.tear20);
        tear20.setAlpha(0.3f);
        View checkTear20 = view.findViewById(R.id.checkTear20);
        checkTear20.setVisibility(View.VISIBLE);
        View starTear20 = view.findViewById(R.id.starTear20);
        starTear20.setVisibility(View.VISIBLE);

        View tearAll = view.findViewById(R.id.tearall);
        tearAll.setAlpha(0.3f);
        View checkTearAll = view.findViewById(R.id.checkTearAll);
        checkTearAll.setVisibility(View.VISIBLE);
        View starTearAll = view.findViewById(R.id.starTearAll);
        starTearAll.setVisibility(View.VISIBLE);

        // A reached milestone is lit and its check is hidden. Its star becomes INVISIBLE, so it
        // keeps its space in the layout.
        if (m_clearedCount >= 10) {
            tear10.setAlpha(1f);
            checkTear10.setVisibility(View.GONE);
            starTear10.setVisibility(View.INVISIBLE);
            if (textClear != null) textClear.setText(R.string.daily_play_progress_header10);
        }
        if (m_clearedCount >= 20) {
            tear20.setAlpha(1f);
            checkTear20.setVisibility(View.GONE);
            starTear20.setVisibility(View.INVISIBLE);
            if (textClear != null) textClear.setText(R.string.daily_play_progress_header20);
        }
        // The full-month test uses m_daysInMonth, so in a 28-day month it passes at 28, after the
        // 20-day check has also passed.
        if (m_clearedCount >= m_daysInMonth) {
            tearAll.setAlpha(1f);
            checkTearAll.setVisibility(View.GONE);
            starTearAll.setVisibility(View.INVISIBLE);
            if (textClear != null) textClear.setText(R.string.daily_play_progress_headerall);
        }
    }

    /**
     * Fills the six-row, seven-column grid in dialogLayout for the given month of m_targetGameId.
     * It counts cleared days into m_clearedCount, highlights the selected day and sets the limits
     * of the month arrows. Each cell's children are the day label, the check image and the star
     * image, in that order.
     */
    public void populateCalendar(Activity activity, ViewGroup dialogLayout, int year, int month) {
        m_calendarView = dialogLayout;

        Calendar calendar2 = Calendar.getInstance();
        int calYear = calendar2.get(Calendar.YEAR);
        int calMonth = calendar2.get(Calendar.MONTH) + 1;
        int calDay = calendar2.get(Calendar.DAY_OF_MONTH);

        TextView monthLabel = (TextView) dialogLayout.findViewById(R.id.month);
        if (monthLabel != null) {
            // Month names come from one resource string split on '|' and indexed by month - 1, so
            // the string must hold twelve names. The year is shown only for months outside the
            // current year.
            String smonth = activity.getString(R.string.dc_calendar_months_format).split("\\|")[month - 1];

            if (year == calYear) {
                monthLabel.setText(smonth);
            }
            else {
                monthLabel.setText(String.format(Locale.US, activity.getString(R.string.dc_calendar_year_month_format), year, smonth));
            }

            Button selection = (Button) dialogLayout.findViewById(R.id.yearSelect);
            if (selection != null) {
                selection.setText(R.string.show_dailychallenge_year_label);
                // The button shows the year label on the current month and the month label on any
                // other month. It compares m_dialogYear and m_dialogMonth, which every caller here
                // sets to the drawn month.
                if (calYear != m_dialogYear || calMonth != m_dialogMonth) {
                    selection.setText(String.format(activity.getString(R.string.show_dailychallenge_month_label), smonth));
                }
            }
        }

        calendar2.set(year, month - 1, 1); // 月初
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is also the grid column that
        // holds day 1.
        int offset = calendar2.get(Calendar.DAY_OF_WEEK); // 月初の曜日
        m_daysInMonth = calendar2.getActualMaximum(Calendar.DATE);

        ViewGroup cardContainer = (ViewGroup)dialogLayout.findViewById(R.id.calendar_layout);

        {
            // The rows of the Sunday-first grid that the month needs, whatever the locale's first day of the week.
            int week = (offset - 1 + m_daysInMonth + 6) / 7;
            // Example: a 31-day month starting on Saturday (offset 7) gives (6 + 31 + 6) / 7 = 6
            // rows, so the sixth row is shown. A 28-day month starting on Sunday gives 34 / 7 = 4
            // rows, so the sixth row is hidden.
            cardContainer.getChildAt(5).setVisibility(week > 5 ? View.VISIBLE : View.GONE);
        }

        // その月のクリア状況を読み込む
        ArrayList<DatabaseManager.ClearedItem> checkedItems = DailyChallengeManager.getInstance().getClearedItems(m_targetGameId, String.format(Locale.US, "%04d%02d", year, month));

        int selectedYear = MiscUtils.parseSubstring(m_selectedKey, 0, 4);
        int selectedMonth = MiscUtils.parseSubstring(m_selectedKey, 4, 6);
        int selectedDay = MiscUtils.parseSubstring(m_selectedKey, 6, 8);

        // Both the main screen and the popup set m_highlightLayer before this runs, so the
        // highlight is detached and the count restarts from zero on every redraw.
        if (m_highlightLayer != null) {
            if (m_highlightLayer.getParent() != null) {
                ((ViewGroup)m_highlightLayer.getParent()).removeView(m_highlightLayer);
            }
            if (m_selectedCountTextView != null) {
                m_selectedCountTextView.setTextColor(m_textColor);
            }
            m_selectedCountTextView = null;
            m_clearedCount = 0;
        }

        boolean useDarkMode = GameOptions.getInstance().darkModeActive;

        // In a month after the current one every day is in the future. In the current month,
        // todayAfter turns true after today's cell is handled.
        boolean isFuture = (year > calYear || year == calYear && month > calMonth);
        boolean todayAfter = isFuture;
        m_textColor = useDarkMode ? 0xffefd9ff : 0xff6d4797;
        int gmetextColor2 = 0xff787c91;
        int rowIndexMax = 6;

        // The first pass hides the star image in all six rows, including any row that the second
        // pass stops before.
        for (int rowIndex = 0; rowIndex < rowIndexMax; ++rowIndex) {
            ViewGroup daysRow = (ViewGroup)cardContainer.getChildAt(rowIndex);

            for (int dayOfWeek = 1; dayOfWeek <= 7; ++dayOfWeek) {
                ViewGroup dayContainer = (ViewGroup)daysRow.getChildAt(dayOfWeek - 1);

                ImageView starImage = (ImageView)dayContainer.getChildAt(2);
                starImage.setVisibility(View.INVISIBLE);
            }

        }

        // dayCount stays -1 until the first-row column that matches offset, then counts up by one
        // per cell across rows. Values above m_daysInMonth are the trailing blank cells.
        int dayCount = -1;
        for (int rowIndex = 0; rowIndex < rowIndexMax; ++rowIndex) {
            ViewGroup daysRow = (ViewGroup)cardContainer.getChildAt(rowIndex);
            for (int dayOfWeek = 1; dayOfWeek <= 7; ++dayOfWeek) {
                ViewGroup dayContainer = (ViewGroup)daysRow.getChildAt(dayOfWeek - 1);

                TextView textView = (TextView)dayContainer.getChildAt(0);
                ImageView imageView = (ImageView)dayContainer.getChildAt(1);
                ImageView starImage = (ImageView)dayContainer.getChildAt(2);
                // The listener and the tag are cleared first because cells are reused across
                // months and games.
                dayContainer.setOnClickListener(null);
                dayContainer.setTag(null);
                if (dayCount < 0 && offset == dayOfWeek) {
                    dayCount = 1;
                }
                else if (dayCount > 0) {
                    ++dayCount;
                }
                // True only on today's cell, in the current month.
                boolean isSelectDate = year == calYear && month == calMonth && dayCount == calDay;

                starImage.setVisibility(View.GONE);
                imageView.setVisibility(View.INVISIBLE);
                // Cells before day 1 and after the last day show a dash in the dimmed color and
                // get no tag and no listener.
                if (dayCount <= 0 || dayCount > m_daysInMonth) {
                    textView.setText("-");
                    textView.setVisibility(View.VISIBLE);
                    textView.setTextColor(useDarkMode ? gmetextColor2 : 0xffe0e0e0);
                    continue;
                }

                // Only days up to today get their day number as a tag; highlightDay and the click
                // listener read it.
                if (!todayAfter) {
                    dayContainer.setTag(dayCount);
                }

                textView.setText(String.format(Locale.US, "%d", dayCount));

                String dateKey = String.format(Locale.US, "%04d%02d%02d", year, month, dayCount);
                int count = -1;
                // Linear scan for the day's key. A day with no item keeps count -1, and a day with
                // count 0 is also treated as not cleared.
                for (final DatabaseManager.ClearedItem item : checkedItems) {
                    if (item.key.equals(dateKey)) {
                        count = item.count;
                        break;
                    }
                }

                if (todayAfter) {
                    // 今日より後は未来
                    textView.setTextColor(useDarkMode ? gmetextColor2 : 0xffe0e0e0);
                }
                else {
                    textView.setTextColor(m_textColor);
                }
                textView.setVisibility(View.VISIBLE);
                dayContainer.setAlpha(1);

                // A cleared day shows the check image in place of its number and counts toward the
                // header.
                if (count >= 1) {
                    imageView.setImageResource(R.drawable.check2yel_s);
                    imageView.setVisibility(View.VISIBLE);
                    m_clearedCount++;
                    textView.setVisibility(View.INVISIBLE);
                }
                // 選択中の日付を強調
                if (dayCount == selectedDay && m_dialogMonth == selectedMonth && m_dialogYear == selectedYear) {
                    highlightDay(dayContainer);
                    m_currentMonthImageView = starImage;
                }
                // Popup cells and future days get no listener. A tap moves the highlight and sets
                // m_selectedKey from the displayed year and month and the cell tag, as four, two
                // and two digits. It does not redraw the grid.
                if (!todayAfter && !m_isPreview) {
                    dayContainer.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MiscUtils.newBuilder("tap ").append(view.getTag()).toString();

                            DailyChallengeActivity activity = DailyChallengeActivity.this;

                            AppBean.playSoundEffect("se_ok_s");

                            activity.highlightDay((ViewGroup)view);

                            int day = (Integer) view.getTag();

                            activity.m_selectedKey = String.format("%04d%02d%02d", activity.m_dialogYear, activity.m_dialogMonth, day);
                        }
                    });
                }

                // Set after today's cell is handled, so today stays pickable and every later cell
                // is treated as the future.
                if (isSelectDate) {
                    todayAfter = true;
                }
            }

            // Once the last day is placed, the loop stops from the fifth row on. A sixth row left
            // unfilled is already hidden by the row count above.
            if (dayCount >= m_daysInMonth && rowIndex >= rowIndexMax - 2) {
                break;
            }
        }

        ImageButton butNext = (ImageButton) dialogLayout.findViewById(R.id.next_id);
        // Next is disabled on the current month. Previous is disabled on January of 2023 for known
        // games or of 2020 for other games, and on January of any year four or more years before
        // the current one. Paging back therefore stops at the later of those Januaries.
        if (butNext != null) {
            butNext.setEnabled(year != calYear || month != calMonth);
            ImageButton butPrev = (ImageButton) dialogLayout.findViewById(R.id.prev_id);

            int calMaxYear = Calendar.getInstance().get(Calendar.YEAR);
            if (GameOptions.isKnownGame(m_targetGameId)) {
                butPrev.setEnabled(!(2023 == m_dialogYear && m_dialogMonth == 1 || calMaxYear - 4 >= m_dialogYear && m_dialogMonth == 1));
            }
            else {
                butPrev.setEnabled(!(2020 == m_dialogYear && m_dialogMonth == 1 || calMaxYear - 4 >= m_dialogYear && m_dialogMonth == 1));

            }
        }
    }

    /**
     * Rebuilds the year grid for m_yearDialogYear, and the arrows keep that year between 2020 and
     * the current year. The cells tagged "cell" are taken in order; each gets its month number as
     * the first child's tag, a month name and an award icon. The month shown in the month view is
     * then highlighted.
     */
    void refreshYearView() {

        Calendar calendar2 = Calendar.getInstance();
        int calendarMaxYear = calendar2.get(Calendar.YEAR);

        ImageButton butNext = (ImageButton) findViewById(R.id.next2_id);
        ImageButton butPrev = (ImageButton) findViewById(R.id.prev2_id);
        TextView yearLabel = (TextView) findViewById(R.id.year);

        butNext.setEnabled(m_yearDialogYear < calendarMaxYear);
        butPrev.setEnabled(m_yearDialogYear > 2020);
        yearLabel.setText(String.format(getString(R.string.dc_calendar_year_format), m_yearDialogYear));

        ViewGroup calendarView = (ViewGroup)findViewById(R.id.scroll_view);
        ArrayList<View> gridItems = MyHelpers.findViewsByTag(calendarView, "cell");

        int minDate = 1;
        int count = gridItems.size();
        for (View childView : gridItems) {
            ViewGroup gridCell = (ViewGroup)childView;
            ViewGroup gridInnerCell = (ViewGroup)gridCell.getChildAt(0);

            gridInnerCell.setTag(minDate);

            TextView label = (TextView)MyHelpers.findViewsByClass(gridCell, TextView.class.getName()).get(0);
            label.setText(getString(R.string.dc_calendar_months_format).split("\\|")[minDate - 1]);

            String ym = String.format("%d%02d", m_yearDialogYear, minDate);

            int clearedType = DailyChallengeManager.getInstance().getStatusIndex(m_targetGameId, m_yearDialogYear, minDate);
            ImageView imageView = (ImageView)MyHelpers.findViewsByClass(gridCell, ImageView.class.getName()).get(0);
            imageView.setImageResource(s_starResIds[clearedType]);
            ++minDate;
        }

        selectMonth(m_dialogMonth);

    }

    /**
     * Status indexes 0 to 3 have their own labels. Any other index, 4 included, falls back to the
     * no-trophy text.
     */
    static String getStatusText(int resid) {
        switch (resid) {
            case 0: return MyHelpers.currentActivity.getString(R.string.dc_calendar_year_gray);
            case 1: return MyHelpers.currentActivity.getString(R.string.dc_calendar_year_gold);
            case 2: return MyHelpers.currentActivity.getString(R.string.dc_calendar_year_silver);
            case 3: return MyHelpers.currentActivity.getString(R.string.dc_calendar_year_green);
        }
        return MyHelpers.currentActivity.getString(R.string.daily_not_trophy);
    }

    /**
     * Clears the previous month's selection and restores its theme text color. It then selects the
     * given month, which is 1–12 and used minus one as a list index. The info panel gets the year
     * and month, the award icon, the status text, and a cleared/total figure such as 12/31.
     */
    void selectMonth(int month) {

        // m_yearDialogMonth is 0 before the first selection, so there is nothing to clear then.
        if (m_yearDialogMonth > 0) {
            boolean useDarkMode = GameOptions.getInstance().darkModeActive;
            ViewGroup calendarView = (ViewGroup)findViewById(R.id.scroll_view);
            ArrayList<View> gridItems = MyHelpers.findViewsByTag(calendarView, "cell");
            ViewGroup gridCell = (ViewGroup) gridItems.get(m_yearDialogMonth - 1);
            ViewGroup gridInnerCell = (ViewGroup)gridCell.getChildAt(0);

            TextView dateLabel = (TextView) gridInnerCell.getChildAt(0);
            gridInnerCell.setSelected(false);
            dateLabel.setTextColor(useDarkMode ? 0xffefd9ff : 0xff6d4797);
        }

        m_yearDialogMonth = month;

        {
            ViewGroup calendarView = (ViewGroup)findViewById(R.id.scroll_view);
            ArrayList<View> gridItems = MyHelpers.findViewsByTag(calendarView, "cell");
            ViewGroup gridCell = (ViewGroup) gridItems.get(month - 1);
            ViewGroup gridInnerCell = (ViewGroup)gridCell.getChildAt(0);

            TextView dateLabel = (TextView) gridInnerCell.getChildAt(0);
            gridInnerCell.setSelected(true);
            dateLabel.setTextColor(0xffffffff);

            ViewGroup groupList = (ViewGroup)findViewById(R.id.month_layout);
            TextView monthInfo1 = (TextView)groupList.getChildAt(0);
            TextView monthInfo2 = (TextView)groupList.getChildAt(1);
            TextView monthInfo3 = (TextView)groupList.getChildAt(2);
            ImageView monthInfoStar = (ImageView)groupList.getChildAt(3);

            String ym = String.format("%d%02d", m_yearDialogYear, month);

            int clearedType = DailyChallengeManager.getInstance().getStatusIndex(m_targetGameId, m_yearDialogYear, month);
            int clearedCount = DailyChallengeManager.getInstance().getClearedCount(m_targetGameId, m_yearDialogYear, month);

            String ms = getString(R.string.dc_calendar_months_format).split("\\|")[month - 1];
            monthInfo1.setText(String.format(Locale.US, getString(R.string.dc_calendar_year_month_format), m_yearDialogYear, ms));
            monthInfoStar.setImageResource(s_starResIds[clearedType]);
            int maxDaysInMonth = MyHelpers.getDaysInMonth(m_yearDialogYear, month);
            monthInfo3.setText(String.format("%d/%d", clearedCount, maxDaysInMonth));
            monthInfo2.setText(getStatusText(clearedType));
        }
    }

    /**
     * Moves the shared highlight layer into the given cell and updates the selected-day panels.
     * The cell must carry a day tag, which populateCalendar sets on past days and today.
     */
    void highlightDay(ViewGroup dayContainer) {

        // 一度外す
        {
            ViewGroup layout = (ViewGroup)m_highlightLayer.getParent();
            if (layout != null) {
                layout.removeView(m_highlightLayer);
            }
        }
        // 選択した日に移動
        {
            // Index 0 makes the layer the cell's first child, so it is drawn beneath the label and
            // images.
            dayContainer.addView(m_highlightLayer, 0);
        }
        int dayCount = (Integer)dayContainer.getTag();
        ViewGroup cell4 = dayContainer;
        ArrayList<View> childs = MyHelpers.findViewsByClass(cell4, ImageView.class.getName());
        // When the second ImageView found in the cell is visible, the filled selection layer shows
        // and the date label is hidden; otherwise only the label shows.
        boolean isSelectedDate = ((childs.get(1)).getVisibility() == View.VISIBLE);

        View selectedLayer = m_highlightLayer.getChildAt(0);

        boolean isDark = GameOptions.getInstance().darkModeActive;
        if (isDark) {
            selectedLayer.setBackgroundTintList(ColorStateList.valueOf(0xff373a53));
        }

        selectedLayer.setVisibility(isSelectedDate ? View.VISIBLE : View.INVISIBLE);
        TextView dateLabel = (TextView)MyHelpers.findViewsByClass(cell4, TextView.class.getName()).get(0);
        dateLabel.setVisibility(isSelectedDate ? View.INVISIBLE : View.VISIBLE);
        // The previously highlighted label returns to the normal color before this label turns
        // white.
        if (m_selectedCountTextView != null) {
            m_selectedCountTextView.setTextColor(m_textColor);
        }
        m_selectedCountTextView = dateLabel;
            dateLabel.setTextColor(0xffffffff);

        // The today panel appears only when today is highlighted. The credit layer appears for
        // other days unless the free period is on.
        ViewGroup cardContainer = (ViewGroup)m_calendarView.findViewById(R.id.todayLayout);
        if (cardContainer != null) {
            Calendar calendar2 = Calendar.getInstance();
            int calYear2 = calendar2.get(Calendar.YEAR);
            int calMonth2 = calendar2.get(Calendar.MONTH) + 1;
            int calDay3 = calendar2.get(Calendar.DAY_OF_MONTH);

            boolean isTodaySelected = (m_dialogYear == calYear2 && m_dialogMonth == calMonth2 && dayCount == calDay3);

            cardContainer.setVisibility(isTodaySelected ? View.VISIBLE : View.GONE);
            View importantView = findViewById(R.id.credit_layer);
            importantView.setVisibility(isTodaySelected == false && !GameUser.getInstance().isDcFreePeriod() ? View.VISIBLE : View.INVISIBLE);
        }

        // The stamp row uses the accent color and the already-played text when the flag above is
        // set, and the theme colors and the collect text otherwise. The date line shows the month
        // name and the day.
        ViewGroup checkRootLayout = (ViewGroup)m_calendarView.findViewById(R.id.checkRootLayout);
        if (checkRootLayout != null) {
            ImageView imageView = (ImageView)checkRootLayout.getChildAt(0);
            TextView textView = (TextView)checkRootLayout.getChildAt(1);

            int selectTextColor = isDark ? 0xffefd9ff : 0xff6d4797;
            int textColor = 0xfffa3378;
            imageView.setImageTintList(ColorStateList.valueOf(isSelectedDate ? textColor : isDark ? 0xff787c91 : 0xffe0e0e0));
            textView.setTextColor(isSelectedDate ? textColor : selectTextColor);
            textView.setText(getString(isSelectedDate ? R.string.dc_calendar_already_play : R.string.dc_calendar_stamp_collect));

            String smonth = getString(R.string.dc_calendar_months_format).split("\\|")[m_dialogMonth - 1];
            String date = String.format(Locale.US, getString(R.string.dc_date_month_format), smonth, dayCount);
            TextView dateTexts = (TextView)m_calendarView.findViewById(R.id.selectedDate);
            dateTexts.setText(date);
        }

    }

    private void updateNotificationButton() {
        View button = findViewById(R.id.dcNotification);
        // INVISIBLE keeps the button's space while the option is off.
        button.setVisibility(GameOptions.getInstance().dcNotification ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Timeline from the call: the star grows from 0.7 to 1.4 times its scale over 300 ms, then
     * shrinks back from 500 to 800 ms. The today icon grows and fades from 750 ms, and the fly
     * image travels from 950 to 1350 ms. finishCompletionAnimation runs at 1450 ms.
     * m_currentMonthImageView and m_trimPointHeader must already be set by populateCalendar and
     * updateHeader.
     */
    static void playCompletionAnimation(final ViewGroup popupLayout, final DailyChallengeActivity activity) {


        AnimationSet set = new AnimationSet(true);

        float base = activity.m_currentMonthImageView.getScaleX() * 0.7f;
        float a = 1;
        float b = 2;

        ScaleAnimation anim = new ScaleAnimation(base * a, base * b, base * a, base * b, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setStartOffset(0);
        set.addAnimation(anim);

        // t = 300 + 0 + 200 = 500 ms, where the shrink starts.
        int t = (int)(anim.getDuration() + anim.getStartOffset()) + 200;

        ScaleAnimation anim0 = new ScaleAnimation(base * b, base * a, base * b, base * a, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim0.setDuration(300);
        anim0.setStartOffset(t);
        set.addAnimation(anim0);

        t = t + (int)anim0.getDuration();

        activity.m_currentMonthImageView.startAnimation(set);

        // 今日アイコン
        final View todayImage = popupLayout.findViewById(R.id.todayImage);

        // 選択中の日に移動
        ((ViewGroup)todayImage.getParent()).removeView(todayImage);
        ((ViewGroup)activity.m_currentMonthImageView.getParent()).addView(todayImage);

        AnimationSet popAnimes = new AnimationSet(true);

        // The scale lasts 400 ms and the fade 480 ms, both starting at 750 ms. The listener sets
        // the icon to GONE when the set ends.
        ScaleAnimation popAni = new ScaleAnimation(0.05f, 1, 0.05f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        popAni.setDuration(400);
        popAni.setStartOffset(750);
        popAnimes.addAnimation(popAni);

        AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
        alphaAni.setDuration((int)(400 * 1.2f));
        alphaAni.setStartOffset(750);
        popAnimes.addAnimation(alphaAni);

        popAnimes.setAnimationListener(new Animation.AnimationListener() { public void onAnimationEnd(Animation animation) { todayImage.setVisibility(View.GONE); }
            public void onAnimationRepeat(Animation animation) { } public void onAnimationStart(Animation animation) { } } );

        todayImage.startAnimation(popAnimes);

        // ヘッダーのプログレス終端へ飛ばす
            View flyImage = popupLayout.findViewById(R.id.flyImage);
            ((ViewGroup)flyImage.getParent()).removeView(flyImage);
            ((ViewGroup)activity.m_currentMonthImageView.getParent()).addView(flyImage); // 選択中のimageViewに移動


            //プログレス終端の座標を取得
            ViewGroup headerContainor = (ViewGroup)popupLayout.findViewById(R.id.markerContainer);
            // The stored bar end is converted to screen coordinates from the bar container, then
            // into the local coordinates of the fly image's new parent.
            PointF poi = MyHelpers.toGlobalPoint(headerContainor, activity.m_trimPointHeader);

            //目的地
            ViewGroup parent = (ViewGroup)flyImage.getParent();
            PointF ff2 = MyHelpers.toLocalPoint(parent, poi);
            flyImage.getY();
            flyImage.getX();

            // Half the image's width and height are subtracted so that its centre, not its corner,
            // lands on the bar end.
            TranslateAnimation move = new TranslateAnimation(0, ff2.x - flyImage.getWidth() / 2, 0, ff2.y - flyImage.getHeight() / 2);
            move.setDuration(400);
            move.setStartOffset(950);
            flyImage.startAnimation(move);

        // 1450 ms is 100 ms after the fly-in ends at 950 + 400 ms.
        MyHelpers.handler.postDelayed(new Runnable() {
            public void run() {
                finishCompletionAnimation(activity, popupLayout);
            } }, 1450);
    }

    /**
     * Adds back the day taken off in showPreviewPopup and redraws the bar one day longer. It then
     * drops the holder instance's references to the popup views.
     */
    static void finishCompletionAnimation(DailyChallengeActivity activity, ViewGroup popupLayout) {

        activity.m_clearedCount++;
        activity.updateHeader(popupLayout, 300);

        activity.m_calendarView = null;
        activity.m_highlightLayer = null;
        activity.m_selectedCountTextView = null;
        activity.m_currentMonthImageView = null;
    }
}
