package com.elvovia.ad.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * This class represents a task to destroy a SurfaceTexture and its associated Surface.
 * SurfaceTextureと、それに関連するSurfaceを破棄するタスクを表します。
 */
public final class SurfaceDestroyTask implements Runnable {

    public final SurfaceManager.SurfaceListener listener;
    public final Surface surface;
    public final SurfaceTexture texture;


    /**
     * 新しい SurfaceDestroyTask を、指定されたリスナー、サーフェスとサーフェステクスチャーから構築する。
     */
    public SurfaceDestroyTask(
            final SurfaceManager.SurfaceListener listener,
            final Surface surface,
            final SurfaceTexture texture) {
        this.listener = listener;
        this.surface = surface;
        this.texture = texture;
    }

    /**
     * The listener is told first, while the Surface is still valid, and then the Surface and the
     * texture are released. SurfaceManager returned false, so this task owns the texture release.
     */
    @Override
    public final void run() {
        // リスナから onSurfaceReleased のメソッドを呼び出し、リスナーにサーフェスを破棄したことを通知します
        listener.onSurfaceReleased();
        // サーフェスを解放
        surface.release();
        // サーフェステクスチャを解放します
        texture.release();
    }
}
