/*
 * Plays one media URL through the player library and turns its callbacks into a small integer
 * state machine, which is reported to a PlayerEventListener and counted in PlaybackStats. The
 * constructor builds the player, loads the URL with playback off, and attaches the texture view.
 * Callers then use prepare, which leads to the first rendered frame, and use start, pause and
 * restart to move between states. Stalls are guarded by a buffering deadline that is polled every
 * 500 ms on a handler and cancelled through a per-stall token object. State 10 absorbs both player
 * errors and buffering timeouts and is never left, so the listener hears of an error once.
 */
package com.elvovia.ad.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.Logger2;
import com.elvovia.ad.PlayerEventListener;
import com.elvovia.ad.session.AdInstance;
import com.elvovia.ad.session.SdkError;
import com.elvovia.ad.session.config.TimeoutSettings;
import com.elvovia.ad.session.config.TimeoutSettingsHolder;
import com.elvovia.ad.session.tracking.PlaybackStats;
import com.google.android.exoplayer2.metadata.Metadata;

import g.d.a.b.e2;
import g.d.a.b.f2;
import g.d.a.b.g3;
import g.d.a.b.h1;
import g.d.a.b.h3;
import g.d.a.b.m1;
import g.d.a.b.n2;
import g.d.a.b.p1;
import g.d.a.b.p2;
import g.d.a.b.p3.e0;
import g.d.a.b.q2;
import g.d.a.b.r2;
import g.d.a.b.s1;

import java.util.Collections;
import java.util.List;

public class ExoVideoPlayer implements VideoPlayer, q2.d {

    /**
     * The playback engine; commands and the listener registration go through it, and the same
     * object is cast to h1 for several calls.
     */
    @NonNull
    public final s1 player;

    @Nullable
    // プレイヤーがバッファリング状態に移行した場合のタイムアウト処理に使うハンドラートークンです。
    // 回復するとトークンはnullになり、次のバッファリングで新しい期限が設定されます。
    public Object timeoutToken;
    // プレイヤーがこの時点を超えてバッファリングされたままの場合、タイムアウトしたと見なし、エラーを発行します。
    public long timeoutAtMillis;
    // 状態: 1=INIT, 2=FIRST_FRAME_RENDERING, 3=PAUSE, 4=PREPARING_PLAYING, 5=PLAYING,
    // 6=STALL, 7=STALL_PAUSE, 8=COMPLETE, 9=SEEKING, 10=ERROR
    @NonNull
    public int state;

    /**
     * Updated alongside the listener; buffering start is counted both when a stall begins and when
     * restart runs.
     */
    @NonNull
    public final PlaybackStats stats;

    /**
     * Cast to PlayerEventListener at every notification, so the object passed in must implement
     * that interface too.
     */
    @NonNull
    public final VideoPlayer.VideoPlayerListener listener;

    /**
     * Kept so that completion can detach it from the player and restart can reattach it.
     */
    @NonNull
    public final TextureView textureView;

    // バッファリングタイムアウトのチェックに使うハンドラ
    @NonNull
    public final Handler handler;

    /**
     * If this is null or its timeoutMillis is null, startTimeout never arms a deadline, and stalls
     * can last indefinitely without an error.
     */
    @Nullable
    public final TimeoutSettingsHolder timeoutSettings;

    @NonNull
    public final Logger2 logger;

    public ExoVideoPlayer(
            @NonNull final Context context,
            @NonNull final e0 mediaSourceFactory,
            @NonNull final TextureView textureView,
            @NonNull final PlaybackStats stats,
            @NonNull final VideoPlayer.VideoPlayerListener listener,
            @NonNull final String playerUrl,
            @Nullable final TimeoutSettingsHolder timeoutSettings,
            @NonNull Logger2 logger) {
        this.timeoutToken = null;
        this.textureView = textureView;
        this.stats = stats;
        this.listener = listener;
        this.timeoutSettings = timeoutSettings;
        this.logger = logger;

        s1.b builder =
                new s1.b(context);
        builder.e(mediaSourceFactory);
        // Uses a fresh TimeoutSettings when there is no holder or the holder has no settings, so
        // the four buffer thresholds below always have values.
        TimeoutSettings timeoutSettingsObj = null;
        if (timeoutSettings != null) {
            timeoutSettingsObj = timeoutSettings.settings;
        }
        if (timeoutSettingsObj == null) {
            timeoutSettingsObj = new TimeoutSettings();
        }

        m1.a loadControlBuilder = new m1.a();
        loadControlBuilder.c(timeoutSettingsObj.minBufferMs, timeoutSettingsObj.maxBufferMs, timeoutSettingsObj.bufferForPlaybackMs, timeoutSettingsObj.bufferForPlaybackAfterRebufferMs);
        builder.c(loadControlBuilder.a());
        builder.d(Looper.getMainLooper());

        player = builder.a();

        // Build a media item from the URL.
        e2.c mediaItemBuilder = new e2.c();
        mediaItemBuilder.h(playerUrl);
        e2 mediaItem = mediaItemBuilder.a();

        // Set the media item to be played.
        ((h1) player).g(Collections.singletonList(mediaItem), true);

        // Do not start playing right away.
        player.setPlayWhenReady(false);

        // Set the Listener
        player.w(this);

        // Set the video output
        player.setVideoTextureView(textureView);

        // Timeout polls are posted here and run on the looper the player reports.
        handler = new Handler(this.player.p());

        // INIT; prepare acts only from this state.
        this.state = 1;
    }

