package com.elvovia.ad.player;

import android.view.Surface;

/**
 * A runnable class that notifies a listener when a surface is available.
 */
public final class SurfaceAvailableTask implements Runnable {

    // A listener that will be notified when the surface is available.
    public final SurfaceManager.SurfaceListener listener;

    // The surface that is available.
    public final Surface surface;

    /**
     * Constructs a new SurfaceAvailableTask with the given listener and surface.
     * 新しい SurfaceAvailableTask を、指定されたリスナーとサーフェスから構築します。
     */
    public SurfaceAvailableTask(final SurfaceManager.SurfaceListener listener, final Surface surface) {
        this.listener = listener;
        this.surface = surface;
    }

    /**
     * Posted from onSurfaceTextureAvailable on the same handler as the destroy tasks. The listener
     * therefore sees available and released in the order the texture events came.
     */
    @Override
    public final void run() {
        listener.onSurfaceAvailable(surface);
    }
}
