package com.elvovia.ad.f0.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.model.AdDefinition;
import com.elvovia.ad.internal.util.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class InstanceRegistry {
    // the instances handed out so far, held through weak references.
    public WeakList<AdInstance> instances;

    public InstanceRegistry() {
        this.instances = new WeakList<>();
    }

    /**
     * Returns a new instance unless the active instances for the same slot have already reached
     * {@link AdDefinition#maxInstances}; in that case returns null.
     */
    @Nullable
    public final synchronized AdInstance acquire(@NonNull AdDefinition adRequest) {
        // The whole method is synchronized, so counting and adding happen as one step for
        // concurrent acquire calls. For example, with maxInstances 2 and two active instances for
        // the same slotId, the result is null. With maxInstances 0 or less it is always null.
        int instanceCount = 0;
        List<AdInstance> instances = (ArrayList<AdInstance>) this.instances.values();
        for (AdInstance instance : instances) {
            boolean active;
            // The active flag is read under the instance's own monitor, so code that writes active
            // should lock the same instance.
            synchronized (instance) {
                active = instance.active;
            }
            if (active && instance.adRequest.slotId.equals(adRequest.slotId)) {
                ++instanceCount;
            }
        }
        if (instanceCount < adRequest.maxInstances) {
            // since there is a head room, create a new instance
            AdInstance instance = new AdInstance(adRequest);
            // this class tracks the instance in a weak manner.
            this.instances.references.add(new WeakReference<>(instance));
            return instance;
        }
        return null;
    }
}
