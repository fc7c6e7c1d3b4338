// Stand-in for the Five ad SDK's minified init-state class (SDK not served here): a() tells
// whether f1.c has initialized the SDK.
package com.elvovia.ad;

public class b {
    static boolean initialized;

    b() {
    }

    public static boolean a() {
        return initialized;
    }
}
