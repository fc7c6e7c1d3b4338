/*
 * Sends a GET to a URL that UrlBuilder derives from a UrlSource and reports whether it came back
 * with status 200. The body is ignored, so only reaching the server counts.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

import com.elvovia.ad.session.UrlBuilder;
import com.elvovia.ad.session.http.HttpClient;
import com.elvovia.ad.session.http.HttpResponse;
import com.elvovia.ad.session.request.UrlSource;
import com.elvovia.ad.session.util.HttpResult;

public final class FetchUrlTask extends Task {
    @NonNull
    public final UrlSource urlSource;
    @NonNull
    public final UrlBuilder urlBuilder;
    @NonNull
    public final HttpClient httpClient;

    public FetchUrlTask(@NonNull UrlSource urlSource, @NonNull UrlBuilder urlBuilder, @NonNull HttpClient httpClient) {
        // Type 1 is this task's priority input to h_2.j in TaskWorker.
        super(1);
        this.urlSource = urlSource;
        this.urlBuilder = urlBuilder;
        this.httpClient = httpClient;
    }

    @Override
    public final boolean execute() throws Exception {
        String url = urlBuilder.buildUrl(urlSource);
        HttpResult result =
                httpClient.request(url, "GET", null, null);

        // A failed request and a non-200 status both return false, so the worker retries it.
        if (!result.success) {
            return false;
        }
        if (((HttpResponse) result.value).statusCode != 200) {
            return false;
        }
        return true;
    }
}
