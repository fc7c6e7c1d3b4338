package jp.co.ixvomex.solitaire.popup;

import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * Shared stateless instance. Each run only plays the popup_gain sound.
 */
public final class PopupGainEventTwo implements Runnable {
    public static final PopupGainEventTwo INSTANCE = new PopupGainEventTwo();

    private PopupGainEventTwo() {
    }

    @Override
    public final void run() {
        AppBean.playSoundEffect("popup_gain");
    }
}
