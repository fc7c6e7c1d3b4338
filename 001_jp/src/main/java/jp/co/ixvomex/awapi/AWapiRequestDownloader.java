package jp.co.ixvomex.awapi;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the app's servers. Every call returns at once; the request runs on a background
 * thread and the listener is called there.
 *
 * A command (requestMap, uploadFile) is a path appended to the BASE_URL of the config map; a full
 * "http..." URL is used as it is. Basic auth is sent when a user is set on the downloader, or else
 * in AWapiConfig.
 */
public class AWapiRequestDownloader {
    /** No answer (connection, timeout or file error). */
    public static final int ERROR_NETWORK = -1;
    /** An answer came but its body could not be read as expected. */
    public static final int ERROR_PARSE = -2;
    /** The server answered with a status outside 2xx and no readable body. */
    public static final int ERROR_HTTP = -3;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public String authUser;
    public String authPassword;
    /** Sent as the X-App-Key and X-App-Secret headers while set. */
    public String appKey;
    public String appSecret;
    private String baseUrl = "";

    public AWapiRequestDownloader() {
    }

    /**
     * config keys: BASE_URL (prefix of commands), BASIC_AUTH_USER, BASIC_AUTH_PASSWD. Any may be
     * missing; an empty map gives the same as the plain constructor.
     */
    public AWapiRequestDownloader(HashMap<String, String> config) {
        if (config != null) {
            if (config.get("BASE_URL") != null) baseUrl = config.get("BASE_URL");
            authUser = config.get("BASIC_AUTH_USER");
            authPassword = config.get("BASIC_AUTH_PASSWD");
        }
    }

    /**
     * Answers the body parsed as a JSON object. Without params this is a GET, with params a form
     * POST.
     */
    public void requestJson(final String url, final HashMap<String, String> params,
                            final AWapiOnRequestResultListener<JSONObject> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Answer answer = send(resolve(url), params, null, params != null && !params.isEmpty());
                if (answer.body == null) {
                    listener.onError(answer.status, ERROR_NETWORK);
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(answer.text());
                } catch (JSONException e) {
                    listener.onError(answer.status, answer.ok() ? ERROR_PARSE : ERROR_HTTP);
                    return;
                }
                listener.onResponse(answer.status, json);
            }
        });
    }

    /**
     * Posts params as a form and answers a flat map: the members of a JSON object (values as
     * text), or the pairs of a form answer ("ret=0&userId=12", or one pair a line).
     */
    public void requestMap(final String cmd, final HashMap<String, String> params, final String cacheKey,
                           final AWapiOnRequestResultListener<HashMap<String, String>> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Answer answer = send(resolve(cmd), params, null, true);
                if (answer.body == null) {
                    listener.onError(answer.status, ERROR_NETWORK);
                    return;
                }
                HashMap<String, String> map = parseMap(answer.text());
                if (map == null) {
                    listener.onError(answer.status, answer.ok() ? ERROR_PARSE : ERROR_HTTP);
                    return;
                }
                listener.onResponse(answer.status, map);
            }
        });
    }

    /**
     * GETs url into the file at path (replacing it) and answers that path. headers are added to
     * the request.
     */
    public void download(final String url, final HashMap<String, String> headers, final String path,
                         final AWapiOnRequestResultListener<String> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                HttpURLConnection connection = null;
                try {
                    connection = open(resolve(url), headers);
                    status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        listener.onError(status, ERROR_HTTP);
                        return;
                    }
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(path);
                    try {
                        copy(input, output);
                    } finally {
                        output.close();
                        input.close();
                    }
                } catch (IOException e) {
                    new File(path).delete();
                    listener.onError(status, ERROR_NETWORK);
                    return;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                listener.onResponse(status, path);
            }
        });
    }

    /**
     * Posts params as multipart/form-data. A value "file://<path>" is sent as the content of that
     * file. Answers true when the server took it: a 2xx answer whose "ret", if present, is "0".
     */
    public void uploadFile(final String cmd, final HashMap<String, String> params, final String cacheKey,
                           final AWapiOnRequestResultListener<Boolean> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Answer answer = send(resolve(cmd), params, "----AWapiBoundary" + System.currentTimeMillis(), true);
                if (answer.body == null) {
                    listener.onError(answer.status, ERROR_NETWORK);
                    return;
                }
                HashMap<String, String> map = parseMap(answer.text());
                String ret = map != null ? map.get("ret") : null;
                listener.onResponse(answer.status, Boolean.valueOf(answer.ok() && (ret == null || "0".equals(ret))));
            }
        });
    }

    private String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return baseUrl + url;
    }

    private HttpURLConnection open(String url, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(AWapiConfig.connectTimeoutMillis);
        connection.setReadTimeout(AWapiConfig.readTimeoutMillis);
        String user = authUser;
        String password = authPassword;
        if (user == null) {
            user = AWapiConfig.authUser;
            password = AWapiConfig.authPassword;
        }
        if (user != null) {
            String token = user + ":" + (password != null ? password : "");
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(token.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        if (appKey != null) connection.setRequestProperty("X-App-Key", appKey);
        if (appSecret != null) connection.setRequestProperty("X-App-Secret", appSecret);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    /**
     * One request. post false sends params in the query string. A non-null boundary sends a
     * multipart body. The answer's body is null when nothing could be read.
     */
    private Answer send(String url, HashMap<String, String> params, String boundary, boolean post) {
        Answer answer = new Answer();
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) all.putAll(params);
        if (AWapiConfig.sessionId != null) all.put("session_id", AWapiConfig.sessionId);
        if (AWapiConfig.sessionToken != null) all.put("session_token", AWapiConfig.sessionToken);
        if (AWapiConfig.userId != null) all.put("user_id", AWapiConfig.userId);
        if (AWapiConfig.userToken != null) all.put("user_token", AWapiConfig.userToken);
        HttpURLConnection connection = null;
        try {
            if (!post && !all.isEmpty()) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + encodeForm(all);
            }
            connection = open(url, null);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream output;
                if (boundary != null) {
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    output = connection.getOutputStream();
                    writeMultipart(output, all, boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    output = connection.getOutputStream();
                    output.write(encodeForm(all).getBytes("UTF-8"));
                }
                output.close();
            }
            answer.status = connection.getResponseCode();
            InputStream input = answer.ok() ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (input != null) {
                copy(input, body);
                input.close();
            }
            answer.body = body.toByteArray();
        } catch (IOException e) {
            answer.body = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return answer;
    }

    private static String encodeForm(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream output, HashMap<String, String> params, String boundary)
            throws IOException {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() != null ? entry.getValue() : "";
            output.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (value.startsWith("file://")) {
                File file = new File(value.substring("file://".length()));
                output.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream input = new FileInputStream(file);
                try {
                    copy(input, output);
                } finally {
                    input.close();
                }
            } else {
                output.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + value)
                        .getBytes("UTF-8"));
            }
            output.write("\r\n".getBytes("UTF-8"));
        }
        output.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * A JSON object becomes its members as text; anything else is read as "k=v" pairs split on
     * '&' or line breaks. Null when neither gives a pair.
     */
    static HashMap<String, String> parseMap(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    map.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
                }
                return map;
            } catch (JSONException e) {
                return null;
            }
        }
        try {
            for (String pair : trimmed.split("[&\r\n]+")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        return map.isEmpty() ? null : map;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
    }

    private static class Answer {
        int status;
        byte[] body;

        boolean ok() {
            return status >= 200 && status < 300;
        }

        String text() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String(body);
            }
        }
    }
}
