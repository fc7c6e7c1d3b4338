/*
 * Checks AWapiRequestDownloader against a JDK HttpServer bound to a loopback port that is picked
 * when the server starts. Each test registers answers per path with answer(), calls the client,
 * and reads its single callback through Result. Result turns that callback into one string: "ok
 * status value" or "error status code". The failure tests stop the server partway through, so a
 * later request to the same base finds nothing listening and must report a network error.
 */
package jp.co.ixvomex.awapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AWapiRequestDownloaderTest {

    private HttpServer server;
    private String base;

    /** Collects the one answer of a request: "ok <status> <value>" or "error <status> <code>". */
    private static class Result<T> implements AWapiOnRequestResultListener<T> {
        /**
         * Capacity one: a second callback for the same request makes add throw
         * IllegalStateException on the thread that called back.
         */
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);

        @Override
        public void onResponse(int status, T res) {
            answers.add("ok " + status + " " + res);
        }

        @Override
        public void onError(int status, int code) {
            answers.add("error " + status + " " + code);
        }

        String take() throws InterruptedException {
            // Gives null after 10 seconds without an answer, so assertEquals fails on a null value
            // instead of blocking the run.
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }

    private void answer(String path, int status, String body) {
        server.createContext(path, exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Copies the request's Authorization header into the body wherever the template holds
            // $AUTH. String.valueOf turns an absent header into the text null, so a request
            // without the header still gets an answer.
            String text = body.replace("$AUTH", String.valueOf(auth));
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the length, so the answer carries a fixed
            // Content-Length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private AWapiRequestDownloader client() {
        HashMap<String, String> config = new HashMap<>();
        // requestMap paths are resolved against this rest/wapi/ base, while requestJson and
        // download take full URLs built from base.
        config.put("BASE_URL", base + "rest/wapi/");
        config.put("BASIC_AUTH_USER", "user");
        config.put("BASIC_AUTH_PASSWD", "pass");
        return new AWapiRequestDownloader(config);
    }

    @Test
    public void requestJsonSendsBasicAuthAndAnswersTheParsedObject() throws Exception {
        answer("/app_data.json", 200, "{\"auth\":\"$AUTH\",\"ad\":{\"interstitialAdSec\":30}}");
        Result<JSONObject> result = new Result<>();

        client().requestJson(base + "app_data.json", new HashMap<>(), result);

        // $AUTH in the answer was replaced by the header the client sent, so one assertion checks
        // both the Basic credentials from the config and the JSON parsing.
        assertEquals("ok 200 {\"auth\":\"Basic dXNlcjpwYXNz\",\"ad\":{\"interstitialAdSec\":30}}", result.take());
    }

    @Test
    public void requestMapPostsToTheBaseUrlAndReadsAFormAnswer() throws Exception {
        answer("/rest/wapi/ranking/@requestdelete/", 200, "ret=0&requestNo=A%2012");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "42");

        Result<HashMap<String, String>> result = new Result<>();
        client().requestMap("ranking/@requestdelete/", params, "", result);

        // The form answer is URL-decoded: requestNo=A%2012 comes back as the value A 12.
        assertEquals("ok 200 {ret=0, requestNo=A 12}", result.take());
    }

    @Test
    public void failuresReachOnErrorWithTheirCause() throws Exception {
        answer("/missing.json", 404, "<html>not found</html>");
        answer("/broken.json", 200, "not json");

        Result<JSONObject> missing = new Result<>();
        // A null parameter map is accepted as well as an empty one.
        client().requestJson(base + "missing.json", null, missing);
        // A 404 reports its real status with ERROR_HTTP, not ERROR_PARSE, even though its HTML
        // body is not JSON.
        assertEquals("error 404 " + AWapiRequestDownloader.ERROR_HTTP, missing.take());

        Result<JSONObject> broken = new Result<>();
        client().requestJson(base + "broken.json", null, broken);
        // A 200 whose body does not parse reports status 200 with ERROR_PARSE.
        assertEquals("error 200 " + AWapiRequestDownloader.ERROR_PARSE, broken.take());

        // With the server stopped the connection is refused, and status 0 marks that no HTTP
        // status was read.
        server.stop(0);
        Result<JSONObject> refused = new Result<>();
        client().requestJson(base + "missing.json", null, refused);
        assertEquals("error 0 " + AWapiRequestDownloader.ERROR_NETWORK, refused.take());
    }

    @Test
    public void downloadWritesTheFileAndRemovesItWhenTheAnswerBreaksOff() throws Exception {
        answer("/gallery/thumb.png", 200, "PNGDATA");
        // createTempFile already creates the file, so the download writes over an existing path.
        File target = File.createTempFile("thumb", ".png$");

        Result<String> done = new Result<>();
        client().download(base + "gallery/thumb.png", new HashMap<>(), target.getPath(), done);
        assertEquals("ok 200 " + target.getPath(), done.take());
        assertEquals("PNGDATA", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        Result<String> missing = new Result<>();
        client().download(base + "gallery/none.png", null, target.getPath(), missing);
        assertEquals("error 404 " + AWapiRequestDownloader.ERROR_HTTP, missing.take());
        server.stop(0);
        Result<String> refused = new Result<>();
        client().download(base + "gallery/thumb.png", null, target.getPath(), refused);
        assertEquals("error 0 " + AWapiRequestDownloader.ERROR_NETWORK, refused.take());
        // After the two failed downloads the target path is gone, including the content the first
        // download wrote there.
        assertFalse(target.exists());
    }
}
