// Stand-in for the Five ad SDK's minified ad state (SDK not served here), as returned by i_2.d().
package com.elvovia.ad;

public enum m {
    NOT_LOADED,
    LOADED,
    ERROR
}
