/*
 * Reports an SDK error to the server. execute reads the failing request's context and turns the
 * error, its cause chain, the slot and any ad definition into query parameters. It then POSTs the
 * error's description to a URL built from the endpoint host. A transport failure or a non-200
 * status returns false, so TaskWorker reschedules the report with backoff; a thrown exception ends
 * it.
 */
package com.elvovia.ad.task;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.elvovia.ad.Logger;
import com.elvovia.ad.session.ErrorCode;
import com.elvovia.ad.session.SdkError;
import com.elvovia.ad.session.UrlBuilder;
import com.elvovia.ad.session.ad.AdDefinition;
import com.elvovia.ad.session.config.Endpoint;
import com.elvovia.ad.session.http.HttpClient;
import com.elvovia.ad.session.http.HttpResponse;
import com.elvovia.ad.session.request.RequestContext;
import com.elvovia.ad.f0.session.AdSlot;
import com.elvovia.ad.session.util.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;

public final class ErrorReportTask extends Task {
    @NonNull
    public final RequestContext reqCtx;
    @NonNull
    public final UrlBuilder urlBuilder;
    @NonNull
    public final HttpClient httpClient;
    @NonNull
    public final Logger logger;

    public ErrorReportTask(
            @NonNull RequestContext reqCtx,
            @NonNull UrlBuilder urlBuilder,
            @NonNull HttpClient httpClient,
            @NonNull Logger logger) {
        // Type 6 is the value TaskWorker passes to h_2.j when it picks among due entries, and the
        // smaller mapped value wins.
        super(6);
        this.reqCtx = reqCtx;
        this.urlBuilder = urlBuilder;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public final boolean execute() throws Exception {
        AdDefinition adDefinition = reqCtx.adDefinition;
        Long timestamp = reqCtx.timestamp;
        HashMap<String, String> params = new HashMap<>();
        // Common parameters go in first, so if one shares a key with a report-specific key below,
        // the later put overwrites it.
        urlBuilder.putCommonParams(params);
        AdSlot slot = reqCtx.slot;
        params.put("ld", slot.loaderId);
        params.put("sl", slot.slotId);
        params.put("af", Integer.toString(slot.format.value));
        if (slot.interstitial) {
            params.put("isnt", "1");
        }
        params.put("ss", reqCtx.sessionState.isActive() ? "1" : "0");
        ErrorCode errorCode = reqCtx.code.errorCode;
        params.put("c", com.firebase.ui.auth.h_2.d("").append(reqCtx.code.category().value).toString());
        params.put("dc", "" + errorCode.code);
        // 原因となったエラーのコードをカンマ区切りで付与する
        SdkError error = reqCtx.code;
        ArrayList<Integer> causes = new ArrayList<>();
        // Starts at the first cause and follows the chain to its end, so the nearest cause comes
        // first. The error's own code is sent separately as dc.
        for (SdkError cause = error.cause; cause != null; cause = cause.cause) {
            causes.add(Integer.valueOf(cause.errorCode.code));
        }
        // Example: an error with code 5 whose causes carry 7 and then 9 yields dc=5 and cause=7,9.
        // With no causes the key is left out.
        if (!causes.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(causes.get(0));
            for (int i = 1; i < causes.size(); i++) {
                buffer.append(",");
                buffer.append(causes.get(i));
            }
            params.put("cause", buffer.toString());
        }
        // Without an ad definition the five ad keys are omitted, and the report carries only slot
        // and error data.
        if (adDefinition != null) {
            params.put("t", adDefinition.token);
            params.put("at", "" + adDefinition.adType);
            params.put("a", "" + adDefinition.ids.adId);
            params.put("av", "" + adDefinition.ids.version);
            params.put("cr", "" + adDefinition.ids.creativeId);
        }
        params.put("pt", com.firebase.ui.auth.h_2.d("").append(reqCtx.elapsedTime).toString());
        if (timestamp != null) {
            params.put("it", "" + timestamp);
        }
        if (reqCtx.slot.checked) {
            params.put("chk", "1");
        }
        Endpoint endpoint = urlBuilder.endpoint;
        String url = UrlBuilder.toUrl(new Uri.Builder().scheme("https").authority(endpoint.host), "err", params);
        HttpResult result =
                httpClient.request(url, "POST", reqCtx.code.describe(), null);

        // A failed request or any status other than 200 returns false, which TaskWorker treats as
        // retryable.
        if (!result.success) {
            return false;
        }
        HttpResponse response = (HttpResponse) result.value;
        if (response.statusCode != 200) {
            return false;
        }
        return true;
    }
}
