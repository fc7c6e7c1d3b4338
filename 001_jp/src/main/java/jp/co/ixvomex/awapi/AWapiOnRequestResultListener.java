package jp.co.ixvomex.awapi;

/**
 * Result of one AWapiRequestDownloader call. Both methods are called on the downloader's
 * background thread, never on the UI thread.
 */
public interface AWapiOnRequestResultListener<T> {
    /**
     * The server answered and its body could be read as T. status is the HTTP status, which
     * callers still check (a non-200 answer with a readable body also arrives here).
     */
    void onResponse(int status, T response);

    /**
     * The request failed. status is the HTTP status, or 0 when no answer came; code is one of the
     * AWapiRequestDownloader.ERROR_* values.
     */
    void onError(int status, int code);
}
