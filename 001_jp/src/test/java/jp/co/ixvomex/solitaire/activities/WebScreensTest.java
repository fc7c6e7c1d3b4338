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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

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
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/** The web screens' jobs: a help page's app links, buying a gallery item, the sudoku screen's answer to the play screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        PopupHelpers.currentPopup = null;
        PopupHelpers.currentOverlay = null;
    }

    /** The id of the game a demo link names, found as HelpActivity looks it up: the first known game of that name. */
    private static String gameNamed(String[] names, String name) {
        for (int j = 0; j < names.length; j++) {
            if (names[j].equals(name) && GameOptions.isKnownGame("" + j)) return "" + j;
        }
        return null;
    }

    private static HelpActivity openHelp(boolean fromPlay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        if (fromPlay) intent.putExtra("fromPlay", true);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    @Test
    public void aDemoLinkOnAHelpPageStartsTheDemoOfThatGame() {
        HelpActivity help = openHelp(false);
        WebView page = help.findViewById(R.id.leader_web_view);
        String[] names = help.getResources().getStringArray(R.array.game_links);
        String name = names[Integer.parseInt(GameOptions.getInstance().currentGameId)];
        String gameId = gameNamed(names, name);

        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "app://playdemo?game=" + name));

        Intent next = shadowOf(help).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaySolitaireActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("demoPlay", false));
        assertEquals(gameId, next.getStringExtra("gameId"));
        assertEquals(gameId, GameOptions.getInstance().currentGameId);
        assertTrue(help.isFinishing());
    }

    @Test
    public void aDemoLinkOfTheGameInPlayGoesBackToThePlayScreen() {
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
    public void aBackupLinkOpensTheBackupPopup() {
        HelpActivity help = openHelp(false);
        WebView page = help.findViewById(R.id.leader_web_view);

        assertTrue(help.webClient.shouldOverrideUrlLoading(page, "backup:"));

        assertNotNull(PopupHelpers.currentPopup);
        assertNotNull(PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.btn_no));
        assertFalse(help.isFinishing());
    }

    /** Serves every path with a few bytes; https requests to the gallery host are sent here. */
    private void startItemServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = {(byte) 0x89, 'P', 'N', 'G'};
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("web16.itemPort", String.valueOf(server.getAddress().getPort()));
        ItemRoute.install();
    }

    /** Routes https URLs to the local item server (the port is read per request, so one factory serves all tests). */
    static final class ItemRoute {
        private static boolean installed;

        static synchronized void install() {
            if (installed) return;
            try {
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        int port = Integer.parseInt(System.getProperty("web16.itemPort"));
                        return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
                // set by an earlier sandbox of this test class: it reads the same property
            }
            installed = true;
        }
    }

    @Test
    public void buyingAGalleryItemTakesItsCoinsOnceAndRecordsItAsOwned() throws Exception {
        startItemServer();
        GameUser user = GameUser.getInstance();
        List<MyListItem> stale = new ArrayList<>();
        for (MyListItem item : user.items) if ("web16_cb".equals(item.valueFor("k"))) stale.add(item);
        user.items.removeAll(stale);
        user.ownCoins = 100;

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(gallery, MyHelpers.currentActivity);

        // the page's exchange link for a card back priced 30
        GalleryActivity.handleExchangeUrl("k=web16_cb&t=cb&p=30&n=Blue%20back&th=cb/web16_cb_th.png&f=cb/web16_cb.png", false, false);

        long deadline = System.currentTimeMillis() + 10000;
        while (user.ownCoins == 100 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(70, user.ownCoins);
        assertEquals(70, MyHelpers.getPreferences().getLong("app.ocoin", 0));
        MyListItem owned = user.findItemByKey("web16_cb");
        assertNotNull(owned);
        assertEquals("cb", owned.valueFor("t"));
        assertTrue(gallery.getFileStreamPath("web16_cb.png").exists());
        assertTrue(MyHelpers.getPreferences().getString("di.all", "").contains("web16_cb"));
    }

    @Test
    public void aClearCallFromTheDartSideReturnsTheResultToThePlayScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterSudokuActivity.class);
        intent.putExtra("gameId", "200");
        intent.putExtra("dealId", "12");
        intent.putExtra("restoreGame", "false");
        FlutterSudokuActivity sudoku = Robolectric.buildActivity(FlutterSudokuActivity.class, intent).setup().get();
        FlutterEngine engine = new FlutterEngine(sudoku);
        sudoku.configureFlutterEngine(engine);

        assertTrue(engine.getDartExecutor().dispatch("flutter_sudoku_nativeos", new MethodCall("toNativeOsClear", "83000"), null));

        ShadowActivity shadow = shadowOf(sudoku);
        assertTrue(sudoku.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("toNativeOsClear", shadow.getResultIntent().getStringExtra("result"));
        assertEquals("83000", shadow.getResultIntent().getStringExtra("clearTime"));
    }
}
