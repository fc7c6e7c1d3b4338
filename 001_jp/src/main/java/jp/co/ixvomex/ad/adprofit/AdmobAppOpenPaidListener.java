/*
 * Receives paid events for one loaded app-open ad and hands each value in micros, with the load
 * callback's application context, to AdprofitAnalyzeAds.analyze, which logs it and sends an
 * "AdsRevenue" Firebase event.
 */
package jp.co.ixvomex.ad.adprofit;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

class AdmobAppOpenPaidListener implements OnPaidEventListener{
    /**
     * The load callback that created this listener; only its activity is read here.
     */
    final AdmobAppOpenLoadCallback callback;
    /**
     * The ad this listener was attached to, read only for its unit id and adapter class name.
     */
    final AppOpenAd ad;

    AdmobAppOpenPaidListener(AdmobAppOpenLoadCallback callback, AppOpenAd ad){
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        String.format(
                "Paid event of value %d microcents in currency %s of precision %s%n"
                        + " occurred for ad unit %s from ad network %s.",
                adValue.getValueMicros(),
                adValue.getCurrencyCode(),
                adValue.getPrecisionType(),
                ad.getAdUnitId(),
                ad.getResponseInfo().getMediationAdapterClassName());

        // Revenue is passed on in micro units of the ad's currency. It is skipped when the load
        // callback had no activity.
        if(callback.activity != null) {
            AdprofitAnalyzeAds.analyze(callback.activity.getApplicationContext(), adValue.getValueMicros());
        }
    }
}
