/*
 * Shows a month calendar of daily challenge results and stamps each day with an image chosen by
 * its cleared count from DatabaseManager. onCreate sets the year and month fields to today, and
 * refreshLayout draws the calendar, the stamp count and the swipe handling. onClickNext and
 * onClickPrev step those fields and redraw through the static renderCalendar, which works only on
 * the views under the root it is given. Swipes on the calendar call the same handlers with a null
 * view, which adds a slide animation, and only while the matching arrow is enabled, so the enabled
 * state set by renderCalendar limits how far the user can browse.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * デイリーチャレンジ履歴を表示するactivity。
 */
public class DailyStampActivity extends SolitaireBaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Displayed year and 1-based month, -1 until onCreate sets them to today; the wraps in
     * onClickNext and onClickPrev keep them paired.
     */
    int year = -1;//表示年
    int month = -1;//表示月
    /**
     * Read once in onCreate for the current key; refreshLayout reuses this value on each
     * configuration change without reading the database again.
     */
    int stampCount;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * カレンダーの描画を行う。
     * @param activity 本Activity
     * @param root ベースとなるVIEW
     * @param year 対象年
     * @param month 対象月
     */
    static public void renderCalendar(Activity activity, ViewGroup root, int year, int month) {

        //現在日
        Calendar today = Calendar.getInstance();
        int controlYear = today.get(Calendar.YEAR);
        int controlMonth = today.get(Calendar.MONTH) + 1;   // 月は+1する。（0-11なので）
        int controlDate = today.get(Calendar.DATE);

        //年月表示を表示
        TextView headerTextView = root.findViewById(R.id.month);
        if (headerTextView != null) {
            // The format string holds month names separated by '|'; month - 1 indexes it, so it
            // needs an entry for each month 1 to 12, e.g. month 3 picks the third entry.
            String[] monthStrings = activity.getString(R.string.dc_calendar_months_format).split("\\|");
            String monthName = monthStrings[month - 1];
            // Only a year other than the current one gets the year added through the year-month
            // format.
            if (year == controlYear) {
                headerTextView.setText(monthName);
            }
            else {
                //前年の場合は年数を表示する。
                String yearFormat = activity.getString(R.string.daily_stamp_year_month_format);
                headerTextView.setText(String.format(Locale.US, yearFormat, year, monthName));
            }
        }

        // Reuses the today Calendar to move to the first of the shown month; controlYear,
        // controlMonth and controlDate were read before this, so they still hold today.
        today.set(year, month - 1, 1);
        int startDayOfWeek = today.get(Calendar.DAY_OF_WEEK);//開始曜日（1=日曜）
        int lastDate = today.getActualMaximum(Calendar.DAY_OF_MONTH);//終了日(30,31など)

        //日表示VIEWのグループ
        ViewGroup calendarViewGroup = root.findViewById(R.id.calendar_layout);
        //カレンダーの最大表示週数
        // The first day's weekday and the month's length give the number of rows needed, whatever
        // the locale's first day of the week. Example: a 31-day month starting on Saturday needs 6.
        int weekOfMonth = (startDayOfWeek - 1 + lastDate + 6) / 7;

        //6週目がある場合のみ6週目の行を表示する
        View lineWeekGroup = calendarViewGroup.getChildAt(5);
        // Child 5 of the calendar layout is the sixth week row, hidden when five rows are enough,
        // e.g. a 28-day month starting on Sunday gives (0 + 28 + 6) / 7 = 4.
        lineWeekGroup.setVisibility(weekOfMonth <= 5 ? View.GONE : View.VISIBLE);

        //DBからデータを取得
        DatabaseManager db = DatabaseManager.getInstance();
        // Asks for string keys between yyyyMM01 and yyyyMM31, which covers every day of any month;
        // each cell below then looks up its own key in this list.
        ArrayList<DatabaseManager.ClearedItem> clearedList = db.getClearedItems(
                String.format(Locale.US, "%04d%02d01", year, month),
                String.format(Locale.US, "%04d%02d31", year, month));

        boolean isNight = GameOptions.getInstance().darkModeActive;

        //現在年月より後の場合は未来日として表示する。
        boolean isFuture = (year > controlYear || (year == controlYear && month > controlMonth));
        // day indexes the next week row to draw; days is the date of the current cell, -1 before
        // the first of the month, then incremented each cell, even past lastDate.
        int day = 0;//週の行番号
        int days = -1;
        // Draws whole rows, at least five (the sixth is hidden when not needed), and stops after the
        // row that holds lastDate. Cells after the last day show "-".
        do {
            ViewGroup weekViewGroup = (ViewGroup)calendarViewGroup.getChildAt(day++);
            for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {

                ViewGroup unitLayoutGroup = (ViewGroup) weekViewGroup.getChildAt(dayOfWeek - 1);
                View unitFrameView = unitLayoutGroup.getChildAt(0);
                TextView dateTextView = (TextView)unitLayoutGroup.getChildAt(1);
                ImageView stampImageView = (ImageView)unitLayoutGroup.getChildAt(3);

                unitFrameView.setVisibility(View.GONE);

                // The first cell whose weekday equals startDayOfWeek becomes day 1, e.g. a month
                // starting on Wednesday (4) leaves the first three cells at -1, shown as '-'.
                if (days < 0 && startDayOfWeek == dayOfWeek) {
                    //1日を表示タイミング
                    days = 1;
                }
                else if (days > 0) {
                    days++;
                }

                //今日かどうか
                boolean isShow = false;
                // Marks today's cell; this can only match when the shown month is the current
                // month.
                if (year == controlYear && month == controlMonth && days == controlDate) {
                    isShow = true;
                }

                //ハンコ表示
                stampImageView.setVisibility(View.GONE);

                //カレンダー表示
                if (days <= 0 || days > lastDate) {
                    //表示しない。
                    dateTextView.setText("-");
                    dateTextView.setVisibility(View.VISIBLE);
                    dateTextView.setTextColor(isNight ? 0xFF787C91 : 0xFFE0E0E0);
                }
                else {

                    dateTextView.setText(String.format(Locale.US, "%d", days));
                    if (isFuture) {
                        // Dates in a month after the current one, and days after today once
                        // isFuture is set below, get the same color as the empty cells.
                        dateTextView.setTextColor(isNight ? 0xFF787C91 : 0xFFE0E0E0);
                    }
                    else {
                        dateTextView.setTextColor(isNight ? 0xFFEFD9FF : 0xFF6D4797);
                    }
                    dateTextView.setVisibility(View.VISIBLE);
                    unitLayoutGroup.setAlpha(1.0f);

                    //DBから対象日のデータを検索
                    String searchKey = String.format(Locale.US, "%04d%02d%02d", year, month, days);
                    // -1 means no row for this date and leaves the stamp hidden; a row with count
                    // 0 still shows the bronze stamp.
                    int dayStampType = -1;
                    for (DatabaseManager.ClearedItem item : clearedList) {
                        if (item.key.equals(searchKey)) {
                            //該当データあり
                            dayStampType = item.count;
                            break;
                        }
                    }

                    // Thresholds on the count: 10 or more diamond, 5 to 9 gold, 1 to 4 silver, 0
                    // bronze; e.g. a count of 7 shows gold.
                    if (dayStampType >= 10) {
                        stampImageView.setImageResource(R.drawable.ic_gotdaily_stamp_diamond);
                        stampImageView.setVisibility(View.VISIBLE);
                    }
                    else if (dayStampType >= 5) {
                        stampImageView.setImageResource(R.drawable.ic_gotdaily_stamp_gold);
                        stampImageView.setVisibility(View.VISIBLE);
                    }
                    else if (dayStampType >= 1) {
                        stampImageView.setImageResource(R.drawable.ic_gotdaily_stamp_silver);
                        stampImageView.setVisibility(View.VISIBLE);
                    }
                    else if (dayStampType >= 0) {
                        //未クリア
                        stampImageView.setImageResource(R.drawable.ic_gotdaily_stamp_bronze);
                        stampImageView.setVisibility(View.VISIBLE);
                    }


                    if (isShow) {
                       // "今日"の表示
                        unitFrameView.setVisibility(View.VISIBLE);
                        // From today's cell on, isFuture stays true for the rest of the loop, so
                        // the later dates of this month get the future color.
                        isFuture = true;
                    }

                }
            }

        } while (days < lastDate || day < 5);

        //Nextボタンの活性化判断
        ImageButton nextButton = root.findViewById(R.id.next_id);
        // Without a next button neither arrow is updated, the prev button included.
        if (nextButton != null) {
            // Next is disabled only on the current month, so browsing never goes beyond today's
            // month.
            boolean enableNext = (year != controlYear || month != controlMonth);
            nextButton.setEnabled(enableNext);

            //Prevボタンの活性化判断
            ImageButton prevButton = root.findViewById(R.id.prev_id);
            // The month before the shown one, wrapping month 1 of year Y to month 12 of Y - 1.
            int comYear = year, comMonth = month - 1;
            if (comMonth < 1) {
                comYear--;
                comMonth = 12;
            }
            db = DatabaseManager.getInstance();
            // Prev stays enabled only while some cleared row has a key up to the end of that
            // previous month, so browsing back stops at the earliest month with a record.
            boolean haveData = db.hasClearedItems("00000101", String.format(Locale.US, "%04d%02d31", comYear, comMonth));
            prevButton.setEnabled(haveData);
        }
    }

    public void onClickHelp(View view) {
        AppBean.playSoundEffect("se_ok_s");
        PopupHelpers.showConfirmPopup(R.layout.item_stamp_help, null);
    }

    /**
     * 次月ボタン
     * @param view 押されたボタン
     */
    public void onClickNext(View view) {
        // Wraps month 12 to month 1 of the next year before redrawing under the whole decor view.
        month++;
        if (month > 12) {
            year++;
            month = 1;
        }
        ViewGroup rootView = (ViewGroup)getWindow().getDecorView();
        renderCalendar(this, rootView, year, month);

        // A null view means the call came from the swipe listener; only then does the calendar
        // slide in from 30% of its width to the right, over 200 ms.
        if (view == null) {
            //フリックによるアニメーション
            ViewGroup calendar = findViewById(R.id.calendar_layout);
            //スライド開始座標
            float x = calendar.getWidth() * 0.3f;
            TranslateAnimation anim = new TranslateAnimation(x, 0, 0, 0);
            anim.setDuration(200);
            calendar.startAnimation(anim);
        }
    }

    /**
     * 前月ボタン
     * @param view 押されたボタン
     */
    public void onClickPrev(View view) {
        month--;
        if (month < 1) {
            year--;
            month = 12;
        }
        ViewGroup rootView = (ViewGroup)getWindow().getDecorView();
        renderCalendar(this, rootView, year, month);

        if (view == null) {
            //フリックによるアニメーション
            ViewGroup calendar = findViewById(R.id.calendar_layout);
            //スライド開始座標
            float x = -calendar.getWidth() * 0.3f;
            TranslateAnimation anim = new TranslateAnimation(x, 0, 0, 0);
            anim.setDuration(200);
            calendar.startAnimation(anim);
        }
    }

    public void updateButtonTint() {

        SolitaireBaseActivity.applyThemeColors(this);

        ImageButton prev = findViewById(R.id.prev_id);
        ImageButton next = findViewById(R.id.next_id);
        GameOptions globalOption = GameOptions.getInstance();
        // Tints both arrow buttons with the dark or light color state list according to the dark
        // mode flag, after the shared theme colors are applied.
        if (globalOption.darkModeActive) {
            prev.setImageTintList( getResources().getColorStateList(R.color.stamp_arrow_dark));
            next.setImageTintList( getResources().getColorStateList(R.color.stamp_arrow_dark));
        }
        else {
            prev.setImageTintList( getResources().getColorStateList(R.color.stamp_arrow_light));
            next.setImageTintList( getResources().getColorStateList(R.color.stamp_arrow_light));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStartAd();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_stamp);

        //タイトルバーの設定
        TextView textTitle = findViewById(R.id.headerTitle);
        textTitle.setText(getString(R.string.daily_stamp_title));
        ImageButton stampButton = findViewById(R.id.headerIcon);
        stampButton.setImageResource(R.drawable.stamp_header_icon);
        stampButton.setVisibility(View.VISIBLE);

        //現在日を取得
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        DatabaseManager db = DatabaseManager.getInstance();
        stampCount = db.getStampCount(DatabaseManager.getCurrentKey());

        //画面設定（カレンダ描画）
        Configuration configuration = getResources().getConfiguration();
        // Drawing goes through refreshLayout, the same path onConfigurationChanged uses, so both
        // build the screen the same way.
        refreshLayout(configuration);
    }

    /**
     * 画面設定
     * @param configuration コンフィグレーション
     */
    private void refreshLayout(Configuration configuration) {

        //画面の向きを適用
        applyOrientationSetting(configuration.orientation);

        // Orientation and layout are applied first; the calendar and counts are then drawn into
        // the views found under rootLayout.
        MyBaseActivity.applyLayoutForOrientation(this, configuration.orientation);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(R.id.rootLayout);

        //年月、スタンプ数の表示、スタンプボタン
        renderCalendar(this, rootView, year, month);
        PlaySolitaireActivity.showStampCount(rootView, stampCount, false);
        TextView countTextView = findViewById(R.id.stamp_count);
        // Count text is the number followed by the trimmed suffix string.
        countTextView.setText(String.valueOf(stampCount) + getString(R.string.daily_stamp_count_suffix).trim());

        //カレンダーのスワイプを検知
        ViewGroup calendar = rootView.findViewById(R.id.calendar_layout);
        final ImageButton prevButton = rootView.findViewById(R.id.prev_id);
        if (calendar != null && prevButton != null) {
            // Swipe direction 1 goes to the previous month and any other value to the next; each
            // runs only while the matching button is enabled, so swipes keep the same limits as
            // the buttons.
            calendar.setOnTouchListener(new MyHelpers.FlickEventListner(new Runnable() {
                @Override
                public void run() {
                    //スワイプ成功（スワイプ方向取得）
                    if (MyHelpers.FlickEventListner.direction == 1) {
                        //前月へ
                        ImageButton button = rootView.findViewById(R.id.prev_id);
                        if (button != null && button.isEnabled()) {
                            onClickPrev(null);
                        }
                    }
                    else {
                        //翌月へ
                        ImageButton button = rootView.findViewById(R.id.next_id);
                        if (button != null && button.isEnabled()) {
                            onClickNext(null);
                        }
                    }
                }
            }));
        }

        //ボタン色を設定
        updateButtonTint();

        //不要なビューを非表示
        View coinView = findViewById(R.id.header_coin_view);
        if (coinView != null) {
            coinView.setVisibility(View.GONE);
        }
        SolitaireBaseActivity.setupBackButton(this, configuration.orientation, R.id.back);


        // A popup left open across a configuration change gets its buttons updated for the current
        // configuration.
        if (PopupHelpers.currentPopup != null) {
            PopupHelpers.updateButtonVisibility((ViewGroup) PopupHelpers.currentPopup.window.getContentView(), getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The activity is not recreated here, so year, month and stampCount are kept and the
        // screen is rebuilt for the new configuration.
        refreshLayout(configuration);
    }
}
