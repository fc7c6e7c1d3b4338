/*
 * Describes the placement an ad is requested for, with name, URL, format and test flag fixed at
 * construction.
 */
package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elvovia.ad.AdType;

public final class AdSlot {
    @NonNull
    public final String placementName;
    @NonNull
    public final String url;
    @NonNull
    public final AdType adFormat;
    public final boolean isTest;

    /**
     * The only mutable field. It starts false, and nothing in this class sets it.
     */
    public boolean completed = false;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdSlot(@NonNull String placementName, @NonNull String url, @NonNull AdType adFormat, boolean isTest) {
        this.placementName = placementName;
        this.url = url;
        this.adFormat = adFormat;
        this.isTest = isTest;
    }
}
