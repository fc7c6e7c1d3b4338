package com.elvovia.ad.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.Logger2;

/**
 * The SurfaceManager manages the overall state of the Surface of a TextureView.
 * - If the surface is provided before a call to requestSurface(),
 *   we immediately provide the surface to the listener once requestSurface() is called
 * - If the surface has not been provided before a call to requestSurface(),
 *   we cache the request and complete it when the surface is provided in the future.
 * - Providing surfaces, and releasing surfaces, is done via the listener's Handler
 *   so that they happen in the order they were posted.
 */
public final class SurfaceManager implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {
        void onSurfaceAvailable(@NonNull final Surface surface);
        void onSurfaceReleased();
    }

    /**
     * Guards the five mutable fields. Listener calls happen outside the lock, through posts to the
     * handler.
     */
    public final Object lock;
    public final @NonNull Logger2 logger;
    // The variables below are nullable and shared between multiple threads.
    // We read and write them after taking the lock.
    // The surfaceTexture is only provided by listener callbacks (onSurfaceTextureAvailable/onSurfaceTextureDestroyed).
    public @Nullable SurfaceTexture surfaceTexture;
    public @Nullable Surface surface;
    public boolean surfaceRequested;
    public @Nullable SurfaceListener listener;
    public @Nullable Handler handler;

    public SurfaceManager(final @NonNull TextureView textureView, final @NonNull Logger2 logger) {
        this.lock = new Object();
        this.surfaceTexture = null;
        this.surface = null;
        this.surfaceRequested = false;
        this.handler = null;
        this.listener = null;

        this.logger = logger;

        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Clears any pending request. A request made before the listener changes is dropped and has to
     * be made again, but an existing Surface is kept.
     */
    public final void setListener(final @NonNull SurfaceListener listener, final @NonNull Handler handler) {
        synchronized (lock) {
            this.surfaceRequested = false;
            this.listener = listener;
            this.handler = handler;
        }
    }

    /**
     * At most one request is pending at a time. The Surface is created from the cached
     * SurfaceTexture on first need and reused after that.
     */
    public final void requestSurface() {
        final Handler handlerToPost;
        final SurfaceListener listenerToCall;
        final Surface surfaceToProvide;
        synchronized (lock) {
            if (this.surface == null) {
                // The surface does not exist.
                // Check if surfaceTexture already exists.
                if (this.surfaceTexture == null) {
                    // The surfaceTexture also does not exist yet.
                    // We will execute the request of the surface at onSurfaceTextureAvailable.
                    this.surfaceRequested = true;
                    return;
                }
                // The surfaceTexture already exists.
                // We will create the surface here
                this.surfaceRequested = false;
                surfaceToProvide = new Surface(this.surfaceTexture);
                this.surface = surfaceToProvide;
            } else {
                // The surface already exists.
                // We will just call the listener back.
                surfaceToProvide = this.surface;
                this.surfaceRequested = false;
            }
            listenerToCall = this.listener;
            handlerToPost = this.handler;
        }
        // Without a listener the request is used up, because surfaceRequested is already false.
        // The next setListener needs another requestSurface().
        if (handlerToPost == null || listenerToCall == null) {
            return;
        }
        handlerToPost.post(new SurfaceAttachTask(listenerToCall, surfaceToProvide));
    }

    /**
     * Every call creates a new Surface that replaces the stored one. The listener is only told if
     * a request was waiting. Errors are reported rather than thrown back into the view.
     */
    @Override
    public final void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        try {
            logger.getClass();
            final Handler handlerToPost;
            final SurfaceListener listenerToCall;
            final Surface surfaceToProvide;
            final boolean surfaceWasRequested;
            synchronized (lock) {
                this.surfaceTexture = surfaceTexture;
                // We will also create the surface here.
                Surface surfaceCreated = new Surface(surfaceTexture);
                this.surface = surfaceCreated;
                // Give the created surface to the listener if the surface was already requested.
                surfaceWasRequested = this.surfaceRequested;
                this.surfaceRequested = false;
                listenerToCall = this.listener;
                handlerToPost = this.handler;
                surfaceToProvide = surfaceCreated;
            }
            if (listenerToCall == null || handlerToPost == null) {
                // No listener has been set yet.
                // The surface is handed over on a later requestSurface().
                return;
            }
            if (!surfaceWasRequested) {
                return;
            }
            // We will hand over the newly created surface to the listener.
            // We will use the handler to execute the call so
            // that we get the surface handed over as the post() calls get executed in order.
            handlerToPost.post(new SurfaceAvailableTask(listenerToCall, surfaceToProvide));
        } catch (final Throwable error) {
            logger.getClass();
            ErrorReporter.report(error);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
        logger.getClass();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        try {
            logger.getClass();
            final Handler handlerToPost;
            final SurfaceListener listenerToCall;
            final Surface surfaceToDestroy;
            synchronized (lock) {
                // Comparing by identity ensures that destroying a texture this manager does not
                // track leaves its state alone.
                if (this.surfaceTexture != surfaceTexture) {
                    // Not the surfaceTexture we are tracking.
                    return true;
                }
                this.surfaceTexture = null;
                if (this.surface == null) {
                    return true;
                }
                surfaceToDestroy = this.surface;
                this.surface = null;
                listenerToCall = this.listener;
                handlerToPost = this.handler;
            }
            // Returning true lets the TextureView release the texture itself, because no task will
            // do it.
            if (listenerToCall == null || handlerToPost == null) {
                surfaceToDestroy.release();
                return true;
            }
            // The surface and the texture are released on the handler after notifying the listener.
            handlerToPost.post(new SurfaceDestroyTask(listenerToCall, surfaceToDestroy, surfaceTexture));
            // Returning false hands the release of the texture to SurfaceDestroyTask, which runs
            // after the listener has been told.
            return false;
        } catch (final Throwable error) {
            logger.getClass();
            ErrorReporter.report(error);
            // Returning true on failure lets the TextureView release the texture itself.
            return true;
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) { }
}
