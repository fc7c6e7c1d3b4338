/*
 * Immutable holder pairing an r result with a duration in milliseconds, a priority and a cacheable
 * flag.
 */
package com.elvovia.ad.f0;

import androidx.annotation.NonNull;

public final class b {

    @NonNull
    public final r a;

    public final long b;

    public final int c;

    public final boolean d;

    public b(@NonNull r result, long durationMs, int priority, boolean cacheable) {

        this.a = result;
        this.b = durationMs;
        this.c = priority;
        this.d = cacheable;
    }
}
