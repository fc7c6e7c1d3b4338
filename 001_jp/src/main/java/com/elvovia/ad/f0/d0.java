/*
 * Callback interface that receives a width and height pair.
 */
package com.elvovia.ad.f0;

public interface d0 {
    void a(int width, int height);
}
