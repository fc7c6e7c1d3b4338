/*
 * Colors for a countdown circle: four required color strings for the remaining arc, the
 * background, the progress arc and the count text. The strings are stored unparsed, with no format
 * check here, so a malformed color only shows up where the strings are later converted. toString
 * prints them without quotes.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;

public final class CustomLayoutObjectCountCircle {
    public CustomLayoutObjectCountCircle(@NonNull String circleRemainingColorArgb,
                                         @NonNull String circleBackgroundColorArgb,
                                         @NonNull String circleProgressColorArgb,
                                         @NonNull String countTextColorArgb) {
        this.circleRemainingColorArgb = circleRemainingColorArgb;
        this.circleBackgroundColorArgb = circleBackgroundColorArgb;
        this.circleProgressColorArgb = circleProgressColorArgb;
        this.countTextColorArgb = countTextColorArgb;
    }

    @Override
    public String toString() {
        return "CustomLayoutObjectCountCircle{" +
                "circleRemainingColorArgb=" + circleRemainingColorArgb +
                ", circleBackgroundColorArgb=" + circleBackgroundColorArgb +
                ", circleProgressColorArgb=" + circleProgressColorArgb +
                ", countTextColorArgb=" + countTextColorArgb +
                '}';
    }

    public final @NonNull String circleRemainingColorArgb;
    public final @NonNull String circleBackgroundColorArgb;
    public final @NonNull String circleProgressColorArgb;
    public final @NonNull String countTextColorArgb;
}
