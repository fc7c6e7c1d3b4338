// Stand-in for the Five ad SDK's FiveAdLoadListener (SDK not served here).
package com.elvovia.ad;

public interface FiveAdLoadListener {
    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}
