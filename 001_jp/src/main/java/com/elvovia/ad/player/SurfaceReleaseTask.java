/*
 * Calls the listener's onSurfaceReleased before releasing the surface, so the surface is still
 * unreleased while the listener runs. Only the Surface is freed here; its SurfaceTexture is left
 * untouched.
 */
package com.elvovia.ad.player;

import android.view.Surface;

/**
 * A task to release a surface.
 * サーフェスを解放するためのタスクです。
 */
public final class SurfaceReleaseTask implements Runnable {

    public final SurfaceManager.SurfaceListener listener;

    // 解放するサーフェースを指定
    public final Surface surface;

    public SurfaceReleaseTask(final SurfaceManager.SurfaceListener listener, final Surface surface) {
        this.listener = listener;
        this.surface = surface;
    }

    /**
     * run() メソッドは、リスナーに通知し、サーフェスを解放します。
     */
    @Override
    public final void run() {
        //　サーフェスを解放したことをリスナーに通知
        listener.onSurfaceReleased();
        // サーフェスを解放
        surface.release();
    }
}
