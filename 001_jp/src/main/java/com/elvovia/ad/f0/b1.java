/*
 * Runnable that, unless its owner's flag e is set, passes the owner's h_2 to the current
 * listener's onFiveAdPause, and does nothing without a listener.
 */
package com.elvovia.ad.f0;

public final class b1 implements Runnable {

    public final a a;

    public b1(a owner) {

        this.a = owner;
    }

    @Override
    public final void run() {

        a owner = this.a;

        if (owner.e) {
            return;
        }

        com.elvovia.ad.o listener = owner.d.get();

        if (listener != null) {
            listener.onFiveAdPause(this.a.b);
        }
    }
}
