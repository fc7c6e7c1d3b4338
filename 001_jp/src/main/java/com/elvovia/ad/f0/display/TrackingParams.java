/*
 * Bundles the objects and TrackingConfig needed for tracking, together with a Logger2 and a
 * listener, into final fields set once by the constructor.
 */
package com.elvovia.ad.f0.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.elvovia.ad.Logger2;
import com.elvovia.ad.internal.model.tracking.TrackingConfig;

/**
 * Immutable set of objects handed over for tracking.
 */
@UiThread
public final class TrackingParams {

    /**
     * Declares no methods. The constructor accepts only an OmidSessionManager for it, so listener
     * is always one.
     */
    public interface Listener {
    }

    @NonNull
    public final Object target;
    @NonNull
    public final Object source;
    /**
     * The only field allowed to be null.
     */
    @Nullable
    public final Object extra;
    @NonNull
    public final TrackingConfig format;
    @NonNull
    public final Logger2 sdk;
    @NonNull
    public final Listener listener;

    public TrackingParams(
            @NonNull Object target,
            @NonNull Object source,
            @Nullable Object extra,
            @NonNull TrackingConfig format,
            @NonNull Logger2 sdk,
            @NonNull OmidSessionManager listener) {
        this.target = target;
        this.source = source;
        this.extra = extra;
        this.format = format;
        this.sdk = sdk;
        this.listener = listener;
    }
}
