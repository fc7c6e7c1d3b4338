package jp.co.ixvomex.solitaire.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.DailyStampActivity;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class CommonPopupTest {

    @Before
    public void setUp() {
        // DatabaseManager copies its database once per process; each test has a fresh data directory.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "ready", null);
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            try {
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
        long before = GameUser.getInstance().ownCoins;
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
        // the coin effect loads off the main thread; 700 ms later it starts
        idle(20);
        // Robolectric leaves the activity window not visible, so the effect's drawable waits for
        // the visibility that a drawn window gives it.
        LottieAnimationView effect = popup.findViewById(R.id.popup_coin_effect);
        effect.getDrawable().setVisible(true, false);
        idle(50);

        assertEquals(before + 50, GameUser.getInstance().ownCoins);
        assertEquals(1, nextRuns[0]);
    }
}
