// Stand-in for the Five ad SDK's FiveAdInterstitial (SDK not served here): the app only imports
// this name and uses the interstitial under its minified name i_2.
package com.elvovia.ad;

public abstract class FiveAdInterstitial implements FiveAdInterface {
    FiveAdInterstitial() {
    }
}
