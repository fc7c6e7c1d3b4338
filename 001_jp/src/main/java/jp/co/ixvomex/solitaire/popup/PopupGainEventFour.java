package jp.co.ixvomex.solitaire.popup;

import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * Shared stateless instance. Each run only plays the popup_gain sound.
 */
public final class PopupGainEventFour implements Runnable {
    public static final PopupGainEventFour INSTANCE = new PopupGainEventFour();

    private PopupGainEventFour() {
    }

    @Override
    public final void run() {
        AppBean.playSoundEffect("popup_gain");
    }
}
