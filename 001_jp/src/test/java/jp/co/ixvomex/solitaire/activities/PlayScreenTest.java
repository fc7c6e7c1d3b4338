/*
 * Tests of PlaySolitaireActivity driven through PlayLaunch. Every test first calls freshApp,
 * because MyHelpers.currentActivity, the GameOptions singleton and other statics carry over
 * between tests. A test then launches with newGame/start, which waits for the deal, and acts on
 * the game directly (onSingleTap, onDoubleTap, onMoveEnd) or through the menu, clicks and activity
 * results. After each action, settle or runUntil advances the stage and main looper so animations
 * and posted work finish before the checks. Results are read from views, saved files, preferences,
 * play counts and the Intents the screen starts, found through Robolectric shadows.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The play screen's jobs: the game of the launch Intent, a game saved on leaving and resumed, a clear, the demo, the
 * count of a game left, deal info, the interstitial, sudoku.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    /** Where each card lies: list type, place in the list, face up. */
    private static HashMap<String, String> board(CardGame game) {
        // Keys are "type/no", so two cards with the same pair would overwrite each other; a value
        // such as "0.3+" means list type 0, index 3, face up, while "-" marks a face-down card.
        HashMap<String, String> places = new HashMap<>();
        for (TCard card : game.cards) {
            // Comparing two of these maps with equals checks every card's list, position and
            // facing in one assertion.
            places.put(card.type + "/" + card.no, card.getListType() + "." + card.getListIndex() + (card.isOpen() ? "+" : "-"));
        }
        return places;
    }

    /**
     * Returns the first card found in list type 2, or null once that list is empty; the clear test
     * uses the null to stop tapping the stock.
     */
    private static TCard stockCard(CardGame game) {
        for (TCard card : game.cards) {
            if (card.getListType() == 2) return card;
        }
        return null;
    }

    @Test
    public void theIntentsGameIsDealtThroughThePlayScreen() {
        PlayLaunch.freshApp();
        PlaySolitaireActivity play = PlayLaunch.start(PlayLaunch.newGame("0"), null).get();

        assertNotNull(play.game);
        assertEquals("Klondike", play.game.getClass().getSimpleName());
        assertEquals(52, play.game.cards.size());
        for (TCard card : play.game.cards) {
            // Each card must belong to the stage of the activity's gameView, which shows the game
            // was built on the play screen's own view.
            assertEquals(play.gameView.getStage(), card.getStage());
        }
        // no title bar over the game's header
        View bar = play.getWindow().getDecorView().findViewById(play.getResources().getIdentifier("action_bar_container", "id", "android"));
        // The bar may be absent (null) or present but hidden; either passes.
        assertTrue(bar == null || !bar.isShown());
    }

    @Test
    public void aTurnShowsTheGameNameOnceInTheTitleOfThatOrientation() {
        PlayLaunch.freshApp();
        ActivityController<PlaySolitaireActivity> c = PlayLaunch.start(PlayLaunch.newGame("0"), null);
        // setQualifiers changes the resource configuration, and configurationChange hands it to
        // the running activity as a device turn would.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Each orientation is checked as a pair, one title view shown and the other hidden, so the
        // name appears exactly once.
        assertTrue(c.get().findViewById(R.id.center_title).isShown());
        assertFalse(c.get().findViewById(R.id.game_name_bar).isShown());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertFalse(c.get().findViewById(R.id.center_title).isShown());
        assertTrue(c.get().findViewById(R.id.game_name_bar).isShown());
    }

    @Test
    public void spiderettesStockLiesAboveTheBottomToolbar() {
        PlayLaunch.freshApp();
        PlaySolitaireActivity play = PlayLaunch.start(PlayLaunch.newGame("43"), null).get();
        int[] toolbar = new int[2];
        int[] board = new int[2];
        play.findViewById(R.id.toolbar1_layout).getLocationOnScreen(toolbar);
        View boardView = ((AndroidGraphics) play.getGraphics()).getView();
        boardView.getLocationOnScreen(board);
        // the stage's y grows upward from the board's lower edge
        for (TCard card : play.game.cards) {
            // Stage y counts up from the board's lower edge, so board top plus height minus y is
            // the card's bottom on screen. With the board at 100, height 1000 and y 50, that gives
            // 1050, which must not pass the toolbar's top.
            assertTrue(card.type + "/" + card.no, board[1] + boardView.getHeight() - card.getY() <= toolbar[1]);
        }
    }

    @Test
    public void eachMenuRowOpensTheScreenItsLabelNames() throws InterruptedException {
        PlayLaunch.freshApp();
        PlaySolitaireActivity play = PlayLaunch.start(PlayLaunch.newGame("0"), null).get();
        String[][] rows = {{"Daily challenge", "DailyChallengeActivity"}, {"Daily stamps", "DailyStampActivity"},
                {"Gallery", "GalleryActivity"}, {"Settings", "OptionsActivity"}, {"Info", "InfoActivity"}};
        for (String[] row : rows) {
            // The menu is opened again on every pass, before its list is looked up.
            play.onClickMenu(null);
            ListView list = play.findViewById(R.id.play_menu_list);
            // Rows are found by title text; if no row had the label, the search below would keep
            // asking the adapter past its last row.
            int position = 0;
            while (!row[0].contentEquals(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_title)).getText())) position++;
            Thread.sleep(400); // the screen drops a tap within 350 ms of the last
            list.performItemClick(null, position, position);
            // Idling the looper runs work the click posted, so the started Intent is queued before
            // it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // The regex strips everything up to the last dot, so ".activities.InfoActivity"
            // becomes "InfoActivity"; the row label is the failure message.
            assertEquals(row[0], row[1], shadowOf(play).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
    }

    @Test
    public void aGameInProgressIsSavedOnLeavingAndResumedOnTheNextStart() {
        PlayLaunch.freshApp();
        ActivityController<PlaySolitaireActivity> first = PlayLaunch.start(PlayLaunch.newGame("0"), null);
        CardGame game = first.get().game;
        // One stock tap moves the board away from the plain deal, so the restored board proves the
        // saved state was used.
        game.onSingleTap(stockCard(game));
        PlayLaunch.settle();
        HashMap<String, String> played = board(game);
        int moves = game.scoreView.moveCount;

        // Android saves the instance state when the screen goes to the background.
        PlayLaunch.pause(first);
        Bundle out = new Bundle();
        // saveInstanceState is called between pause and stop, the order Android uses when a screen
        // goes to the background.
        first.saveInstanceState(out);
        first.stop();
        // The stop is what leaves the "playingInfoS" file behind for the next start.
        assertTrue(first.get().getFileStreamPath("playingInfoS").exists());
        first.destroy();

        // The next start (a new process: no launch bundle) resumes it, as the title's resume does.
        PlayLaunch.freshApp();
        Intent resume = PlayLaunch.newGame("0");
        resume.putExtra("continue", true);
        PlaySolitaireActivity second = PlayLaunch.start(resume, null).get();
        // The second start holds a new game object yet the same board and move count, so the state
        // came from the file.
        assertTrue(second.game != game);
        assertEquals(played, board(second.game));
        assertEquals(moves, second.game.scoreView.moveCount);
        // After the restore the file is gone.
        assertFalse(second.getFileStreamPath("playingInfoS").exists());
    }

    private static int plays(String gameId) {
        PlayInformation3.PlayInfoItem item = PlayInformation3.loadPlayInfo().get(gameId);
        // A game with no entry in the loaded play info counts as zero plays.
        return item == null ? 0 : item.countPlay;
    }

    @Test
    public void aGameLeftUnfinishedIsCountedAndTheCountIsTakenBackWhenItIsResumed() {
        PlayLaunch.freshApp();
        int before = plays("0");
        // The count taken on leaving is checked with savePlaying switched on.
        GameOptions.getInstance().savePlaying = true;
        PlaySolitaireActivity play = PlayLaunch.start(PlayLaunch.newGame("0"), null).get();
        play.game.onSingleTap(stockCard(play.game));
        PlayLaunch.settle();
        // the menu pauses the game, its Select game leaves it
        play.onClickMenu(null);
        play.onClickSelectGame(null);
        // Leaving the screen clears play.game; runUntil advances frames until that happens, up to
        // 10 s.
        PlayLaunch.runUntil(() -> play.game == null);
        assertEquals(before + 1, plays("0"));

        // resumed, the play goes on: it is counted again when it ends
        PlayLaunch.freshApp();
        Intent resume = PlayLaunch.newGame("0");
        resume.putExtra("continue", true);
        PlayLaunch.start(resume, null);
        // Starting with "continue" brings the count back to its value before the first start.
        assertEquals(before, plays("0"));
    }

    @Test
    public void afterAMoveTheMenusDealInfoOpensTheDealAndItsPlayAnswerFetchesTheWinningPlay() {
        PlayLaunch.freshApp();
        PlaySolitaireActivity play = PlayLaunch.start(PlayLaunch.newGame("0"), null).get();
        play.game.onSingleTap(stockCard(play.game));
        PlayLaunch.settle();
        play.onClickMenu(null);
        ListView rows = play.findViewById(R.id.play_menu_list);
        // Row 0 of the menu is the deal info row after a move.
        rows.performItemClick(null, 0, 0);
        // The deal info screen may start only after further frames, so frames run until a
        // started-for-result Intent is queued.
        PlayLaunch.runUntil(() -> shadowOf(play).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult info = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(DealInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(2, info.requestCode);
        // The -1 default makes a missing dealId extra fail unless winningDealId were itself -1.
        assertEquals(play.game.winningDealId, info.intent.getIntExtra("dealId", -1));

        // its play answer (1) starts the auto play: the progress shows while the winning play is fetched, and goes
        // with the server's answer
        shadowOf(play).receiveResult(info.intent, 1, null);
        View progress = play.findViewById(R.id.ranking_progess);
        // runUntil returns true only if the progress view turns INVISIBLE within its 10 s.
        assertTrue(PlayLaunch.runUntil(() -> progress.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void dealInfoLabelsItsTopFiveRowsAsItFormatsRanks() {
        Intent intent = new Intent(PlayLaunch.freshApp(), DealInfoActivity.class).putExtra("dealId", 0);
        DealInfoActivity info = Robolectric.buildActivity(DealInfoActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            TextView label = info.findViewById(info.rankTextIds[i]);
            // Row i must show formatRank applied to i + 1, so the first label equals
            // formatRank(info, "1").
            assertEquals(DealInfoActivity.formatRank(info, String.valueOf(i + 1)), label.getText().toString());
        }
    }

    @Test
    public void anInterstitialIsRequestedOnceTheIntervalSinceTheLastOneIsOver() {
        PlayLaunch.freshApp();
        // The first and regular intervals are set to 60 s and 180 s so the two stored times below
        // fall on known sides of the regular one.
        GameUser.getInstance().firstInterstitialSec = 60;
        GameUser.getInstance().interstitialSec = 180;
        // The static ad instance is nulled first, so a non-null value afterward can only come from
        // the starts in this test.
        ReflectionHelpers.setStaticField(PlaySolitaireActivity.class, "adprofitInstance", null);
        // the app's record of its last interstitial: just now, then past the regular interval
        SharedPreferences prefs = GameOptions.getInstance().getPreferences();
        // commit writes synchronously, so the play screen reads the new time when it starts.
        prefs.edit().putLong("lastInterstitialStartTime", System.currentTimeMillis()).commit();
        PlayLaunch.start(PlayLaunch.newGame("0"), null);
        // A last interstitial at "now" is inside the 180 s interval, so no ad instance is made.
        assertNull(ReflectionHelpers.getStaticField(PlaySolitaireActivity.class, "adprofitInstance"));

        // 181 000 ms ago is one second past the 180 s interval; the second start, made without
        // freshApp, must now request one.
        prefs.edit().putLong("lastInterstitialStartTime", System.currentTimeMillis() - 181000).commit();
        PlayLaunch.start(PlayLaunch.newGame("0"), null);
        assertNotNull(ReflectionHelpers.getStaticField(PlaySolitaireActivity.class, "adprofitInstance"));
    }

    @Test
    public void aSudokuChosenInTheSelectOpensTheSudokuScreenAndItsClearComesBack() {
        PlayLaunch.freshApp();
        SelectGameActivity select = Robolectric.buildActivity(SelectGameActivity.class).create().start().resume().get();
        // The loop finds the list position of game "139" in the same list the select screen shows.
        int position = 0;
        while (!"139".equals(Games.getGameList(true).get(position).valueFor("game_id"))) position++;
        ((ListView) select.findViewById(R.id.select_list)).performItemClick(null, position, position);
        // Selecting the row and then pressing start makes the select screen start the play screen
        // for result; that Intent launches the activity built next.
        select.findViewById(R.id.select_start).performClick();
        PlaySolitaireActivity play = Robolectric.buildActivity(PlaySolitaireActivity.class, shadowOf(select).getNextStartedActivityForResult().intent)
                .create().start().postCreate(null).resume().visible().get();
        // The play screen hands game 139 to FlutterSudokuActivity; frames run until that start is
        // queued.
        PlayLaunch.runUntil(() -> shadowOf(play).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sudoku = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(FlutterSudokuActivity.class.getName(), sudoku.intent.getComponent().getClassName());
        // Request code 4 is the code the play screen's result handling is fed with below.
        assertEquals(4, sudoku.requestCode);
        assertEquals("139", sudoku.intent.getStringExtra("gameId"));

        // clearTime is given in milliseconds as a string: "65000" should become 65 seconds on the
        // score view.
        Intent clear = new Intent().putExtra("result", "toNativeOsClear").putExtra("clearTime", "65000");
        shadowOf(play).receiveResult(sudoku.intent, Activity.RESULT_OK, clear);
        assertTrue(PlayLaunch.runUntil(() -> play.game.gameCleared));
        assertEquals(65, play.game.scoreView.getTotalSeconds());
        assertEquals(1, PlayInformation3.loadPlayInfo().get("139").countClear);
    }

    @Test
    public void aClearReachesTheClearPopupsWithTheTimeAndScoreOfThePlay() {
        PlayLaunch.freshApp();
        // the Klondike demo's deal: the stock to the foundations one by one, then the columns
        Intent intent = PlayLaunch.newGame("0");
        // The "cards" extra deals the first demo deal of game "0", so the board and the moves
        // below repeat the same way on every run.
        intent.putExtra("cards", DemoPlayData.getDemo("0")[0]);
        PlaySolitaireActivity play = PlayLaunch.start(intent, null).get();
        CardGame game = play.game;
        // The loop stops at a clear or after 200 rounds; the assertTrue after it then fails if the
        // deal never cleared.
        for (int round = 0; round < 200 && !game.gameCleared; round++) {
            boolean moved = false;
            // Iterating over a copy keeps the loop unaffected if a move changes game.cards.
            for (TCard card : new ArrayList<>(game.cards)) {
                int type = card.getListType();
                if ((type == 0 || type == 3) && card.isOpen()) {
                    // Only open cards in list types 0 and 3 are double-tapped; onMoveEnd then
                    // completes the move and settle waits for its animation.
                    game.onDoubleTap(card);
                    game.onMoveEnd();
                    PlayLaunch.settle();
                    moved |= card.getListType() == 1;
                }
            }
            // The stock is tapped only in a round where no card reached list type 1, and only
            // while a stock card remains.
            if (!moved && stockCard(game) != null) {
                game.onSingleTap(stockCard(game));
                PlayLaunch.settle();
            }
        }
        assertTrue(game.gameCleared);

        // The clear popups come one after another (each closed here, the ranking question declined) up to the
        // result panel.
        ViewGroup decor = (ViewGroup) play.getWindow().getDecorView();
        ArrayList<String> popups = new ArrayList<>();
        // Each pass waits for the result board or a popup; at most 20 popups are handled before
        // the result board must be there.
        for (int i = 0; i < 20 && play.boardLayout == null; i++) {
            PlayLaunch.runUntil(() -> play.boardLayout != null || decor.findViewById(R.id.popup_content) != null);
            View popup = decor.findViewById(R.id.popup_content);
            if (popup != null && play.boardLayout == null) {
                popups.add(((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
                // Cancel is pressed when visible, which declines the ranking question; otherwise
                // OK closes the popup.
                View cancel = popup.findViewById(R.id.btn_cancel);
                (cancel.getVisibility() == View.VISIBLE ? cancel : popup.findViewById(R.id.btn_ok)).performClick();
                // Waiting until this popup is gone or replaced keeps the next pass from clicking
                // it twice.
                PlayLaunch.runUntil(() -> decor.findViewById(R.id.popup_content) != popup);
            }
        }
        assertFalse(popups.isEmpty());
        assertNotNull(play.boardLayout);
        int seconds = game.scoreView.getTotalSeconds();
        // Minutes and seconds are zero-padded, so 125 s becomes "02:05"; the score field shows
        // this same time text.
        String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        assertEquals(seconds, play.elapsedSeconds);
        assertEquals(time, ((TextView) play.boardLayout.findViewById(R.id.time)).getText().toString());
        assertEquals(time, ((TextView) play.boardLayout.findViewById(R.id.score)).getText().toString());
        assertEquals(game.getMovesText(false), ((TextView) play.boardLayout.findViewById(R.id.turns)).getText().toString());
        // the user's clear went through runWithInterstitial, whose first call starts the interstitials' interval
        assertTrue(play.startTime > 0);
    }

    private static void replaysToAClear(String gameId) {
        // The returned activity only serves to start the demo; its started Intent is then used to
        // launch the play screen.
        Activity help = PlayLaunch.freshApp();
        GameOptions.setCurrentGame(gameId, false);
        SolitaireBaseActivity.startDemoGame(help, gameId);
        Intent demo = shadowOf(help).getNextStartedActivity();
        PlaySolitaireActivity play = PlayLaunch.start(demo, null).get();
        CardGame game = play.game;
        assertTrue(game.autoPlay && game.isDemo);
        PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
        // At most 5000 steps of 0.1 s, 500 s of stage time, are allowed for the demo to finish.
        for (int i = 0; i < 5000 && !game.gameCleared; i++) {
            screen.stage.act(0.1f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(gameId, game.gameCleared);
        for (TCard card : game.cards) {
            // A clear here means every card sits in list type 1.
            assertEquals(gameId + " " + card.type + "/" + card.no, 1, card.getListType());
        }
    }

    @Test
    public void theDemoOfKlondikeAndOfFreeCellReplaysToAClear() {
        // Both games run in one test, each through its own freshApp.
        replaysToAClear("0");
        replaysToAClear("4");
    }
}
