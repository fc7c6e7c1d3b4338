/*
 * Carries what a fetch step works with: the slot, the server response and its renderer, the fetch
 * results, the error state, the request policy and a timeout. All of these are final and fixed at
 * construction.
 */
package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.session.FetchResult;
import com.elvovia.ad.internal.request.RequestPolicy;
import com.elvovia.ad.internal.response.AdRenderer;
import com.elvovia.ad.internal.response.AdResponse;

import java.util.ArrayList;
import java.util.List;

public final class AdFetchParams {
    @NonNull
    public final AdSlot slot;

    @NonNull
    public final AdResponse adResponse;

    @NonNull
    public final AdRenderer adRenderer;

    /**
     * Stores the caller's ArrayList itself, without copying, so changes the caller makes later
     * show through here.
     */
    @NonNull
    public final List<FetchResult> fetchResults;

    @NonNull
    public final ErrorInfo error;

    @NonNull
    public final RequestPolicy policy;

    /**
     * In milliseconds, stored as given with no range check.
     */
    public final long timeoutMillis;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdFetchParams(
            @NonNull AdSlot slot,
            @NonNull AdResponse adResponse,
            @NonNull AdRenderer adRenderer,
            @NonNull ArrayList<FetchResult> fetchResults,
            @NonNull ErrorInfo error,
            @NonNull RequestPolicy policy,
            long timeoutMillis) {
        this.slot = slot;
        this.adResponse = adResponse;
        this.adRenderer = adRenderer;
        this.fetchResults = fetchResults;
        this.error = error;
        this.policy = policy;
        this.timeoutMillis = timeoutMillis;
    }
}
