/*
 * Runnable that passes the controller to its listener's onPlayerPause; the cast needs that
 * listener to implement PlayerEventListener.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.PlayerEventListener;

public final class PauseNotifier implements Runnable {

    public final PlaybackController controller;

    public PauseNotifier(final PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ((PlayerEventListener) controller.listener).onPlayerPause(controller);
    }
}
