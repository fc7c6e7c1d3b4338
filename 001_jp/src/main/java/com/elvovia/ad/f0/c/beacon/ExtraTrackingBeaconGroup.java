/*
 * Groups beacons under an int type code, with an optional shared BeaconCondition and a list of
 * KeyValuePair headers. The headers list is kept by reference, so later changes the caller makes
 * to it show through.
 */
package com.elvovia.ad.f0.c.beacon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public final class ExtraTrackingBeaconGroup {
    public ExtraTrackingBeaconGroup(@NonNull int groupType,
                                    @Nullable BeaconCondition beaconCondition,
                                    @NonNull List<KeyValuePair> headers) {
        this.groupType = groupType;
        this.beaconCondition = beaconCondition;
        this.headers = headers;
    }

    public final @NonNull int groupType;
    public final @Nullable BeaconCondition beaconCondition;
    public final @NonNull List<KeyValuePair> headers;
}
