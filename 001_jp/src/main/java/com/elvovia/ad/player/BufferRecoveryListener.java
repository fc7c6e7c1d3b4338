/*
 * Resumes a stalled controller once a decoded frame shows playback has caught up. Frames are
 * dropped while the controller is in ERROR or when checkPosition rejects the frame position plus
 * the controller's offset. A passing frame cancels the pending buffering timeout. A stall during
 * play goes back through a surface request, while a stall during pause returns straight to PAUSE.
 * Both paths tell the renderer and post ResumeNotifier to the controller's handler.
 */
package com.elvovia.ad.player;

import com.elvovia.ad.session.common.FrameCallback;
import com.elvovia.ad.session.player.decoder.PlayerFrame;

public final class BufferRecoveryListener implements FrameCallback {

    public final PlaybackController controller;

    public BufferRecoveryListener(final PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * レンダラーがストールから正常に復旧した場合、正常な再生に戻されます。
     */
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
