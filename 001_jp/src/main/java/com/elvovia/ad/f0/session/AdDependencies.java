/*
 * Groups the services that session code needs, including storage, networking, request resolution
 * and the OMID manager, into one object. Every field is final and set only by the constructor, and
 * the class has no logic of its own.
 */
package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;

import com.elvovia.ad.SdkContext;
import com.elvovia.ad.f0.display.OmidSessionManager;
import com.elvovia.ad.internal.loader.NetworkClient;
import com.elvovia.ad.internal.loader.SessionStore;
import com.elvovia.ad.internal.request.RequestResolver;
import com.elvovia.ad.internal.storage.AdRecordProvider;
import com.elvovia.ad.internal.util.NetworkConfig;

public final class AdDependencies {
    @NonNull
    public final SdkContext context;
    @NonNull
    public final SessionStore sessionStore;
    @NonNull
    public final AdRecordProvider repository;
    /**
     * Holds the OmidSessionManager, not a Logger2, even though OmidSessionManager's own sdkInfo
     * field is a Logger2.
     */
    @NonNull
    public final OmidSessionManager sdkInfo;
    @NonNull
    public final NetworkClient networkClient;
    @NonNull
    public final NetworkConfig adapter;
    @NonNull
    public final RequestResolver
            resolver;
    public AdDependencies(
            @NonNull SdkContext context,
            @NonNull SessionStore sessionStore,
            @NonNull AdRecordProvider repository,
            @NonNull OmidSessionManager sdkInfo,
            @NonNull NetworkClient networkClient,
            @NonNull NetworkConfig adapter,
            @NonNull RequestResolver
                    resolver) {
        this.context = context;
        this.sessionStore = sessionStore;
        this.repository = repository;
        this.sdkInfo = sdkInfo;
        this.networkClient = networkClient;
        this.adapter = adapter;
        this.resolver = resolver;
    }
}
