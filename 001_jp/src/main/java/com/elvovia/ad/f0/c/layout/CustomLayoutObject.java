/*
 * One element of a custom layout, tagged by an int object type, with one nullable payload per
 * kind: text, image slot, shape, animated image, progress bar, count circle or carousel. The
 * constructor assigns every payload as given. It does not check that the payload for objectType is
 * present or that the others are null, so code reading it should branch on objectType before
 * dereferencing a payload.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.model.AdSlot;
import com.elvovia.ad.internal.model.shape.CustomLayoutShape;

public final class CustomLayoutObject {
    public CustomLayoutObject(@NonNull int objectTypeId,
                              @Nullable CustomLayoutObjectText text,
                              @Nullable AdSlot image,
                              @Nullable CustomLayoutShape shape,
                              @Nullable CustomLayoutObjectAnimatedImage animatedImage,
                              @Nullable CustomLayoutObjectProgressBar progressBar,
                              @Nullable CustomLayoutObjectCountCircle countCircle,
                              @Nullable CustomLayoutObjectCarousel carousel) {
        this.objectType = objectTypeId;
        this.text = text;
        this.image = image;
        this.shape = shape;
        this.animatedImage = animatedImage;
        this.progressBar = progressBar;
        this.countCircle = countCircle;
        this.carousel = carousel;
    }

    public final @NonNull int objectType;
    public final @Nullable CustomLayoutObjectText text;
    public final @Nullable AdSlot image;
    public final @Nullable CustomLayoutShape shape;
    public final @Nullable CustomLayoutObjectAnimatedImage animatedImage;
    public final @Nullable CustomLayoutObjectProgressBar progressBar;
    public final @Nullable CustomLayoutObjectCountCircle countCircle;
    public final @Nullable CustomLayoutObjectCarousel carousel;
}
