/*
 * Gathers device and app details from a Context: a per-install user id kept in the default shared
 * preferences, the version code of the installed com.google.android.gms package, and the display's
 * real width and height in pixels. The id is read or created once in the constructor and cached in
 * c, while the version and display size are queried anew on each call. Version lookups never
 * throw; failures come back as a g0 inside the d result.
 */
package com.elvovia.ad.f0;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.elvovia.ad.f0.w0.d;

import java.util.UUID;

public final class f0 {
    public final Context a;
    public final com.elvovia.ad.f0.c0.a b;
    public final String c;

    public f0(Context context) {
        this.a = context;
        this.b = new com.elvovia.ad.f0.c0.a(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = null;
        try {
            userId = sharedPreferences.getString("com.elvovia.ad.user.id", null);
        } catch (ClassCastException e) {
        }
        // Generate and store an id on first use or when the stored value has the wrong type.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("com.elvovia.ad.user.id", userId);
            // apply writes asynchronously; c is set from the local value, so the constructor does
            // not wait for the write to finish.
            editor.apply();
        }
        this.c = userId;
    }

    public final d<Integer> a() {
        try {
            PackageInfo info = this.a.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // Before API 28 the int versionCode is used; from API 28 on, the long code is cast to
            // int, which keeps its low 32 bits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return d.c(info.versionCode);
            } else {
                return d.c((int) (info.getLongVersionCode() & 0xFFFFFFFF));
            }
        } catch (Exception e) {
            // Any exception, including the package not being installed, is returned as a failure
            // rather than thrown.
            return d.a(
                    new g0(
                            h0.INITIALIZATION_ERROR_FAIL_TO_FETCH_PLAY_SERVICE_VERSION,
                            "Unknown error occurred when fetching Google Play Services version.",
                            e, null));
        }
    }

    public final int c() {
        WindowManager windowManager =
                (WindowManager) this.a.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = windowManager.getDefaultDisplay();
        // getRealSize reports the full display size, including areas used by system bars, so x is
        // the whole width in pixels.
        display.getRealSize(point);
        return point.x;
    }

    /**
     * Same lookup as c(), but returns the height.
     */
    public final int b() {
        WindowManager windowManager =
                (WindowManager) this.a.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(point);
        return point.y;
    }

    static {
        f0.class.toString();
    }
}
