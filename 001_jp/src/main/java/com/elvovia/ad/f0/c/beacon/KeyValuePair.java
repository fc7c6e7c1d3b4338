/*
 * An immutable name and value string pair compared by value. The constructor's key argument is
 * stored in the field name.
 */
package com.elvovia.ad.f0.c.beacon;

import androidx.annotation.NonNull;

public final class KeyValuePair {
    public KeyValuePair(@NonNull String key, @NonNull String value) {
        this.name = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyValuePair))
            return false;
        KeyValuePair other = (KeyValuePair)o;
        // Both fields are dereferenced here, so a null name or value passed in spite of @NonNull
        // throws at this point.
        return name.equals(other.name) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Starting from 0, the result works out to 31 * name.hashCode() + value.hashCode().
        h = h * 31 + name.hashCode();
        h = h * 31 + value.hashCode();
        return h;
    }

    public final @NonNull String name;
    public final @NonNull String value;
}
