/*
 * Downloads a JavaScript library by URL and stores its text in the shared AdRecordProvider under a
 * key derived from the URL. It then hands the script to a ScriptLoadRunnable on the provider's
 * looper thread. The store's lock guards the script map, so concurrent downloads of one URL store
 * and post it once. A failed request, a null body or a missing looper returns false, which lets
 * TaskWorker retry.
 */
package com.elvovia.ad.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elvovia.ad.Logger;
import com.elvovia.ad.session.UrlHasher;
import com.elvovia.ad.session.http.HttpClient;
import com.elvovia.ad.session.http.HttpResponse;
import com.elvovia.ad.session.omid.AdRecordProvider;
import com.elvovia.ad.session.omid.ScriptLoadRunnable;
import com.elvovia.ad.session.util.HttpResult;

/**
 * This task should be run on a networking thread (not on the main thread).
 */
public final class OmidJsDownloadTask extends Task {
    @NonNull
    public final String scriptUrl;
    @NonNull
    public final HttpClient httpClient;
    @NonNull
    public final AdRecordProvider scriptStore;
    @NonNull
    public final Logger logger;

    public OmidJsDownloadTask(@NonNull String scriptUrl,
                       @NonNull HttpClient httpClient,
                       @NonNull AdRecordProvider scriptStore,
                       @NonNull Logger logger) {
        super(4);
        this.scriptUrl = scriptUrl;
        this.httpClient = httpClient;
        this.scriptStore = scriptStore;
        this.logger = logger;
    }

    @Override
    public final boolean execute() throws Exception {
        // doesn't have to set up HTTP headers
        HttpResult result = httpClient.request(scriptUrl, "GET", null, null);

        if (!result.success) {
            return false;
        }
        String payloadString = ((HttpResponse) result.value).bodyString();
        // A null body is logged and returns false, so the worker retries the download.
        if (payloadString == null) {
            Logger.log(String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                    "OMID_JS_LIB_DOWNLOAD_FAILED", "null", Log.getStackTraceString(null), "null"));
            return false;
        }
        // The key uses a hash of the URL, so every download of the same URL maps to the same
        // entry.
        String storeKey = com.firebase.ui.auth.h_2.d("omidjs-").append(UrlHasher.hash(scriptUrl)).toString();

        // The time is read once and used both as lastUpdateTime and in the runnable, so the two
        // agree.
        long currentTimeMillis = System.currentTimeMillis();
        Looper looper = scriptStore.looperProvider.getLooper();
        if (looper == null) {
            return false;
        }
        synchronized (scriptStore.lock) {
            // A script already stored under this key counts as success, and no second load is
            // posted.
            if (scriptStore.scripts.containsKey(storeKey)) {
                return true;
            }
            scriptStore.scripts.put(storeKey, payloadString);
            scriptStore.lastUpdateTime = currentTimeMillis;
        }
        Handler handler = looper != null ? new Handler(looper) : null;
        handler.post(new ScriptLoadRunnable(scriptStore, storeKey, payloadString, currentTimeMillis));

        return true;
    }
}
