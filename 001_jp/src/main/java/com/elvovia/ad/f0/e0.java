/*
 * Holds one shared UTF-8 Charset for encoding and decoding text.
 */
package com.elvovia.ad.f0;

import java.nio.charset.Charset;

public final class e0 {

    public static final Charset a = Charset.forName("UTF-8");
}
