/*
 * Runnable that reports completion to the controller's listener; the cast in run() needs that
 * listener to implement PlayerEventListener.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.PlayerEventListener;

public final class CompleteNotifier implements Runnable {

    public final PlaybackController controller;

    public CompleteNotifier(final PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ((PlayerEventListener) controller.listener).onPlayerComplete();
    }
}
