// Stand-in for the Five ad SDK's minified error reporter (SDK not served here): a() reports nothing.
package com.elvovia.ad;

public class d0 {
    d0() {
    }

    public static void a(Throwable throwable) {
    }
}
