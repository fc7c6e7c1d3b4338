/*
 * Runnable that BufferRecoveryListener posts to the controller's handler after a stall ends; it
 * passes the controller to onPlayerRecover.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.PlayerEventListener;

public final class ResumeNotifier implements Runnable {

    public final PlaybackController controller;

    public ResumeNotifier(final PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ((PlayerEventListener) controller.listener).onPlayerRecover(controller);
    }
}
