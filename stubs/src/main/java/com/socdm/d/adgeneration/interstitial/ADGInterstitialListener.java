// Stand-in for Ad Generation's ADGInterstitialListener (SDK not served here).
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

public abstract class ADGInterstitialListener extends ADGListener {
    public void onCloseInterstitial() {
    }
}
