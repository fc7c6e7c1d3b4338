/*
 * Ends a buffering stall when a decoded frame's position, shifted by the controller's offset,
 * passes checkPosition; frames are dropped first if the controller is in ERROR. A passing frame
 * cancels any pending timeout token even when the controller is not stalled. STALL moves to
 * REQUESTING_SURFACE_FOR_PLAYING and asks SurfaceManager for a surface. STALL_PAUSE moves directly
 * to PAUSE. Both paths notify the renderer and post a ResumeNotifier to the controller's handler.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.session.common.FrameCallback;
import com.elvovia.ad.session.player.decoder.PlayerFrame;

public final class BufferRecoveryListenerAlt implements FrameCallback {

    public final PlaybackController controller;

    public BufferRecoveryListenerAlt(final PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void accept(final Object arg) {
        final PlayerFrame frame = (PlayerFrame) arg;

        if (controller.state == PlaybackController.PlayerState.ERROR) {
            return;
        }
        if (!controller.checkPosition(frame.positionMillis + controller.offsetMillis)) {
            return;
        }
        // タイムアウトのチェックを止める
        if (controller.timeoutToken != null) {
            controller.timeoutHandler.removeCallbacksAndMessages(controller.timeoutToken);
            controller.timeoutToken = null;
        }
        if (controller.state == PlaybackController.PlayerState.STALL) {
            controller.state = PlaybackController.PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
            controller.surfaceManager.requestSurface();
            controller.renderer.onStallRecovered();
            controller.handler.post(new ResumeNotifier(controller));
        } else if (controller.state == PlaybackController.PlayerState.STALL_PAUSE) {
            controller.state = PlaybackController.PlayerState.PAUSE;
            controller.renderer.onStallRecovered();
            controller.handler.post(new ResumeNotifier(controller));
        }
    }
}
