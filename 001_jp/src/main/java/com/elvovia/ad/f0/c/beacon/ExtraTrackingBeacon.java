/*
 * Pairs a tracking event type and a target URL with an optional BeaconCondition, and stores each
 * argument as given. A null condition stays null, and toString prints it as "null" through string
 * concatenation.
 */
package com.elvovia.ad.f0.c.beacon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ExtraTrackingBeacon {
    public @Nullable
    final BeaconCondition beaconCondition;
    public final @NonNull
    ExtraTrackingEventType eventType;
    public final @NonNull
    String url;

    public ExtraTrackingBeacon(
            @NonNull ExtraTrackingEventType eventType,
            @NonNull String url,
            @Nullable BeaconCondition beaconCondition
    ) {
        this.eventType = eventType;
        this.url = url;
        this.beaconCondition = beaconCondition;
    }

    @Override
    public String toString() {
        // The event type and condition are printed through their own toString; only the URL is
        // wrapped in quotes.
        return "ExtraTrackingBeacon{" +
                "extraTrackingEventType=" + eventType +
                ", beaconCondition=" + beaconCondition +
                ", url='" + url + '\'' +
                '}';
    }
}
