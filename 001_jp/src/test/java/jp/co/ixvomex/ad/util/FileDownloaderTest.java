/*
 * Checks that FileDownloader fetches a chunked, gzip-encoded response from a local HttpServer and
 * hands back the decoded text. The result arrives through reflection: the test sets callbackTarget
 * and callbackAction, starts the download, then waits on Receiver's queue. The handler sends gzip
 * only when Accept-Encoding is exactly "gzip", so the expected text also shows that header was
 * sent.
 */
package jp.co.ixvomex.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileDownloader as Adprofit.loadRemoteConfig uses it: results come back through reflected callbacks. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private HttpServer server;
    private String base;

    public static class Receiver {
        /**
         * Capacity 1, so a second callback would make add throw.
         */
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);

        /**
         * Public because getMethod finds only public methods, which the reflective call requires.
         */
        public void onFinishDownload(String result, Object contents) {
            results.add("done " + result + " " + contents);
        }

        String take() throws InterruptedException {
            // Returns null after 10 s, so a missing callback fails the assert instead of hanging.
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/app.tsv", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("#--app-params\tadmob\t60\n".getBytes(StandardCharsets.UTF_8));
            }
            boolean wantsGzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            byte[] body = wantsGzip ? zipped.toByteArray() : "plain".getBytes(StandardCharsets.UTF_8);
            if (wantsGzip) exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // A length of 0 makes HttpServer use chunked encoding, so no Content-Length is sent.
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void chunkedGzipConfigArrivesAsText() throws Exception {
        Receiver receiver = new Receiver();
        FileDownloader downloader = new FileDownloader();
        downloader.callbackTarget = receiver;
        downloader.callbackAction = Receiver.class.getMethod("onFinishDownload", String.class, Object.class);

        downloader.startDownloadWithUrl(base + "/ad/app.tsv", "ctx");

        // The callback concatenates "done ", the decoded body, a space and the context, here
        // "ctx".
        assertEquals("done #--app-params\tadmob\t60\n ctx", receiver.take());
        assertNull(downloader.contentLength);
    }
}
