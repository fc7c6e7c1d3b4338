/*
 * Runnable posted after a Pangle app-open load error; it calls showAd on the owner with the
 * listener's activity and a null container.
 */
package jp.co.ixvomex.ad.adprofit;

class PangleAppOpenRetryTask implements Runnable{
    final PangleAppOpenLoadListener callback;

    PangleAppOpenRetryTask(PangleAppOpenLoadListener callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        callback.owner.showAd(callback.activity, null);
    }
}
