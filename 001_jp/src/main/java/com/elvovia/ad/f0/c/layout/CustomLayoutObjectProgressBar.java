/*
 * Two required image slots for a progress bar, a foreground and a background, stored as given. How
 * much of the foreground is drawn is not decided in this class; toString prints both slots through
 * their own toString.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.model.AdSlot;

public final class CustomLayoutObjectProgressBar {

    public CustomLayoutObjectProgressBar(@NonNull
                                                 AdSlot foregroundImage,
                                         @NonNull
                                                 AdSlot backgroundImage) {
        this.foregroundImage = foregroundImage;
        this.backgroundImage = backgroundImage;
    }

    @Override
    public String toString() {
        return "CustomLayoutObjectProgressBar{" +
                "foregroundImage=" + foregroundImage +
                ", backgroundImage=" + backgroundImage +
                '}';
    }

    public final @NonNull AdSlot foregroundImage;
    public final @NonNull AdSlot backgroundImage;
}
