// Stand-in for the Five ad SDK's FiveAdInterface (SDK not served here): what the listeners receive.
package com.elvovia.ad;

public interface FiveAdInterface extends h_2 {
    void enableSound(boolean enable);
}
