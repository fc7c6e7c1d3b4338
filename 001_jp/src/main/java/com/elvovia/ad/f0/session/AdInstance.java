package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.model.AdDefinition;

public final class AdInstance {
    /**
     * True while this instance counts toward the limit of its slot.
     */
    public boolean active;

    @NonNull
    public final AdDefinition adRequest;

    /**
     * A new instance starts active, so it counts toward its slot's limit as soon as it exists.
     */
    public AdInstance(@NonNull AdDefinition adRequest) {
        this.adRequest = adRequest;
        this.active = true;
    }
}
