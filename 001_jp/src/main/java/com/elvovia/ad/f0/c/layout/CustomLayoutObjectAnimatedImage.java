/*
 * Frames for an animated image: the AdSlot images, a period in milliseconds and a repeat flag. The
 * images list is kept by reference, and toString prints every image through its own toString.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.model.AdSlot;

import java.util.ArrayList;
import java.util.List;

public final class CustomLayoutObjectAnimatedImage {
    public CustomLayoutObjectAnimatedImage(boolean repeated,
                                           @NonNull ArrayList<AdSlot> images,
                                           int periodMs) {
        this.repeated = repeated;
        this.images = images;
        this.periodMs = periodMs;
    }

    @Override
    public String toString() {
        return "CustomLayoutObjectAnimatedImage{" +
                "repeated=" + repeated +
                ", images=" + images +
                ", periodMs=" + periodMs +
                '}';
    }

    public final boolean repeated;
    public final @NonNull List<AdSlot> images;
    public final int periodMs;
}
