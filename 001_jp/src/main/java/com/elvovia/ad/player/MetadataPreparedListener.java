/*
 * Runs when the stream's formats are known. It builds renderers for a controller that is waiting
 * for metadata and asks for a surface to show the first frame. The video format gets a
 * VideoRenderer on the video holder's looper. Audio is set up only when a second format exists,
 * and that same check decides whether the audio sink is enabled.
 */
package com.elvovia.ad.player;

import android.media.MediaFormat;
import android.os.Handler;

import com.elvovia.ad.session.common.FrameCallback;
import com.elvovia.ad.session.player.decoder.PlayerFrame;
import com.elvovia.ad.session.player.decoder.audio.AudioRenderer;
import com.elvovia.ad.session.player.decoder.audio.AudioRendererHolder;
import com.elvovia.ad.session.player.decoder.video.VideoRenderer;
import com.elvovia.ad.session.player.decoder.video.VideoRendererHolder;

public final class MetadataPreparedListener implements FrameCallback {

    public final PlaybackController controller;

    public final MediaFormat format;

    public final MediaFormat secondaryFormat;

    public MetadataPreparedListener(
            final PlaybackController controller,
            final MediaFormat format,
            final MediaFormat secondaryFormat) {
        this.controller = controller;
        this.format = format;
        this.secondaryFormat = secondaryFormat;
    }

    @Override
    public final void accept(final Object arg) {
        final PlayerFrame frame = (PlayerFrame) arg;
        // Any state other than WAITING_METADATA drops the frame, so a late or repeated callback
        // cannot build renderers twice.
        if (controller.state != PlaybackController.PlayerState.WAITING_METADATA) {
            controller.logger.getClass();
            return;
        }
        controller.state = PlaybackController.PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;
        final VideoRendererHolder videoRendererHolder = controller.videoRendererHolder;
        frame.videoRenderer = new VideoRenderer(format, new Handler(videoRendererHolder.handler.getLooper()), videoRendererHolder);
        controller.surfaceManager.requestSurface();
        controller.audioSink.enabled = (secondaryFormat != null);
        if (secondaryFormat != null) {
            final AudioRendererHolder audioRendererHolder = controller.audioRendererHolder;
            // The audio renderer is made only while its holder is still in state 1; a frame marked
            // paused sets the holder to 3, and otherwise it is set to 7.
            if (audioRendererHolder.state == 1) {
                audioRendererHolder.state = frame.paused ? 3 : 7;
                frame.audioRenderer = new AudioRenderer(secondaryFormat, audioRendererHolder.handler.getLooper(), audioRendererHolder);
            }
        }
        // Checks the offset-shifted position as the recovery listeners do, but here the result
        // does not gate anything.
        controller.checkPosition(frame.positionMillis + controller.offsetMillis);
    }
}
