/*
 * Gives ExoVideoPlayer a media source factory built from the caller's data source factory. Every
 * other argument passes through unchanged, so all playback behaviour comes from the parent class.
 */
package com.elvovia.ad.player;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.Logger2;
import com.elvovia.ad.session.config.TimeoutSettingsHolder;
import com.elvovia.ad.session.tracking.PlaybackStats;

import g.d.a.b.n3.i_2;
import g.d.a.b.p3.e0;
import g.d.a.b.s3.z;

// 既定のメディアソースファクトリーで ExoVideoPlayer を構築するプレイヤーです。
public final class DefaultVideoPlayer extends ExoVideoPlayer {

    /**
     * One shared instance, created when the class loads and handed to every factory this class
     * builds.
     */
    public static final z timebase = new z(1000000);

    public DefaultVideoPlayer(
            @NonNull Context appContext,
            @NonNull PlayerDataSource.Factory dataSourceFactory,
            @NonNull TextureView textureView,
            @NonNull PlaybackStats stats,
            @NonNull VideoPlayer.VideoPlayerListener listener,
            @NonNull String playerUrl,
            @Nullable TimeoutSettingsHolder timeoutSettings,
            @NonNull Logger2 logger) {
        super(
                appContext,
                createMediaSourceFactory(dataSourceFactory),
                textureView,
                stats,
                listener,
                playerUrl,
                timeoutSettings,
                logger);
    }

    /**
     * Has to be static because it runs inside the super(...) argument list, before the instance
     * exists; it wraps the data source factory together with a new i_2 and attaches the shared
     * timebase.
     */
    private static e0 createMediaSourceFactory(PlayerDataSource.Factory dataSourceFactory) {
        e0 d = new e0(dataSourceFactory, new i_2());
        d.e(timebase);
        return d;
    }
}
