/*
 * Gathers everything needed to show one acquired ad instance, plus optional tracking parameters.
 * The constructor takes adRequest from the instance and builds a ContentFetcher over the given
 * loader, so callers supply only the loader.
 */
package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.f0.display.TrackingParams;
import com.elvovia.ad.internal.env.Environment;
import com.elvovia.ad.internal.loader.ContentFetcher;
import com.elvovia.ad.internal.loader.ContentLoader;
import com.elvovia.ad.internal.model.AdDefinition;
import com.elvovia.ad.internal.model.limit.AdLimit;
import com.elvovia.ad.internal.response.AdRenderer;
import com.elvovia.ad.internal.response.AdResponse;

public final class AdRenderContext {
    /**
     * Always true, because the constructor sets it and the field is final.
     */
    public final boolean enabled;

    @NonNull
    public final AdInstance instance;

    /**
     * Taken from instance.adRequest, which is final in AdInstance, so the two always refer to the
     * same definition.
     */
    @NonNull
    public final AdDefinition adRequest;

    @NonNull
    public final AdResponse adResponse;

    @NonNull
    public final AdRenderer adRenderer;

    @NonNull
    public final AdLimit adLimit;

    @NonNull
    public final AdSlot adSlot;

    @NonNull
    public final ContentLoader loader;

    /**
     * Created in the constructor around loader, so each context gets its own fetcher.
     */
    @NonNull
    public final ContentFetcher fetcher;

    /**
     * May be null, so read it with a null check.
     */
    @Nullable
    public final TrackingParams trackingParams;

    @NonNull
    public final Environment environment;

    /**
     * Starts at 0 and is the only field that can change after construction.
     */
    public long startTime;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdRenderContext(
            @NonNull AdInstance instance,
            @NonNull AdResponse adResponse,
            @NonNull AdRenderer adRenderer,
            @NonNull AdLimit adLimit,
            @NonNull AdSlot adSlot,
            @NonNull ContentLoader loader,
            @NonNull Environment environment,
            @Nullable TrackingParams trackingParams) {
        this.instance = instance;
        this.adRequest = instance.adRequest;
        this.adResponse = adResponse;
        this.adRenderer = adRenderer;
        this.adLimit = adLimit;
        this.adSlot = adSlot;
        this.loader = loader;
        this.fetcher = new ContentFetcher(loader);
        this.trackingParams = trackingParams;
        this.environment = environment;
        this.enabled = true;
        this.startTime = 0;
    }
}