    // implements q2.d

    // exoPlayerState: 2=BUFFERING, 3=READY, 4=ENDED
    @Override
    public final void onPlaybackStateChanged(final int exoPlayerState) {
        // Only the combinations listed below are acted on and any other one is ignored. For
        // example, READY while the state is still FIRST_FRAME_RENDERING is ignored, because
        // readiness then comes from onRenderedFirstFrame.
        if ((state == 5) && (exoPlayerState == 4)) {
            state = 8;
            // Detached on completion; restart reattaches the view before replaying.
            player.clearVideoTextureView(textureView);
            stats.onComplete();
            ((PlayerEventListener) listener).onPlayerComplete();
        } else if (state == 5 && exoPlayerState == 2) {
            state = 6;
            stats.onBufferingStart();
            ((PlayerEventListener) listener).onPlayerStall(this);
            // Arms a deadline only if none is running; pausing cancels it and start arms a new
            // one.
            startTimeout();
        }
        // Stall -> Playing (recovery)
        else if ((state == 6) && (exoPlayerState == 3)) {
            state = 5;
            stats.onPlay();
            ((PlayerEventListener) listener).onPlayerRecover(this);
            // stop timeout check on recovery
            if (timeoutToken != null) {
                // Removing by token drops the queued 500 ms poll, so no timeout error fires after
                // the recovery.
                handler.removeCallbacksAndMessages(timeoutToken);
                timeoutToken = null;
            }
        }
        // Stall while paused -> Paused (recovery)
        else if ((state == 7) && (exoPlayerState == 3)) {
            state = 3;
            stats.onBufferingEndWhilePaused();
            ((PlayerEventListener) listener).onPlayerRecover(this);
            // 回復時にタイムアウトチェックを停止する
            if (timeoutToken != null) {
                handler.removeCallbacksAndMessages(timeoutToken);
                timeoutToken = null;
            }
        }
        // Seeking -> Paused
        else if ((state == 9) && (exoPlayerState == 3)) {
            // This is where a restart ends: once the seek is READY, the player sits paused with no
            // deadline pending and waits for start.
            state = 3;
            stats.onReady();
            ((PlayerEventListener) listener).onPlayerReady();
            // 回復時にタイムアウトチェックを停止する
            if (timeoutToken != null) {
                handler.removeCallbacksAndMessages(timeoutToken);
                timeoutToken = null;
            }
        }
    }

