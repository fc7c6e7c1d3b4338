/*
 * Runs the ranking end to end through the app's own client code against AppServer. AppServer is
 * started from the stub data directory with a new temporary state directory for each test. Users
 * are registered through AWapiRequestDownloader and named through GameUser. The user id kept in
 * preferences decides whose score LeaderBoardActivity sends and whose best it reports. Answers
 * from the asynchronous callbacks reach the test thread through blocking queues of capacity one.
 */
package jp.co.ixvomex.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import stubs.server.AppServer;

/**
 * The ranking through the app's own client against the servers' stand-in (stubs.server.AppServer), reached at the
 * app's https address (the run resolves the hosts through jdk.net.hosts.file and trusts the stand-in's certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingStandInTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // A new state directory per test keeps the users and scores of other tests out of the
        // rankings. The data path is relative to the directory the test runs in.
        server = AppServer.start(new File("../stubs/server-data"), Files.createTempDirectory("server-state").toFile());
        // The tests read and write preferences through MyHelpers, so an activity is installed here
        // and cleared again in stopServer.
        MyHelpers.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        MyHelpers.currentActivity = null;
    }

    /** The first answer a callback gets, within 10 s. */
    private static <T> T take(BlockingQueue<T> answers) throws InterruptedException {
        // poll rather than take, so a callback that never fires gives null after 10 s and
        // assertNotNull fails instead of the test hanging.
        T answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    /**
     * Registers a ranking user with the profile screen's command, keeps the id as the screen does, and names the
     * user through GameUser's profile edit.
     */
    private String registerUser(String nickname) throws Exception {
        HashMap<String, String> config = new HashMap<>();
        config.put("BASE_URL", Constant.Ranking.getBaseUrl() + "rest/wapi/");
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "1");
        final BlockingQueue<HashMap<String, String>> registered = new ArrayBlockingQueue<>(1);
        // onError adds nothing, so a failed registration shows up as the timeout in take.
        new AWapiRequestDownloader(config).requestMap("ranking/@regist_user/", params, "", new AWapiOnRequestResultListener<HashMap<String, String>>() {
            @Override
            public void onResponse(int status, HashMap<String, String> response) {
                registered.add(response);
            }

            @Override
            public void onError(int status, int code) {
            }
        });
        HashMap<String, String> answer = take(registered);
        // ret 0 is checked as the success answer before the server's userId is kept under the same
        // preference keys the test later switches between users.
        assertEquals("0", answer.get("ret"));
        String userId = answer.get("userId");
        MyHelpers.getPreferences().edit().putString("rankingUserId", userId).putBoolean("rankingAgreement", true).commit();

        final BlockingQueue<String> named = new ArrayBlockingQueue<>(1);
        // The nickname is checked from the server's answer, so the name that later appears in the
        // rankings is the one the server returned.
        GameUser.getInstance().updateProfile(userId, nickname, "Japan", "1", false, new GameUser.OnResponseJson() {
            @Override
            public void onResponce(boolean success, JSONObject user) {
                named.add(success ? user.optString("nickname") : "failed");
            }
        });
        assertEquals(nickname, take(named));
        return userId;
    }

    private static Handler.Callback into(final BlockingQueue<Object> answers) {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message without obj still adds a value, so the test fails on its cast or
                // assertion rather than on a timeout.
                answers.add(msg.obj != null ? msg.obj : "no answer");
                return true;
            }
        };
    }

    @Test
    public void registeredScoresComeBackInTheRankingInScoreOrder() throws Exception {
        // One queue of capacity one is reused for every step; each take empties it before the next
        // request can fill it.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        String alice = registerUser("Alice");
        // Alice's 95 is the only entry on this key, so she ranks 1.
        LeaderBoardActivity.registerScoreWithKey("377", "12", "95", into(answers));
        HashMap<?, ?> registered = (HashMap<?, ?>) take(answers);
        assertEquals("0", registered.get("ret"));
        assertEquals("1", registered.get("ranking"));

        String bob = registerUser("Bob");
        // Bob's 80 ranks 1 out of a count of 2, so the lower score ranks ahead of Alice's 95.
        LeaderBoardActivity.registerScoreWithKey("377", "12", "80", into(answers));
        registered = (HashMap<?, ?>) take(answers);
        assertEquals("1", registered.get("ranking"));
        assertEquals("2", registered.get("count"));

        // Alice looks at the deal's board: fewest moves first, her own place as her best.
        MyHelpers.getPreferences().edit().putString("rankingUserId", alice).commit();
        LeaderBoardActivity.requestLeaderBoardByKey("377", "12", 5, into(answers));
        JSONObject board = (JSONObject) take(answers);
        JSONArray rankings = board.getJSONArray("rankings");
        // Both registered users are listed, Bob with 80 first and Alice second.
        assertEquals(2, rankings.length());
        JSONObject first = rankings.getJSONObject(0).getJSONObject("ranks");
        assertEquals(bob, first.getString("user_id"));
        assertEquals("Bob", first.getString("user_nickname"));
        assertEquals("80", first.getString("score"));
        assertEquals("Alice", rankings.getJSONObject(1).getJSONObject("ranks").getString("user_nickname"));
        JSONObject best = board.getJSONObject("myBest").getJSONObject("ranks");
        assertEquals("2", best.getString("ranking"));
        assertEquals("95", best.getString("score"));
    }
}
