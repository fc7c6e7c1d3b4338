/*
 * Places a CustomLayoutObject on the layout with an origin, a size, a stacking order, an optional
 * visibility condition and an opacity value. Every value is stored exactly as given, with no range
 * check on the size or the opacity.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CustomLayoutObjectPlacement {
    public CustomLayoutObjectPlacement(@NonNull CustomLayoutObject object,
                                       int originX,
                                       int originY,
                                       int width,
                                       int height,
                                       int zIndex,
                                       @Nullable CustomLayoutCondition visibilityCondition,
                                       @Nullable int opacity) {
        // Nothing is derived here: a null visibilityCondition stays null, unlike
        // CustomLayoutCondition, which fills defaults for its own codes.
        this.object = object;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.visibilityCondition = visibilityCondition;
        this.opacity = opacity;
    }

    public final @NonNull CustomLayoutObject object;
    public final int originX;
    public final int originY;
    public final int width;
    public final int height;
    public final int zIndex;
    // 未設定時は null
    public final @Nullable CustomLayoutCondition visibilityCondition;
    // 不透明度
    public final @Nullable int opacity;
}
