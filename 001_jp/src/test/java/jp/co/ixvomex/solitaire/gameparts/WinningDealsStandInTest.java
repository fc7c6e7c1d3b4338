package jp.co.ixvomex.solitaire.gameparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.solitaire.manager.SendGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import stubs.server.AppServer;

/**
 * Winning deals through the app's own client against the servers' stand-in (stubs.server.AppServer), reached at the
 * app's https address (the run resolves the hosts through jdk.net.hosts.file and trusts the stand-in's certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class WinningDealsStandInTest {

    private static final File DATA = new File("../stubs/server-data");
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(DATA, Files.createTempDirectory("server-state").toFile());
        MyHelpers.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        MyHelpers.currentActivity = null;
    }

    /** Collects what a fetch answers: the deal, or "error <code>". */
    private static class Fetch implements AWapiOnRequestResultListener<HashMap<String, String>> {
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

        @Override
        public void onResponse(int status, HashMap<String, String> deal) {
            answers.add(deal);
        }

        @Override
        public void onError(int status, int code) {
            answers.add("error " + code);
        }

        Object take() throws InterruptedException {
            Object answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull(answer);
            return answer;
        }
    }

    /** The deal with that id, asked again while the upload (whose answer the app doesn't wait for) is on its way. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> awaitDeal(String gameId, int dealId) throws InterruptedException {
        Object answer = null;
        for (int i = 0; i < 50; i++) {
            Fetch fetch = new Fetch();
            WinningDealsManager.fetchWinningDealById(gameId, dealId, fetch);
            answer = fetch.take();
            if (answer instanceof HashMap) {
                return (HashMap<String, String>) answer;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no deal " + gameId + "/" + dealId + ": " + answer);
    }

    /** The deal codes that the data folder holds for the game. */
    private static ArrayList<String> folderDeals(String gameId) throws Exception {
        ArrayList<String> codes = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, "winning/" + gameId + ".txt").toPath())) {
            if (line.startsWith("N")) {
                codes.add(line.split("\\s+")[0]);
            }
        }
        return codes;
    }

    @Test
    public void aClearedDealSentWithItsPlayComesBackAsAWinningDeal() throws Exception {
        String code = "N0102030405060708090A0B0C0D";
        String play = "0:1>1:0*1;0:2>1:0*1";
        SendGame.send("2", code, play, 2);

        HashMap<String, String> deal = awaitDeal("2", 1);
        assertEquals("1", deal.get("dealId"));
        assertEquals(code, deal.get("cards"));
        assertEquals(play, deal.get("playData"));
        assertEquals("2", deal.get("gameId"));
    }

    @Test
    public void aWonPlayOfADealComesAfterTheDealsOfTheFolder() throws Exception {
        ArrayList<String> codes = folderDeals("0");
        Fetch first = new Fetch();
        WinningDealsManager.fetchWinningDeal("0", 0, first);
        assertEquals(codes.get(0), ((HashMap<?, ?>) first.take()).get("cards"));

        String code = "N1D1C1B1A191817161514131211";
        WinningDealsManager.sendUserGameData("0", code, Boolean.TRUE);
        HashMap<String, String> deal = awaitDeal("0", codes.size() + 1);
        assertEquals(code, deal.get("cards"));

        // The daily challenge asks by an index that may pass the deals there are: it counts round them again.
        Fetch daily = new Fetch();
        WinningDealsManager.fetchWinningDeal("0", (codes.size() + 1) * 10000, daily);
        assertEquals("1", ((HashMap<?, ?>) daily.take()).get("dealId"));
    }
}
