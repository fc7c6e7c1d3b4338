package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/** The daily screens: the stamp calendar, the daily challenge calendar and its reward video, the high scores. */
@RunWith(RobolectricTestRunner.class)
public class DailyScreensTest {

    @Before
    public void setUp() {
        // Singletons outlive a test: each test starts from its own application.
        MyHelpers.currentActivity = Robolectric.buildActivity(android.app.Activity.class).get();
        GameOptions.getInstance().reset();
    }

    /** The day cell of the calendar grid that shows today's date (cells before day 1 and after the last show "-"). */
    private static ViewGroup todayCell(ViewGroup grid) {
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) grid.getChildAt(row);
            for (int col = 0; col < week.getChildCount(); col++) {
                ViewGroup cell = (ViewGroup) week.getChildAt(col);
                if (today.equals(date(cell).getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** A cell's date label, its first TextView. */
    private static TextView date(ViewGroup cell) {
        return (TextView) MyHelpers.findViewsByClass(cell, TextView.class.getName()).get(0);
    }

    @Test
    public void aStampRecordedTodayShowsInTheCalendar() {
        // The stamp screen's own way in: MyBaseActivity sets the current activity before the database opens.
        DailyStampActivity first = Robolectric.buildActivity(DailyStampActivity.class).setup().get();
        String today = DatabaseManager.getTodayKey();
        // One clear today: the 1-4 clears stamp.
        DatabaseManager.getInstance().addRecord(today, true);
        first.finish();

        DailyStampActivity stamps = Robolectric.buildActivity(DailyStampActivity.class).setup().get();
        ViewGroup grid = stamps.findViewById(R.id.calendar_layout);
        ViewGroup cell = todayCell(grid);
        assertNotNull(cell);
        // child 0 is the today frame, child 3 the stamp
        assertEquals(View.VISIBLE, cell.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, cell.getChildAt(3).getVisibility());
        assertEquals(R.drawable.ic_gotdaily_stamp_silver, shadowOf(((ImageView) cell.getChildAt(3)).getDrawable()).getCreatedFromResId());
        TextView count = stamps.findViewById(R.id.stamp_count);
        assertTrue(count.getText().toString().startsWith("1"));
    }

    @Test
    public void aClearedDailyDealMarksItsDay() {
        // any screen of the app sets up the helpers and options first
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        String gameId = GameOptions.getInstance().currentGameId;
        String today = DatabaseManager.getTodayKey();
        DailyChallengeManager.getInstance().markCleared(gameId, today);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyChallengeActivity.class);
        intent.putExtra("selected", today);
        DailyChallengeActivity calendar = Robolectric.buildActivity(DailyChallengeActivity.class, intent).setup().get();
        ViewGroup grid = calendar.findViewById(R.id.calendar_layout);
        ViewGroup cell = todayCell(grid);
        assertNotNull(cell);
        // the check stands in for the date of a cleared day; the selected day also holds the highlight
        // layer, whose image comes first
        ArrayList<View> images = MyHelpers.findViewsByClass(cell, ImageView.class.getName());
        assertEquals(View.VISIBLE, images.get(1).getVisibility());
        assertEquals(View.INVISIBLE, date(cell).getVisibility());
        // today is selected and cleared: the check line says so
        TextView status = (TextView) ((ViewGroup) calendar.findViewById(R.id.checkRootLayout)).getChildAt(1);
        assertEquals(calendar.getString(R.string.dc_calendar_already_play), status.getText().toString());
    }

    @Test
    public void aFourRowMonthAfterAFiveRowMonthLeavesNoDayOfTheMonthBefore() {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        DailyChallengeActivity calendar = Robolectric.buildActivity(DailyChallengeActivity.class).setup().get();
        ViewGroup root = calendar.getWindow().getDecorView().findViewById(R.id.rootLayout);
        // January 2015 fills five rows; February 2015 has 28 days from a Sunday, four rows
        calendar.populateCalendar(calendar, root, 2015, 1);
        calendar.populateCalendar(calendar, root, 2015, 2);
        ViewGroup fifthRow = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendar_layout)).getChildAt(4);
        for (int col = 0; col < fifthRow.getChildCount(); col++) {
            ViewGroup cell = (ViewGroup) fifthRow.getChildAt(col);
            assertEquals("-", date(cell).getText().toString());
            assertNull(cell.getTag());
        }
    }

    @Test
    public void aFailedRewardVideoBringsTheDailyChallengeBackOverTheVideoScreen() throws Exception {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        DailyChallengeActivity.s_isDailyChallengeUnlocked = false;
        DailyChallengeActivity calendar = Robolectric.buildActivity(DailyChallengeActivity.class).setup().get();
        calendar.onClickPlayMovie(null);
        LeakActivity video = Robolectric.buildActivity(LeakActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();

        // the ad stand-in has no video: the failure is shown, and its OK starts the calendar's screen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(video).getNextStartedActivity();
        assertEquals(DailyChallengeActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("ignore", false));
        // as the one screen of its task: the calendar there comes back, and the video screen over it closes
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, calendar.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
    }

    @Test
    public void highScoresShowARecordedPlayAndResetClearsThem() {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        String gameId = GameOptions.getInstance().currentGameId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiScoreActivity.class);
        intent.putExtra("gameId", gameId);
        // a cleared play of 125 s on deal 7
        PlayInformation3.recordPlay(gameId, 125, 100, true, 80, 7);

        HiScoreActivity scores = Robolectric.buildActivity(HiScoreActivity.class, intent).setup().get();
        assertEquals("1", ((TextView) scores.findViewById(R.id.text_times)).getText().toString());
        assertEquals("1", ((TextView) scores.findViewById(R.id.text_current_streak)).getText().toString());
        ViewGroup firstRow = scores.findViewById(R.id.LeaderBoardTimeRow1);
        TextView time = (TextView) MyHelpers.findViewsByClass(firstRow, TextView.class.getName()).get(1);
        assertEquals("2:05", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());

        scores.onClickReset(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", ((TextView) scores.findViewById(R.id.text_times)).getText().toString());
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertTrue(!PlayInformation3.loadPlayInfo().containsKey(gameId));
    }
}
