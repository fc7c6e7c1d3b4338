/*
 * Runnable posted after an AdMob app-open load fails; it calls showAd on the owner with the load's
 * activity and a null container.
 */
package jp.co.ixvomex.ad.adprofit;

class AdmobAppOpenRetryTask implements Runnable {
    final AdmobAppOpenLoadCallback callback;

    AdmobAppOpenRetryTask(AdmobAppOpenLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        callback.owner.showAd(callback.activity, null);
    }
}
