/*
 * Holds a list of c.a ads, a map from f_2 keys to longs and an optional map from string keys to c
 * lists, and provides the static a() that grades one ad against the j_2 records a d provider
 * returns for its slots. Grading checks every slot other than r first, then the record of slot r
 * itself, then movie-specific fallbacks, and wraps the resulting code together with the ad in an
 * r.
 */
package com.elvovia.ad.f0;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.f0.c.c;
import com.elvovia.ad.f0.c.m;
import com.elvovia.ad.f0.m.j_2;
import com.elvovia.ad.f0.t0.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class g_2 {

    @NonNull public final List<com.elvovia.ad.f0.c.a> a_4;
    @NonNull public Map<com.elvovia.ad.f0.c.f_2, Long> b;
    @Nullable public Map<String, List<c>> c;

    /**
     * Result code: 1 if a record of another slot fails its check, 4 if the primary record passes it,
     * 3 for the movie cases below, otherwise 2.
     */
    @NonNull
    public static r a(@NonNull com.elvovia.ad.f0.c.a ad, @NonNull d recordProvider) {
        j_2 primaryAdRecord = recordProvider.a(ad.r);
        List<j_2> relatedAdRecords = new ArrayList<>();
        // Slot r is skipped here; if ad.H holds only r, the list stays empty and no related
        // failure can occur.
        for (m adSlot : ad.H) {
            if (ad.r != adSlot) {
                relatedAdRecords.add(recordProvider.a(adSlot));
            }
        }
        int resultCode;
        boolean hasRelatedFailure = false;
        for (j_2 record : relatedAdRecords) {
            if (!record.e()) {
                hasRelatedFailure = true;
                break;
            }
        }
        if (hasRelatedFailure) {
            resultCode = 1;
        } else if (primaryAdRecord.e()) {
            resultCode = 4;
        } else {
            resultCode = 2;
            com.elvovia.ad.a format = ad.b;
            // Example: a MOVIE ad with h 2 and j.b 5 whose primary record's d has a true and c 7
            // gets 3, since 7 >= 5; with c 4 it stays 2.
            if (format == com.elvovia.ad.a.MOVIE && ad.h == 3) {
                resultCode = 3;
            } else if (format == com.elvovia.ad.a.MOVIE && ad.h == 2 && ad.j != null) {
                com.elvovia.ad.f0.w0.d value = primaryAdRecord.a();
                if (value.a && ((Integer) value.c).intValue() >= ad.j.b) {
                    resultCode = 3;
                }
            }
        }
        return new r(ad, resultCode);
    }

    public g_2(
            @NonNull ArrayList<com.elvovia.ad.f0.c.a> a_4,
            @NonNull Map<com.elvovia.ad.f0.c.f_2, Long> b,
            @Nullable Map<String, List<c>> c) {
        this.a_4 = a_4;
        this.b = b;
        this.c = c;
    }
}
