/*
 * Holds the trigger conditions for a beacon: a clock type code, a measurement strategy code, a
 * time threshold in milliseconds and an area ratio. The ratio is also kept as an int scaled by one
 * million. equals and hashCode use that scaled copy instead of the double, so two ratios that
 * differ only below the sixth decimal count as equal. toString turns both codes into readable
 * labels.
 */
package com.elvovia.ad.f0.c.beacon;

import androidx.annotation.NonNull;

import com.firebase.ui.auth.h_2;

public final class BeaconCondition {
    public BeaconCondition(@NonNull int eventClockType,
                           @NonNull int measurementStrategy,
                           long eventThresholdMs,
                           double eventThresholdAreaRatio) {
        this.eventClockType = eventClockType;
        this.measurementStrategy = measurementStrategy;
        this.eventThresholdMs = eventThresholdMs;
        this.eventThresholdAreaRatio = eventThresholdAreaRatio;
        // Scaling by 1e6 and casting truncates toward zero: 0.5 becomes 500000 and 0.4999999
        // becomes 499999, so those two ratios compare unequal.
        this.eventThresholdAreaRatioMicros = (int)(eventThresholdAreaRatio * 1e6);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BeaconCondition))
            return false;
        BeaconCondition other = (BeaconCondition)o;
        return (eventClockType == other.eventClockType &&
            measurementStrategy == other.measurementStrategy &&
            eventThresholdMs == other.eventThresholdMs &&
            eventThresholdAreaRatioMicros == other.eventThresholdAreaRatioMicros);
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Starts from 1 and folds in each field with multiplier 2969; the two codes go through h_2
        // helpers before mixing.
        h = h * 2969 + h_2.g(eventClockType);
        h = h * 2969 + h_2.k(measurementStrategy);
        // The cast keeps only the low 32 bits of the threshold, while equals compares the full
        // long, so equal objects still get equal hashes.
        h = h * 2969 + (int)eventThresholdMs;
        h = h * 2969 + eventThresholdAreaRatioMicros;
        return h;
    }

    @Override
    public String toString() {
        final String eventClockTypeStr;
        // Any code other than 1 or 2, including 0, prints as the text "null" rather than as a
        // number.
        switch (eventClockType) {
            case 1:
                eventClockTypeStr = "MOVIE";
                break;
            case 2:
                eventClockTypeStr = "REAL";
                break;
            default:
                eventClockTypeStr = "null";
        }
        final String measurementStrategyStr;
        switch (measurementStrategy) {
            case 1:
                measurementStrategyStr = "ACCUMULATION";
                break;
            case 2:
                measurementStrategyStr = "SUCCESSION";
                break;
            case 3:
                measurementStrategyStr = "MOVIE_POSITION";
                break;
            default:
                measurementStrategyStr = "null";
        }

        return "BeaconCondition{" +
                "eventClockType=" + eventClockTypeStr +
                ", measurementStrategy=" + measurementStrategyStr +
                ", eventThresholdMs=" + eventThresholdMs +
                ", eventThresholdAreaRatio=" + eventThresholdAreaRatio +
                '}';
    }

    public final @NonNull int eventClockType;
    public final @NonNull int measurementStrategy;
    public final long eventThresholdMs;
    public final double eventThresholdAreaRatio;
    // equals, hashCode 用に 100万倍して int 化したもの
    public final int eventThresholdAreaRatioMicros;
}
