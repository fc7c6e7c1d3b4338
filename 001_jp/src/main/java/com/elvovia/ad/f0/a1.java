/*
 * Runnable that, unless its owner's flag e is set, passes the owner's h_2 to the current
 * listener's onFiveAdStart, and does nothing when no listener is set.
 */
package com.elvovia.ad.f0;

public final class a1 implements Runnable {

    public final a a;

    public a1(a owner) {

        this.a = owner;
    }

    @Override
    public final void run() {

        a owner = this.a;

        if (owner.e) {
            return;
        }

        final com.elvovia.ad.o listener = owner.d.get();

        if (listener != null) {
            listener.onFiveAdStart(this.a.b);
        }
    }
}
