package jp.co.ixvomex.solitaire.popup;

import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * Shared stateless instance. Each run only plays the popup_gain sound.
 */
public final class PopupGainEventOne implements Runnable {
    public static final PopupGainEventOne INSTANCE = new PopupGainEventOne();

    private PopupGainEventOne() {
    }

    @Override
    public final void run() {
        AppBean.playSoundEffect("popup_gain");
    }
}
