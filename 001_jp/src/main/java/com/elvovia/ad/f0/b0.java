/*
 * Holds an n0 and the latest g0 error; a() first builds the error's description, then stores the
 * error while holding lock b, so each call replaces any earlier error.
 */
package com.elvovia.ad.f0;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.n0;

public final class b0 {
    @NonNull
    public final Object b = new Object();

    @Nullable
    public g0 c;

    @NonNull
    public final n0 a;

    public b0(@NonNull n0 config) {
        this.a = config;
        this.c = null;
    }

    public final void a(g0 error) {
        error.b();
        synchronized (b) {
            this.c = error;
        }
    }
}
