/*
 * Top-level custom layout: the canvas width and height, the placed objects and the click areas.
 * The constructor requires ArrayList arguments, but the fields are typed as List, and both lists
 * are kept by reference without copying.
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class CustomLayoutConfig {
    public CustomLayoutConfig(int width,
                              int height,
                              @NonNull ArrayList<CustomLayoutObjectPlacement> objects,
                              @NonNull ArrayList<CustomLayoutClick> clicks) {
        this.width = width;
        this.height = height;
        this.objects = objects;
        this.clicks = clicks;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, so every element's toString appears in the
        // output.
        return "CustomLayoutConfig{" +
                "width=" + width +
                ", height=" + height +
                ", objects=" + objects +
                ", clicks=" + clicks +
                '}';
    }

    public final int width;
    public final int height;
    public final @NonNull
    List<CustomLayoutObjectPlacement> objects;
    public final @NonNull List<CustomLayoutClick> clicks;
}
