/*
 * Tests of the first screens: splash to title, the title's resume, items kept over a title pause,
 * the restore question in night mode, and a choice in the game select. Each test reads the Intent
 * the screen started through its shadow rather than running the next screen. The play screen runs
 * only in the resume test, and there from the Intent it is given. setUp clears the title's static
 * flags and PlayScreen.resumeRequested before each test.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/** The start of the app: splash to title, resume from the title, a game chosen in the game select. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() {
        // The title's statics outlive a test; each test starts from a plain launch.
        TopActivity.resumeFlag = false;
        TopActivity.pendingSelect = false;
        TopActivity.restoreUnselected = false;
        TopActivity.pendingAlertIds = null;
        PlayScreen.resumeRequested = false;
    }

    @Test
    public void splashGoesOnToTheTitle() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts during setup; the title is started only once SPLASH_MILLIS of main-looper
        // time has passed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Idling exactly SPLASH_MILLIS is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back from the title does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resumeOnTheTitleOpensThePlayScreenWithTheSavedGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-byte playingInfo file is written to the app's private files before the title is
        // built, so the title finds a saved game when it sets up its resume button.
        FileOutputStream out = context.openFileOutput("playingInfo", Context.MODE_PRIVATE);
        out.write(new byte[] {1});
        out.close();

        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        View resume = top.findViewById(R.id.top_resume);
        assertEquals(View.VISIBLE, resume.getVisibility());

        resume.performClick();

        Intent next = shadowOf(top).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaySolitaireActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("continue", false));
        // The game id passed on is the one GameOptions holds as current.
        assertEquals(GameOptions.getInstance().currentGameId, next.getStringExtra("gameId"));
        // setUp cleared resumeRequested, so true here shows the resume click set it.
        assertTrue(PlayScreen.resumeRequested);
        // The saved game is left for the play screen to restore.
        assertTrue(context.getFileStreamPath("playingInfo").exists());
    }

    @Test
    public void aBoughtItemIsStillListedAfterTheTitleResumes() {
        PlayLaunch.freshApp();
        // The item is added only to the in-memory list of the GameUser singleton.
        MyListItem bought = new MyListItem();
        bought.put("t", "cb");
        bought.put("k", "cb_blue");
        GameUser.getInstance().items.add(bought);

        // setup, pause and resume take the title through a full resume before the list is checked.
        Robolectric.buildActivity(TopActivity.class).setup().pause().resume();
        // Idling runs any work the resume posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GameUser.getInstance().getItemsByType("cb").contains(bought));
        // The singleton outlives this test, so the added item is taken out again.
        GameUser.getInstance().items.remove(bought);
    }

    @Test
    @Config(qualifiers = "+night")
    public void theFirstStartsRestoreQuestionShowsWhenTheSystemIsDark() {
        // dark mode follows the system by default: the popup is tinted for it
        PlayLaunch.freshApp();
        // restoreUnselected set to true before the title is built is what makes it ask the restore
        // question.
        TopActivity.restoreUnselected = true;
        Robolectric.buildActivity(TopActivity.class).setup();
        // Two seconds of looper time let any delayed popup open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // The "+night" qualifier together with the default settings from freshApp must turn dark
        // mode on.
        assertTrue(GameOptions.getInstance().darkModeActive);
        // The open popup is reached through PopupHelpers.currentPopup, and its content view must
        // hold the restore button.
        assertNotNull(PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.btn_restore));
    }

    @Test
    public void choosingAGameStartsThePlayScreenWithIt() {
        // Not made visible: the preview view gets no size, so libGDX draws no frame (its textures
        // would need java.io opened to Robolectric).
        SelectGameActivity select = Robolectric.buildActivity(SelectGameActivity.class).create().start().resume().get();
        String before = GameOptions.getInstance().currentGameId;

        ListView list = select.findViewById(R.id.select_list);
        // The loop skips games equal to the current one, so the choice below always changes the
        // current game.
        int position = 0;
        while (Games.getGameList(true).get(position).valueFor("game_id").equals(before)) position++;
        MyListItem chosen = Games.getGameList(true).get(position);
        // The row click only selects the game; the start button then launches it.
        list.performItemClick(null, position, position);
        select.findViewById(R.id.select_start).performClick();

        Intent next = shadowOf(select).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaySolitaireActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chosen.valueFor("game_id"), next.getStringExtra("gameId"));
        assertNotEquals(before, next.getStringExtra("gameId"));
        // The choice is also stored as the current game in GameOptions, not only passed in the
        // Intent.
        assertEquals(chosen.valueFor("game_id"), GameOptions.getInstance().currentGameId);
        // The select screen finishes once it has started the play screen.
        assertTrue(select.isFinishing());
    }
}