    @Override
    public final void onPlayerError(@NonNull final n2 error) {
        final AdInstance source;
        // Maps the player's numeric error code one-to-one onto an AdInstance value; a code that is
        // not listed, such as 7000, becomes PLAYER_OTHER_ERROR.
        switch (error.a_4) {
            case 5001:
                source = AdInstance.PLAYER_AUDIO_TRACK_INIT_FAILED;
                break;
            case 5002:
                source = AdInstance.PLAYER_AUDIO_TRACK_WRITE_FAILED;
                break;
            case 1000:
                source = AdInstance.PLAYER_UNSPECIFIED;
                break;
            case 1001:
                source = AdInstance.PLAYER_REMOTE_ERROR;
                break;
            case 1002:
                source = AdInstance.PLAYER_BEHIND_LIVE_WINDOW;
                break;
            case 1003:
                source = AdInstance.PLAYER_TIMEOUT;
                break;
            case 1004:
                source = AdInstance.PLAYER_FAILED_RUNTIME_CHECK;
                break;
            case 2000:
                source = AdInstance.PLAYER_IO_UNSPECIFIED;
                break;
            case 2001:
                source = AdInstance.PLAYER_IO_NETWORK_CONNECTION_FAILED;
                break;
            case 2002:
                source = AdInstance.PLAYER_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case 2003:
                source = AdInstance.PLAYER_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case 2004:
                source = AdInstance.PLAYER_IO_BAD_HTTP_STATUS;
                break;
            case 2005:
                source = AdInstance.PLAYER_IO_FILE_NOT_FOUND;
                break;
            case 2006:
                source = AdInstance.PLAYER_IO_NO_PERMISSION;
                break;
            case 2007:
                source = AdInstance.PLAYER_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case 2008:
                source = AdInstance.PLAYER_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            case 3001:
                source = AdInstance.PLAYER_PARSING_CONTAINER_MALFORMED;
                break;
            case 3002:
                source = AdInstance.PLAYER_PARSING_MANIFEST_MALFORMED;
                break;
            case 3003:
                source = AdInstance.PLAYER_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case 3004:
                source = AdInstance.PLAYER_PARSING_MANIFEST_UNSUPPORTED;
                break;
            case 4001:
                source = AdInstance.PLAYER_DECODER_INIT_FAILED;
                break;
            case 4002:
                source = AdInstance.PLAYER_DECODER_QUERY_FAILED;
                break;
            case 4003:
                source = AdInstance.PLAYER_DECODING_FAILED;
                break;
            case 4004:
                source = AdInstance.PLAYER_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case 4005:
                source = AdInstance.PLAYER_DECODING_FORMAT_UNSUPPORTED;
                break;
            case 6000:
                source = AdInstance.PLAYER_DRM_UNSPECIFIED;
                break;
            case 6001:
                source = AdInstance.PLAYER_DRM_SCHEME_UNSUPPORTED;
                break;
            case 6002:
                source = AdInstance.PLAYER_DRM_PROVISIONING_FAILED;
                break;
            case 6003:
                source = AdInstance.PLAYER_DRM_CONTENT_ERROR;
                break;
            case 6004:
                source = AdInstance.PLAYER_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case 6005:
                source = AdInstance.PLAYER_DRM_DISALLOWED_OPERATION;
                break;
            case 6006:
                source = AdInstance.PLAYER_DRM_SYSTEM_ERROR;
                break;
            case 6007:
                source = AdInstance.PLAYER_DRM_DEVICE_REVOCATION;
                break;
            case 6008:
                source = AdInstance.PLAYER_DRM_LICENSE_EXPIRED;
                break;
            default:
                source = AdInstance.PLAYER_OTHER_ERROR;
                break;
        }
        // The mapped source is paired with the player's own error object.
        final SdkError sdkError = new SdkError(source, error);
        sdkError.describe();

        // Only the first error reaches the listener; later errors and timeouts still build and
        // describe an SdkError but change nothing.
        if (state != 10) {
            state = 10;
            ((PlayerEventListener) listener).onPlayerError(sdkError);
        }
    }

    /**
     * Polls the deadline while a token exists. For example, timeoutMillis 8000 armed at uptime
     * 20000 gives a deadline of 28000 and polls at about 20500, 21000 and so on. The first poll
     * after 28000 reports PLAYER_BUFFERING_TIMEOUT and does not repost. Once the token is cleared,
     * any poll that still runs does nothing.
     */
    public final void checkTimeout() {
        if (timeoutToken != null) {
            if (SystemClock.uptimeMillis() > timeoutAtMillis) {
                SdkError cause = new SdkError(AdInstance.PLAYER_BUFFERING_TIMEOUT);
                cause.describe();
                if (state != 10) {
                    state = 10;
                    ((PlayerEventListener) listener).onPlayerError(cause);
                }
            } else {
                // Tagging the post with the token lets removeCallbacksAndMessages(timeoutToken)
                // cancel exactly this chain of polls.
                handler.postAtTime(this::checkTimeout, timeoutToken, SystemClock.uptimeMillis() + 500L);
            }
        }
    }

    @Override
    public final void pause() {
        // From PLAYING this is a plain pause, and it is counted in stats.
        if (state == 5) {
            state = 3;
            ((h1) player).setPlayWhenReady(false);
            stats.onPause();
            ((PlayerEventListener) listener).onPlayerPause(this);
        } else if (state == 6) {
            // A pause during a stall becomes STALL_PAUSE and drops the deadline, so time spent
            // paused cannot cause a buffering timeout; stats are not told.
            state = 7;
            ((h1) player).setPlayWhenReady(false);
            ((PlayerEventListener) listener).onPlayerPause(this);
            if (timeoutToken != null) {
                handler.removeCallbacksAndMessages(timeoutToken);
                timeoutToken = null;
            }
        }
    }

