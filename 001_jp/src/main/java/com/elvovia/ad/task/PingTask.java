/*
 * Sends a GET with no body to a fixed URL and treats only a completed request with status 200 as
 * success. Anything else returns false, so TaskWorker retries it with backoff up to three times.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

import com.elvovia.ad.session.http.HttpClient;
import com.elvovia.ad.session.http.HttpResponse;
import com.elvovia.ad.session.util.HttpResult;

public final class PingTask extends Task {
    @NonNull
    public final String pingUrl;
    @NonNull
    public final HttpClient httpClient;

    public PingTask(@NonNull String pingUrl, @NonNull HttpClient httpClient) {
        // Type 2 is this task's priority input to h_2.j.
        super(2);
        this.pingUrl = pingUrl;
        this.httpClient = httpClient;
    }

    @Override
    public final boolean execute() throws Exception {
        HttpResult result =
                httpClient.request(pingUrl, "GET", null, null);

        if (!result.success) {
            return false;
        }
        if (((HttpResponse) result.value).statusCode != 200) {
            return false;
        }
        return true;
    }
}
