/*
 * Runnable that tells the controller's listener the player is ready; the cast in run() needs that
 * listener to implement PlayerEventListener.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.PlayerEventListener;

public final class FirstFrameNotifier implements Runnable {

    public final PlaybackController controller;

    public FirstFrameNotifier(final PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ((PlayerEventListener) controller.listener).onPlayerReady();
    }
}