    @Override
    public final void prepare() {
        // Moving to FIRST_FRAME_RENDERING is what lets onRenderedFirstFrame report readiness;
        // calls made in any other state do nothing.
        if (state == 1) {
            state = 2;
            player.prepare();
        } else {
            logger.getClass();
        }
    }

    @Override
    public final void start() {
        // Resuming from PAUSE counts as play in stats; no deadline is armed, because one is armed
        // only when a stall begins.
        if (state == 3) {
            state = 5;
            ((h1) player).setPlayWhenReady(true);
            stats.onPlay();
        } else if (state == 7) {
            // Resuming a paused stall returns to STALL with a new deadline measured from now.
            state = 6;
            ((h1) player).setPlayWhenReady(true);
            startTimeout();
        }
    }

    @Override
    public final void restart() {
        // Ignored while already seeking or after an error, so ERROR stays final.
        if (state == 9 || state == 10) {
            return;
        }

        // Playback is switched off first, so the READY that ends SEEKING lands in PAUSE rather
        // than playing.
        state = 9;
        ((h1) player).setPlayWhenReady(false);
        ((h1) player).G(0L);
        // Reattaches the texture view that completion detached.
        player.setVideoTextureView(this.textureView);
        stats.onBufferingStart();
        startTimeout();
    }

    @Override
    public final void setMuted(final boolean value) {
        // true mutes with volume 0; false restores full volume 1.0.
        final float volume = value ? 0f : 1.0f;
        player.setVolume(volume);
    }

    @Override
    public final void releaseSurface() { }

    @Override
    public final int getPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public final void onRenderedFirstFrame() {
        // Reports readiness only once, because this moves the state out of FIRST_FRAME_RENDERING.
        if (state == 2) {
            state = 3;
            stats.onReady();
            ((PlayerEventListener) listener).onPlayerReady();
        }
    }

    public final void startTimeout() {
        // A new token is made only when no deadline is pending, so repeated stalls or starts never
        // stack poll chains; the first check runs right away on the calling thread.
        if ((timeoutSettings != null) && (timeoutSettings.timeoutMillis != null) && (timeoutToken == null)) {
            timeoutToken = new Object();
            timeoutAtMillis = SystemClock.uptimeMillis() + timeoutSettings.timeoutMillis;
            checkTimeout();
        }
    }

    // Default listener behaviour

    @Override
    public void onTimelineChanged(final g3 timeline, final int reason) {
        // This callback and each one below only forward their arguments to r2, with this player
        // first, and change no state.
        r2.C(this, timeline, reason);
    }

    @Override
    public void onTracksChanged(final h3 trackGroups) {
        r2.D(this, trackGroups);
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        r2.j(this, isLoading);
    }

    @Override
    public void onPlayWhenReadyChanged(final boolean playWhenReady, final int reason) {
        r2.n(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(final p2 playbackParameters) {
        r2.o(this, playbackParameters);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        r2.h(this, isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        r2.i(this, isPlaying);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        r2.x(this, repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        r2.z(this, shuffleModeEnabled);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        r2.u(this, reason);
    }

    @Override
    public void onPlayerErrorChanged(@Nullable n2 error) {
        r2.s(this, error);
    }

    @Override
    public void onAudioAttributesChanged(g.d.a.b.l3.o audioAttributes) {
        r2.a(this, audioAttributes);
    }

    @Override
    public void onCues(g.d.a.b.q3.d cueGroup) {
        r2.c(this, cueGroup);
    }

    @Override
    public void onAvailableCommandsChanged(q2.b availableCommands) {
        r2.b(this, availableCommands);
    }

    @Override
    public void onCues(List cues) {
        r2.d(this, cues);
    }

    @Override
    public void onDeviceInfoChanged(p1 deviceInfo) {
        r2.e(this, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        r2.f(this, volume, muted);
    }

    @Override
    public void onEvents(q2 player, q2.c events) {
        r2.g(this, player, events);
    }

    @Override
    public void onMediaItemTransition(@Nullable e2 mediaItem, int reason) {
        r2.k(this, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(f2 mediaMetadata) {
        r2.l(this, mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        r2.m(this, metadata);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        r2.q(this, playbackSuppressionReason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        r2.t(this, playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(@NonNull q2.e oldPosition, @NonNull q2.e newPosition, int reason) {
        r2.v(this, oldPosition, newPosition, reason);
    }

    @Override
    public void onSeekProcessed() {
        r2.y(this);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        r2.B(this, width, height);
    }

    @Override
    public void onVideoSizeChanged(@NonNull com.google.android.exoplayer2.video.y videoSize) {
        r2.E(this, videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        r2.F(this, volume);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        r2.A(this, skipSilenceEnabled);
    }
}
