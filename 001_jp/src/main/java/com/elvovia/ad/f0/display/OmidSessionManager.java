/*
 * Reacts to loaded ads by keeping a cached copy of the OMID JS script current and by activating
 * the OMID SDK through OmidReflection, and it separately turns tracking configs into ping
 * requests. onAdLoaded posts all of its work to a main-looper Handler, so here currentAd and
 * omidSession are written only on that thread. The state field is read and written under lock.
 * Network work, both the script download and the pings, goes to the TaskDispatcher's executor and
 * uses its client.
 */
package com.elvovia.ad.f0.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.h_2;
import com.elvovia.ad.Logger2;
import com.elvovia.ad.session.SdkError;
import com.elvovia.ad.internal.TaskDispatcher;
import com.elvovia.ad.session.UrlHasher;
import com.elvovia.ad.internal.loader.AdLoadedEvent;
import com.elvovia.ad.internal.loader.AdLoadedListener;
import com.elvovia.ad.internal.model.tracking.Tracker;
import com.elvovia.ad.internal.model.tracking.TrackingConfig;
import com.elvovia.ad.internal.model.tracking.TrackingGroup;
import com.elvovia.ad.internal.response.AdResponse;
import com.elvovia.ad.internal.response.OmidDescriptor;
import com.elvovia.ad.internal.response.OmidSettings;
import com.elvovia.ad.internal.storage.AdRecordProvider;
import com.elvovia.ad.internal.storage.StorageKeys;
import com.elvovia.ad.task.OmidJsDownloadTask;
import com.elvovia.ad.task.PingTask;
import com.elvovia.ad.internal.util.HttpResult;

import java.util.regex.Pattern;

/**
 * Keeps the OMID JS up to date, activates the OMID SDK on the main thread and fires tracking
 * URLs. Only {@link #state} is guarded by {@link #lock}.
 */
public final class OmidSessionManager implements AdLoadedListener, TrackingParams.Listener {

    // Guarded by lock.
    public int state;

    @NonNull
    public final Object lock = new Object();

    @NonNull
    public final Context context;

    @NonNull
    public final AdRecordProvider sessionStore;

    @NonNull
    public final TaskDispatcher adRepository;

    @NonNull
    public final Logger2 sdkInfo;

    /**
     * Bound to the main looper in the constructor, so the runnable in onAdLoaded, including the
     * reflective OMID calls, runs on the main thread.
     */
    @NonNull
    public final Handler handler;

    /**
     * Descriptor of the most recent ad that carried one. Its jsUrl is compared with the next ad's
     * to skip repeated cache checks.
     */
    @Nullable
    public com.elvovia.ad.internal.response.OmidDescriptor currentAd;

    // object returned by the OMID partner creation
    @Nullable
    public Object omidSession;

    /**
     * Passes sdkInfo and error to h_2.f first. It then enqueues one PingTask for each tracker of
     * type 1, walking all groups in order and skipping other tracker types.
     */
    public final void fireTrackingEvents(
            @NonNull int reason,
            @NonNull final TrackingConfig trackingEvents,
            @NonNull SdkError error) {
        h_2.f(sdkInfo, error);
        for (TrackingGroup events : trackingEvents.groups) {
            for (Tracker event : events.trackers) {
                if (event.type == 1) {
                    // only reasons 1, 2 and 3 are valid
                    if (reason != 1 && reason != 2 && reason != 3) {
                        // Any other reason throws a NullPointerException at the first type-1
                        // tracker, and pings already enqueued stay queued. With no type-1
                        // trackers, the reason is never checked.
                        throw null;
                    }
                    // Reason 2 turns a URL ending in r=[REASON] into one ending in r=2. URLs
                    // without the placeholder are sent unchanged.
                    String pingUrl =
                            event.url.replace(
                                    "[REASON]",
                                    Integer.toString(reason));
                    // Each ping becomes its own task, and this method does not wait for any of
                    // them.
                    adRepository.executor.enqueue(new PingTask(pingUrl, adRepository.client));
                }
            }
        }
    }

