/*
 * Checks the server calls made by OptionProfileActivity. Its plain HTTP ranking requests are
 * routed through a local HttpServer that is set as the JVM's HTTP proxy. The server records each
 * request's path and form fields in a queue, and answers with the body registered for a matching
 * path suffix, or {} when none matches. Each test registers its answers, builds the screen,
 * switches GameOptions to the debug ranking address and calls a click handler. It then checks the
 * recorded request and turns the main looper until the screen has handled the answer.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The ranking profile screen talks to the ranking server through the server client. A local
 * server stands in for it as the HTTP proxy of the (plain HTTP) debug ranking address.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionProfileActivityTest {

    private HttpServer server;
    /** Each request as "path|form fields" (fields from the query and the body). */
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(10);
    /**
     * Keys are path suffixes, put in by the test before the request and read on the server's
     * thread.
     */
    private final HashMap<String, String> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            }
            // Query and body are joined with & so form() parses both as one field list; when the
            // body is empty, split drops the trailing empty piece.
            String fields = (query != null ? query + "&" : "") + body.toString("UTF-8");
            requests.add(new String[] { path, fields });
            String text = "{}";
            // Every key is checked and a later match overwrites an earlier one, so when two keys
            // both match, HashMap order decides the answer.
            for (String key : answers.keySet()) {
                if (path.endsWith(key)) text = answers.get(key);
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // These properties apply to plain HTTP only. As a proxy the server gets absolute request
        // URIs, yet getPath still gives just the path that the tests assert on.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() throws InterruptedException {
        // The screen's follow-up requests answer on their own threads: let them end inside this test.
        idleUntil(() -> false);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // debugRanking is static and would otherwise carry over into later tests.
        GameOptions.debugRanking = false;
        server.stop(0);
    }

    private static HashMap<String, String> form(String fields) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces without '=' or with an empty name are skipped. Names and values are
            // URL-decoded as UTF-8, so '+' becomes a space.
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** The debug ranking address (plain HTTP); set once a screen exists, as GameOptions reads the preferences. */
    private static void useDebugRanking() {
        GameOptions.debugRanking = true;
    }

    /** Runs the main looper until the condition holds (the client answers on its own threads). */
    private static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once.
        // After at most 200 rounds the last check gives the result to the caller's assertTrue.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void agreeingRegistersTheUserAndKeepsTheServersId() throws Exception {
        answers.put("ranking/@regist_user/", "ret=0&userId=77");
        OptionProfileActivity profile = Robolectric.buildActivity(OptionProfileActivity.class).setup().get();
        useDebugRanking();

        profile.onClickAgree(null);

        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        // Registration goes to the rest/wapi/ path and sends app_id 1 as a form field.
        assertEquals("/rest/wapi/ranking/@regist_user/", request[0]);
        assertEquals("1", form(request[1]).get("app_id"));
        // The stored id 77 comes from the answer ret=0&userId=77. It is only written once the
        // client's callback has run on the main looper, hence the wait.
        assertTrue(idleUntil(() -> "77".equals(MyHelpers.getPreferences().getString("rankingUserId", null))));
    }

    @Test
    public void savingTheProfileSendsNameCountryAndGender() throws Exception {
        answers.put("/profile_edit/", "{\"user\":{\"User\":{\"nickname\":\"Alice\",\"country_name\":\"Japan\",\"gender\":\"2\",\"image_url\":\"/common/img/common/user_female.png\"}}}");
        OptionProfileActivity profile = Robolectric.buildActivity(OptionProfileActivity.class).setup().get();
        useDebugRanking();
        // Agreement and user id are set directly, so the save uses id 42, which then appears in
        // the request path.
        MyHelpers.getPreferences().edit().putBoolean("rankingAgreement", true).putString("rankingUserId", "42").commit();

        ((EditText) profile.findViewById(R.id.profile_name_input)).setText("Alice");
        profile.country = "Japan";
        // sexIndex 1 is sent as gender 2, as asserted below.
        profile.sexIndex = 1;
        profile.onClickComplete(null);

        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        // The profile edit path carries the language segment en and the stored user id 42.
        assertEquals("/ranking/en/42/profile_edit/", request[0]);
        HashMap<String, String> fields = form(request[1]);
        assertEquals("Alice", fields.get("nickname"));
        assertEquals("Japan", fields.get("country"));
        // The server's gender is 1-based.
        assertEquals("2", fields.get("gender"));
        // The screen finishes only after the server's answer has been handled on the main looper.
        assertTrue(idleUntil(profile::isFinishing));
    }
}
