package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.common.AppBean;

public final class GallerySoundOkTask implements Runnable {
    /**
     * Shared stateless instance that only plays the se_ok_s effect.
     */
    public static final GallerySoundOkTask INSTANCE = new GallerySoundOkTask();

    private GallerySoundOkTask() {
    }

    @Override
    public final void run() {
        AppBean.playSoundEffect("se_ok_s");
    }
}