    public OmidSessionManager(
            @NonNull Context context,
            @NonNull AdRecordProvider sessionStore,
            @NonNull TaskDispatcher adRepository,
            @NonNull Logger2 sdkInfo) {
        this.context = context;
        this.sessionStore = sessionStore;
        this.adRepository = adRepository;
        this.sdkInfo = sdkInfo;
        this.handler = new Handler(Looper.getMainLooper());
        this.currentAd = null;
        this.omidSession = null;
        // Only state 3 lets onAdLoaded attempt activation, and the manager starts there only when
        // OmidReflection reports OMID available; otherwise it starts at 1.
        this.state = OmidReflection.available ? 3 : 1;
    }

    @Override
    public final void onAdLoaded(@NonNull final AdLoadedEvent event) {
        // Returns at once, and posted ads are handled one by one in posting order.
        handler.post(
                new Runnable() {
                    @Override
                    public final void run() {
                        final AdResponse adResponse = event.adResponse;
                        // An ad without OMID settings or without a descriptor leaves currentAd
                        // unchanged and triggers nothing.
                        if (adResponse.omid == null) {
                            return;
                        }
                        OmidSettings adResponseOmid = adResponse.omid;
                        if (adResponseOmid.descriptor == null) {
                            return;
                        }
                        final OmidDescriptor newAd = adResponseOmid.descriptor;
                        OmidDescriptor oldAd = currentAd;
                        // currentAd is replaced before the comparison below, which therefore
                        // compares the previous jsUrl with the new one. The first ad, where oldAd
                        // is null, always goes on to the cache lookup.
                        currentAd = newAd;
                        // download the OMID JS when its URL changed and it is not cached yet
                        if (oldAd != null && oldAd.jsUrl.equals(currentAd.jsUrl)) {
                            // same OMID JS URL as before
                        } else {
                            Pattern keyPattern = StorageKeys.keyPattern;
                            // The key is built from "omidjs-" and the UrlHasher hash of the script
                            // URL, so each distinct URL maps to its own entry.
                            String key =
                                    h_2.d("omidjs-")
                                            .append(UrlHasher.hash(currentAd.jsUrl))
                                            .toString();
                            String fallbackContent;
                            // The cache is read under the store's own lock, not under this class's
                            // lock.
                            synchronized (sessionStore.lock) {
                                fallbackContent = (String) sessionStore.cache.get(key);
                            }
                            // Only a missing entry triggers a download. A URL whose script was
                            // cached before costs no request even when it differs from the
                            // previous ad's.
                            if (fallbackContent == null) {
                                adRepository.executor.enqueue(
                                        new OmidJsDownloadTask(
                                                currentAd.jsUrl,
                                                adRepository.client,
                                                adRepository.store,
                                                adRepository.listener));
                            }
                        }
                        // The download step above runs whether or not OMID is enabled. Only
                        // activation depends on this flag.
                        if (currentAd.enabled) {
                            // OMID is enabled for this ad
                            synchronized (lock) {
                                // Every attempt below moves state to 2 or 4, so later ads skip
                                // activation unless something sets state back to 3.
                                if (state != 3) {
                                    return;
                                }
                            }
                            // activate the OMID SDK
                            HttpResult result =
                                    OmidReflection.invoke(OmidReflection.activateMethod, void.class, null, context);
                            // A failed activation skips partner creation and moves state to 4.
                            if (!result.success) {
                                synchronized (lock) {
                                    state = 4;
                                }
                            } else {
                                // create the partner
                                result =
                                        OmidReflection.invoke(
                                                OmidReflection.createPartnerMethod,
                                                OmidReflection.partnerClass,
                                                null,
                                                "Examplepartner1",
                                                "2.6.20230607");
                                // On success the partner object is kept in omidSession and state
                                // becomes 2. Returning inside the block skips the error report
                                // below.
                                if (result.success) {
                                    omidSession = result.value;
                                    synchronized (lock) {
                                        state = 2;
                                        return;
                                    }
                                }
                                synchronized (lock) {
                                    state = 4;
                                }
                            }
                            // Reached only after a failure, with the error of whichever reflective
                            // call failed.
                            h_2.f(sdkInfo, result.error);
                        }
                    }
                });
    }
}
