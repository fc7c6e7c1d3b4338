/*
 * Image list for a carousel plus an optional background color string. The constructor's
 * backgroundColorArgb argument is stored in the field backgroundColor, and a null color prints as
 * "null".
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.model.AdSlot;

import java.util.ArrayList;
import java.util.List;

public final class CustomLayoutObjectCarousel {
    public CustomLayoutObjectCarousel(@NonNull ArrayList<AdSlot> images, @Nullable String backgroundColorArgb) {
        this.images = images;
        this.backgroundColor = backgroundColorArgb;
    }

    @Override
    public @NonNull String toString() {
        // The fields are separated by a bare comma, with no following space.
        return "CustomLayoutObjectCarousel{" +
                "images=" + images +
                "," +
                "backgroundColor=" + backgroundColor +
                "}";
    }

    public final @NonNull List<AdSlot> images;
    public final @Nullable String backgroundColor;
}
