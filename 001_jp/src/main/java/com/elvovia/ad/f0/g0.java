/*
 * Error record carrying a detailed h0 code, an optional message and throwable, and an optional g0
 * cause, so errors can form a chain. a() walks the chain down to its innermost link, and b()
 * renders every link into one nested text string.
 */
package com.elvovia.ad.f0;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class g0 {

    @NonNull
    public final h0 a;

    @Nullable
    public final String b;

    @Nullable
    public final Throwable c;

    @Nullable
    public final g0 d;

    public g0(
            @NonNull h0 code,
            @Nullable String message,
            @Nullable Throwable throwable,
            @Nullable g0 cause) {
        this.a = code;
        this.b = message;
        this.c = throwable;
        this.d = cause;
    }

    public g0(@NonNull h0 code, @Nullable Throwable throwable) {
        this.a = code;
        this.b = null;
        this.c = throwable;
        this.d = null;
    }

    public g0(@NonNull h0 code, @Nullable String message) {
        this.a = code;
        this.b = message;
        this.c = null;
        this.d = null;
    }

    public g0(@NonNull h0 code) {
        this.a = code;
        this.b = null;
        this.c = null;
        this.d = null;
    }

    /** Category of the innermost cause, or of this error's own code. */
    @NonNull
    public final com.elvovia.ad.f_2 a() {
        if (d != null) {
            return d.a();
        }
        return a.d5;
    }

    /**
     * Recurses through the cause chain; a missing message or cause prints as null, and a null
     * throwable gives an empty stack trace, so a bare code X yields "DetailedErrorCode: X,
     * information: null, exception: , cause: null".
     */
    @NonNull
    public final String b() {

        final String causeDescription = d != null ? d.b() : "null";
        return String.format(
                "DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                a.name(),
                String.valueOf(b),
                Log.getStackTraceString(c),
                causeDescription);
    }
}
