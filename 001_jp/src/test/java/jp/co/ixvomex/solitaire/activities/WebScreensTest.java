/*
 * Robolectric tests of the help, info, gallery and sudoku screens. Each test builds a real
 * activity, then feeds it links, exchange strings or a method call the way its page or engine
 * would. It then checks what the activity leaves behind: the next started Intent, the result code,
 * the current popup's texts, preferences or the GameUser singleton. Tests that fetch pages or
 * files first start AppServer over the DATA folder and a fresh temporary state folder. tearDown
 * stops the server and clears the static popup fields, so one test's popup is never read by the
 * next.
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
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;
import stubs.server.AppServer;

/**
 * The web screens' jobs: a help page's app links, buying a gallery item (its files come from the servers' stand-in,
 * stubs.server.AppServer, at the app's https address: the run resolves the hosts through jdk.net.hosts.file and
 * trusts the stand-in's certificate), the sudoku screen's answer to the play screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Relative path, resolved against the working directory of the test run; it holds the files
     * the local server answers with.
     */
    private static final File DATA = new File("../stubs/server-data");
    /**
     * Set only by the tests that need the server and left null by the rest, which is why tearDown
     * checks it before stopping.
     */
    private AppServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // PopupHelpers keeps the shown popup in static fields, and these outlive the activity.
        PopupHelpers.currentPopup = null;
        PopupHelpers.currentOverlay = null;
    }

    /** The id of the game a demo link names, found as HelpActivity looks it up: the first known game of that name. */
    private static String gameNamed(String[] names, String name) {
        // The index into the link names is used as the game id string. For example, if names 0 and
        // 2 both match and only id "2" is known, the result is "2". The result is null when no
        // known game has the name.
        for (int j = 0; j < names.length; j++) {
            if (names[j].equals(name) && GameOptions.isKnownGame("" + j)) return "" + j;
        }
        return null;
    }

    private static HelpActivity openHelp(boolean fromPlay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // The extra is put only when true, so the help screen otherwise sees it as absent.
        if (fromPlay) intent.putExtra("fromPlay", true);
        // setup() runs the whole create, start and resume sequence, so the WebView and its client
        // exist before the test uses them.
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    @Test
    public void aDemoLinkOnAHelpPageStartsTheDemoOfThatGame() {
        HelpActivity help = openHelp(false);
        WebView page = help.findViewById(R.id.leader_web_view);
        String[] names = help.getResources().getStringArray(R.array.game_links);
        // Takes the link name at the index of the current game, so currentGameId must parse as an
        // int within the array.
        String name = names[Integer.parseInt(GameOptions.getInstance().currentGameId)];
        // The expected id can differ from currentGameId when an earlier known game shares the same
        // link name.
        String gameId = gameNamed(names, name);

        // A true return means the app handles the link itself and the WebView does not load it.
        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "app://playdemo?game=" + name));

        Intent next = shadowOf(help).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaySolitaireActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("demoPlay", false));
        assertEquals(gameId, next.getStringExtra("gameId"));
        // Handling the link also switches the current game in the GameOptions singleton.
        assertEquals(gameId, GameOptions.getInstance().currentGameId);
        assertTrue(help.isFinishing());
    }

    @Test
    public void aDemoLinkOfTheGameInPlayGoesBackToThePlayScreen() {
        // Here the help screen is marked as opened from the play screen, so the same link must not
        // start a new activity.
        HelpActivity help = openHelp(true);
        WebView page = help.findViewById(R.id.leader_web_view);
        String[] names = help.getResources().getStringArray(R.array.game_links);
        String name = names[Integer.parseInt(GameOptions.getInstance().currentGameId)];

        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "app://playdemo?game=" + name));

        // the play screen (request 3) starts the demo on result 2
        assertEquals(2, shadowOf(help).getResultCode());
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void eachGameOfTheGameSelectHasItsHelpPage() throws Exception {
        // Needed because the help page URLs are fetched over https from the local server.
        server = AppServer.start(DATA, Files.createTempDirectory("server-state").toFile());
        SelectGameActivity select = Robolectric.buildActivity(SelectGameActivity.class).setup().get();
        // Drives the activity's selectedIndex field directly, so onClickHelp opens help for each
        // listed game in turn; it is given a null view.
        for (select.selectedIndex = 0; select.selectedIndex < select.games.size(); select.selectedIndex++) {
            select.onClickHelp(null);
            // The Intent that onClickHelp started is replayed into a fresh HelpActivity to get the
            // URL that it loads.
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) help.findViewById(R.id.leader_web_view)).getLastLoadedUrl();
            // The URL doubles as the assertion message, so a failure names the page.
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
            // a demo link only where the app holds the game's demo
            String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
            // The page must carry a demo link exactly when DemoPlayData has a demo for that game's
            // id.
            assertEquals(url, DemoPlayData.hasDemo(select.games.get(select.selectedIndex).valueFor("game_id")), page.contains("app://playdemo"));
        }
    }

    @Test
    public void theInfoScreensPageIsServed() throws Exception {
        server = AppServer.start(DATA, Files.createTempDirectory("server-state").toFile());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String url = shadowOf((WebView) info.findViewById(R.id.leader_web_view)).getLastLoadedUrl();
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** The texts of the popup that shows. */
    private static List<String> popupTexts() {
        List<String> texts = new ArrayList<>();
        // Gathers every TextView of the current popup in the order findViewsByClass returns them;
        // the tests read index 0 and 1. It fails if no popup is showing.
        for (android.view.View v : MyHelpers.findViewsByClass(PopupHelpers.currentPopup.window.getContentView(), TextView.class.getName())) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    @Test
    public void theDeletionLinkDeletesTheRankingAccountAndGivesTheRequestNumber() throws Exception {
        File state = Files.createTempDirectory("server-state").toFile();
        // a ranking user registered before (the stand-in's journal), user id 1
        Files.write(new File(state, "journal.txt").toPath(), "user\t\n".getBytes());
        server = AppServer.start(DATA, state);
        HelpActivity help = openHelp(false);
        WebView page = help.findViewById(R.id.leader_web_view);

        // no account yet: nothing to delete
        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "deletewr:"));
        assertEquals(help.getString(R.string.delete_err5_text), popupTexts().get(0));
        // Dismissed so that the next link's popup becomes the current one.
        PopupHelpers.dismissCurrent();

        // commit() writes synchronously, so the handler reads the new id and agreement at once.
        MyHelpers.getPreferences().edit().putString("rankingUserId", "1").putBoolean("rankingAgreement", true).commit();
        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "deletewr:"));
        PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.exec).performClick();
        // The second click presses exec on whichever popup is current after the first click.
        PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.exec).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        // The deletion answers asynchronously. The loop idles the main looper so posted callbacks
        // run, until the stored user id is removed or 10 seconds pass.
        while (MyHelpers.getPreferences().contains("rankingUserId") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(help.getString(R.string.delete_done_text), popupTexts().get(0));
        // The second text is the request label followed by the request number, "1" here.
        assertEquals(help.getString(R.string.delete_done_request) + "1", popupTexts().get(1));
        assertFalse(MyHelpers.getPreferences().contains("rankingAgreement"));
    }

    @Test
    public void aBackupLinkOpensTheBackupPopup() {
        HelpActivity help = openHelp(false);
        WebView page = help.findViewById(R.id.leader_web_view);

        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "backup:"));

        assertNotNull(PopupHelpers.currentPopup);
        // The btn_no button shows that the popup is the backup one; the help screen itself stays
        // open.
        assertNotNull(PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.btn_no));
        assertFalse(help.isFinishing());
    }

    @Test
    public void buyingAGalleryItemTakesItsCoinsOnceAndRecordsItAsOwned() throws Exception {
        server = AppServer.start(DATA, Files.createTempDirectory("server-state").toFile());
        GameUser user = GameUser.getInstance();
        List<MyListItem> stale = new ArrayList<>();
        // GameUser is a singleton shared across tests, so items with these keys left by an earlier
        // test are dropped before buying them again.
        for (MyListItem item : user.items) if ("cb_blue cb_red".contains("" + item.valueFor("k"))) stale.add(item);
        user.items.removeAll(stale);
        user.ownCoins = 100;

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // handleExchangeUrl is static, so the test first makes sure the gallery is the activity
        // registered as current.
        assertEquals(gallery, MyHelpers.currentActivity);

        // the gallery page's exchange link for its blue card back, here at a price of 30 coins
        GalleryActivity.handleExchangeUrl("t=cb&k=cb_blue&f=cb/cb_blue.png&th=cb/cb_blue_th.png&p=30&n=Blue", false, false);
        // the red one at 20 coins, exchanged before the blue one's download ends: each pays its own price
        GalleryActivity.handleExchangeUrl("t=cb&k=cb_red&f=cb/cb_red.png&th=cb/cb_red_th.png&p=20&n=Red", false, false);

        long deadline = System.currentTimeMillis() + 10000;
        // Both prices come off the 100 coins: 100 - 30 - 20 = 50. The loop idles the main looper
        // until that sum is reached or 10 seconds pass.
        while (user.ownCoins != 50 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra wait and idle let callbacks that come after the coin update finish before the
        // owned item and file are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(50, user.ownCoins);
        assertEquals(50, MyHelpers.getPreferences().getLong("app.ocoin", 0));
        MyListItem owned = user.findItemByKey("cb_blue");
        assertNotNull(owned);
        assertEquals("cb", owned.valueFor("t"));
        // The file named by the f value lands in the activity's file storage as cb_blue.png.
        assertTrue(gallery.getFileStreamPath("cb_blue.png").exists());
        assertTrue(MyHelpers.getPreferences().getString("di.all", "").contains("cb_blue"));
    }

    @Test
    public void theGalleryPageLearnsTheOwnedKeysWhenASetHasNoBackground() {
        Robolectric.buildActivity(DailyStampActivity.class).setup();
        MyListItem set = new MyListItem();
        // A set item with card face and card back keys but no background key.
        set.putAll(Map.of("t", "set", "k", "set_9", "cfk", "cf_9", "cbk", "cb_9"));
        GameUser.getInstance().items.add(set);
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        // run() is called directly, so the task completes on the test thread before the WebView is
        // inspected.
        new GalleryActivity.LoadDownloadedKeysTask(page).run();
        // Removed again so the shared GameUser keeps its earlier items.
        GameUser.getInstance().items.remove(set);
        String script = shadowOf(page).getLastLoadedUrl();
        // The task reports the keys as a javascript: URL loaded into the page, and the set's card
        // back key must be among them.
        assertTrue(script, script.startsWith("javascript:setDownloadedKeys(") && script.contains("cb_9"));
    }

    @Test
    public void aClearCallFromTheDartSideReturnsTheResultToThePlayScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterSudokuActivity.class);
        intent.putExtra("gameId", "200");
        intent.putExtra("dealId", "12");
        intent.putExtra("restoreGame", "false");
        FlutterSudokuActivity sudoku = Robolectric.buildActivity(FlutterSudokuActivity.class, intent).setup().get();
        FlutterEngine engine = new FlutterEngine(sudoku);
        // Registers the activity's channel handlers on an engine made by the test.
        sudoku.configureFlutterEngine(engine);

        // The call's argument must come back unchanged as the clearTime extra of the result.
        assertTrue(engine.getDartExecutor().dispatch("flutter_sudoku_nativeos", new MethodCall("toNativeOsClear", "83000"), null));

        ShadowActivity shadow = shadowOf(sudoku);
        assertTrue(sudoku.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("toNativeOsClear", shadow.getResultIntent().getStringExtra("result"));
        assertEquals("83000", shadow.getResultIntent().getStringExtra("clearTime"));
    }
}
