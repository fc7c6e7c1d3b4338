/*
 * Holds one listener and one surface so that SurfaceManager.requestSurface can deliver the surface
 * through the listener's handler, keeping deliveries in the order they were posted.
 */
package com.elvovia.ad.player;

import android.view.Surface;

/**
 * SurfaceAttachTask は、SurfaceListener に Surface を渡すタスクを表すクラスです。
 * SurfaceListener の onSurfaceAvailable() メソッドを呼び出します。
 */
public final class SurfaceAttachTask implements Runnable {

    public final SurfaceManager.SurfaceListener listener;

    public final Surface surface;

    public SurfaceAttachTask(final SurfaceManager.SurfaceListener listener, final Surface surface) {
        this.listener = listener;
        this.surface = surface;
    }

    @Override
    public final void run() {
        listener.onSurfaceAvailable(surface);
    }
}
