// Stand-in for the Five ad SDK's FiveAdState (SDK not served here), as returned by i_2.getState().
package com.elvovia.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADED,
    ERROR
}
