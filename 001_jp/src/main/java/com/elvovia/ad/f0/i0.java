/*
 * Static checks on a c.a ad. a() looks up the ad's g.a limit for a user id and reports whether
 * that limit has the field that matters for the given g_2 constant. b() reports whether the ad's
 * time f has not yet passed and at least one limit in z is matched by a rule in y.
 */
package com.elvovia.ad.f0;

import com.elvovia.ad.f0.c.n;
import com.elvovia.ad.f0.c.o.d;

public final class i0 {

    static {
        i0.class.toString();
    }

    public static boolean a(com.elvovia.ad.g_2 adType, com.elvovia.ad.f0.c.a ad, String impressUserId) {

        d adWindow = ad.F;

        com.elvovia.ad.f0.c.g.a ua = com.elvovia.ad.f0.c.a.a(ad, impressUserId);

        // No limit for this user means no check applies, so the answer is false.
        if (ua == null) {
            return false;
        }

        int impressOrClickLimit;

        com.elvovia.ad.f0.c.g.a adLimit = com.elvovia.ad.f0.c.a.a(ad, impressUserId);
        if (adLimit != null) {
            // Only the enum constants with ordinals 6 and 7 have a limit check.
            switch (adType.ordinal()) {
                case 6:
                    impressOrClickLimit = adLimit.c != null ? 1 : 0;
                    break;
                case 7:
                    impressOrClickLimit = adLimit.d != null ? 1 : 0;
                    break;
                default:
                    impressOrClickLimit = 0;
            }
        } else {
            impressOrClickLimit = 0;
        }

        return impressOrClickLimit != 0;
    }

    public static boolean b(com.elvovia.ad.f0.c.a ad, long currentTime) {
        // An f equal to currentTime still passes; only an earlier f returns false.
        if (ad.f < currentTime) {
            return false;
        }

        // An empty z returns false; the first limit whose a equals, by ==, the b of some rule in y
        // returns true.
        for (com.elvovia.ad.f0.c.g.a adLimit : ad.z) {
            boolean matched = false;
            for (n rule : ad.y) {
                if (rule.b == adLimit.a) {
                    matched = true;
                    break;
                }
            }
            if (matched) return true;
        }
        return false;
    }
}
