/*
 * Pairs an int error code with an optional message, both fixed at construction.
 */
package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ErrorInfo {
    @NonNull
    public final int code;
    @Nullable
    public final String message;

    /**
     * The message comes first, then the code.
     */
    public ErrorInfo(@Nullable String message, @NonNull int code) {
        this.message = message;
        this.code = code;
    }
}
