/*
 * Text element settings: the text and its colors, plus gravity, frame, bold, font size and a
 * horizontal spacing value. The constructor fills defaults so that the stored gravity,
 * isRenderFrame and isBold are always set. A gravity of 0 becomes 1, a null renderFrame becomes
 * true and a null isBold becomes false. fontSize and tvsHackHorizontalSpace stay nullable and are
 * passed through unchanged.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.h_2;

public final class CustomLayoutObjectText {
    public CustomLayoutObjectText(@NonNull String text,
                                  @NonNull String textColorArgb,
                                  @NonNull String backgroundColorArgb,
                                  @Nullable int gravity,
                                  @Nullable Boolean renderFrame,
                                  @Nullable Boolean isBold,
                                  @Nullable Integer fontSize,
                                  @Nullable Integer tvsHackHorizontalSpace) {
        this.text = text;
        this.textColorArgb = textColorArgb;
        this.backgroundColorArgb = backgroundColorArgb;
        // For example, arguments (gravity 0, renderFrame null, isBold null) store gravity 1,
        // isRenderFrame true and isBold false, while (3, false, true) are stored unchanged.
        if (gravity != 0) {
            this.gravity = gravity;
        } else {
            // デフォルト値
            this.gravity = 1;
        }
        if (renderFrame != null) {
            // The null check just above keeps this auto-unboxing from throwing a
            // NullPointerException; the same holds for isBold below.
            this.isRenderFrame = renderFrame;
        } else {
            this.isRenderFrame = true;
        }
        if (isBold != null) {
            this.isBold = isBold;
        } else {
            this.isBold = false;
        }
        this.fontSize = fontSize;
        this.tvsHackHorizontalSpace = tvsHackHorizontalSpace;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CustomLayoutObjectText{");
        sb.append("text='").append(text).append('\'');
        sb.append(", textColorArgb='").append(textColorArgb).append('\'');
        sb.append(", backgroundColorArgb='").append(backgroundColorArgb).append('\'');
        sb.append(", gravity='").append(h_2.n(gravity)).append('\'');
        sb.append(", isRenderFrame='").append(isRenderFrame).append('\'');
        // A null fontSize or spacing value is appended as "null".
        sb.append(", fontSize='").append(fontSize).append('\'');
        sb.append(", tvsHackHorizontalSpace=").append(tvsHackHorizontalSpace);
        sb.append('}');
        return sb.toString();
    }

    public final @NonNull String text;
    public final @NonNull String textColorArgb;
    public final @NonNull String backgroundColorArgb;
    public final @NonNull int gravity;
    public final boolean isRenderFrame;
    public final boolean isBold;
    public final @Nullable Integer fontSize;
    public final @Nullable Integer tvsHackHorizontalSpace;
}
