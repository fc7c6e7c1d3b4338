/*
 * Holds state shared by the a1, b1 and c1 event runnables: a Handler bound to the main looper for
 * posting them, the h_2 passed to each listener callback, two listener references, and the flag e
 * that silences every callback once set.
 */
package com.elvovia.ad.f0;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.h_2;
import com.elvovia.ad.j_2;

import java.util.concurrent.atomic.AtomicReference;

public final class a {

    /** When set, the event runnables no longer notify the listener. */
    public boolean e = false;
    @NonNull
    public final Handler a;
    @NonNull
    public final h_2 b;
    @NonNull
    public final AtomicReference<j_2> c;
    @NonNull
    public final AtomicReference<com.elvovia.ad.o> d;

    public a(@NonNull h_2 environment) {
        a = new Handler(Looper.getMainLooper());
        this.b = environment;

        c = new AtomicReference<>(null);
        d = new AtomicReference<>(null);

    }

}
