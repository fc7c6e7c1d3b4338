package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.internal.LoadedAd;
import com.elvovia.ad.internal.request.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a load: the loaded items, the request parameters, the error state and a timestamp.
 */
public final class AdBundle {

    /**
     * The loaded items.
     */
    @NonNull
    public final List<LoadedAd> items;

    /**
     * The parameters of the request that produced this object.
     */
    @NonNull
    public final RequestParams params;

    /**
     * The error state of the operation.
     */
    @NonNull
    public final ErrorInfo error;

    /**
     * Timestamp in milliseconds.
     */
    public final long timestampMillis;

    /**
     * Stores the given list itself without copying it, so later changes to that list by the caller
     * show through items. The field is typed as List, but only an ArrayList can be passed in.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdBundle(
            @NonNull ArrayList<LoadedAd> items,
            @NonNull RequestParams params,
            @NonNull ErrorInfo error,
            long timestampMillis) {
        this.items = items;
        this.params = params;
        this.error = error;
        this.timestampMillis = timestampMillis;
    }
}
