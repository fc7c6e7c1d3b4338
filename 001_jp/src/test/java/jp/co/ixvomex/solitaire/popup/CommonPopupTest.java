/*
 * Robolectric tests of CommonPopup: each test starts a DailyStampActivity, shows a popup with a
 * counting Runnable, taps its OK button twice and then runs the main looper with idle so that
 * delayed steps finish. They check that the double tap still has one effect: 50 coins credited
 * once with one Runnable call, or one daily stamp recorded, one call and no popup left.
 */
package jp.co.ixvomex.solitaire.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.DailyStampActivity;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonPopupTest {

    @Before
    public void setUp() {
        // Singletons outlive a test: each test starts from its own application.
        MyHelpers.currentActivity = Robolectric.buildActivity(android.app.Activity.class).get();
        GameOptions.getInstance().reset();
    }

    /**
     * Each step sleeps 10 ms of real time and then moves the paused main looper 100 ms ahead, so
     * idle(50) covers 5000 ms of looper time and about 500 ms of wall time.
     */
    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            try {
                // The real sleep gives work on other threads, such as the coin effect load, time
                // to post its result to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theCoinPopupCreditsItsCoinsOnce() {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        // Comparing against the starting balance keeps the test independent of the coins the user
        // already owns.
        long before = GameUser.getInstance().ownCoins;
        // A one-element array is used because an anonymous class can only capture effectively
        // final locals.
        final int[] nextRuns = {0};
        CommonPopup.show("Bonus", "Coins for you", 0, 50, "test bonus", new Runnable() {
            @Override
            public void run() {
                nextRuns[0]++;
            }
        });
        ViewGroup popup = CommonPopup.topPopup();
        assertNotNull(popup);
        View ok = popup.findViewById(R.id.btn_ok);
        // a second tap while the coins fly is refused
        ok.performClick();
        ok.performClick();
        // the coin effect loads off the main thread; 700 ms later it plays, then the coin flies
        idle(50);

        assertEquals(before + 50, GameUser.getInstance().ownCoins);
        assertEquals(1, nextRuns[0]);
    }

    @Test
    public void theDailyStampIsRecordedAndItsPopupClosesOnce() {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        final int[] nextRuns = {0};
        CommonPopup.showDailyStamp(false, false, new Runnable() {
            @Override
            public void run() {
                nextRuns[0]++;
            }
        });
        // The stamp is stored as soon as the popup is shown, before any tap.
        assertTrue(DatabaseManager.getInstance().hasRecord(DatabaseManager.getTodayKey()));
        ViewGroup popup = CommonPopup.topPopup();
        assertNotNull(popup);
        View ok = popup.findViewById(R.id.btn_ok);
        ok.performClick();
        ok.performClick();
        idle(10);

        assertEquals(1, nextRuns[0]);
        assertNull(CommonPopup.topPopup());
    }
}
