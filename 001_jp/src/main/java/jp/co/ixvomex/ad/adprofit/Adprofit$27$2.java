package jp.co.ixvomex.ad.adprofit;

class Adprofit$27$2 implements Runnable{
    final Adprofit$27 callback;

    Adprofit$27$2(Adprofit$27 callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        int adType1Tmp = Adprofit.DEFAULT_FLAG;
        // Runs showAd on the UI thread after an app-open load error.
        callback.owner.showAd(callback.activity, null);
    }
}
