package jp.co.ixvomex.ad.adprofit;

class Adprofit$26$3 implements Runnable {
    final Adprofit$26 callback;

    Adprofit$26$3(Adprofit$26 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        // Tries showAd again after an app-open load failure, with a null container.
        callback.owner.showAd(callback.activity, null);
    }
}
