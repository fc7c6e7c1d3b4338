/*
 * Builds the options screens in Robolectric and checks that their handlers write to GameOptions.
 * Calling GameOptions.reset() after a change rereads the stored value, which is how each test
 * checks that a choice lasts past a restart. The dark-mode test clicks the notice's OK and checks
 * from window coordinates that the scroll view has moved the dark-mode check box fully into sight.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;

/** A setting ticked on the options screen is what the game reads, now and after a restart; the dark-mode notice. */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    @Test
    public void tickedAutoAlignmentIsReadByGameOptionsAndMarksTheChangeForThePlayScreen() {
        // The app's singletons outlive a test: point them at this test's application first.
        jp.co.ixvomex.solitaire.util.MyHelpers.currentActivity = Robolectric.buildActivity(android.app.Activity.class).get();
        // Clears options from an earlier test, so the check box and autoAlignment start from the
        // stored value.
        GameOptions.getInstance().reset();
        // Cleared first, so the assertTrue below proves that the click set it.
        TabbarBaseActivity.isFromPlay = false;
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        boolean before = GameOptions.getInstance().autoAlignment;

        CheckBox box = options.findViewById(R.id.chkAutoAlignment);
        // The box starts from the current option, so the click flips it whichever way it started.
        assertEquals(before, box.isChecked());
        box.performClick();

        assertEquals(!before, GameOptions.getInstance().autoAlignment);
        assertTrue(TabbarBaseActivity.isFromPlay);
        // A fresh GameOptions (as on the next start) reads the stored choice.
        GameOptions.getInstance().reset();
        assertEquals(!before, GameOptions.getInstance().autoAlignment);
    }

    @Test
    public void theDarkModeNoticesOkScrollsTheDarkModeCheckboxIntoView() {
        jp.co.ixvomex.solitaire.util.MyHelpers.currentActivity = Robolectric.buildActivity(android.app.Activity.class).get();
        GameOptions.getInstance().reset();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // a first opening shows the notice
        assertEquals(View.VISIBLE, options.findViewById(R.id.dmcDialog).getVisibility());

        options.onClickCoach(null);
        // The scroll runs through the main looper; a second of idle time lets it finish before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ScrollView scroll = options.findViewById(R.id.scrollView);
        View box = options.findViewById(R.id.chkDarkMode);
        int[] s = new int[2], b = new int[2];
        scroll.getLocationInWindow(s);
        box.getLocationInWindow(b);
        // The view has scrolled, and the box's top and bottom both lie within the scroll view's
        // visible band in window coordinates.
        assertTrue(scroll.getScrollY() > 0);
        assertTrue(b[1] >= s[1] && b[1] + box.getHeight() <= s[1] + scroll.getHeight());
    }

    @Test
    public void winningDealsPercentOfTheSubScreenIsStored() {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), OptionSubActivity.class);
        intent.putExtra("layout", R.layout.option_winning_deals);
        intent.putExtra("naviTitle", "Winning deals");
        OptionSubActivity sub = Robolectric.buildActivity(OptionSubActivity.class, intent).setup().get();

        android.widget.SeekBar bar = sub.findViewById(R.id.seekBar);
        // setProgress does not end a touch, so the stop-tracking handler is called directly to
        // make the screen store the value.
        bar.setProgress(30);
        sub.new OptionSubActivity$1(sub).onStopTrackingTouch(bar);

        assertEquals(30, GameOptions.getInstance().winningDealsPercent);
        GameOptions.getInstance().reset();
        // After reset the stored 30 is read back, so the value was saved and not only set in
        // memory.
        assertEquals(30, GameOptions.getInstance().winningDealsPercent);
    }
}
