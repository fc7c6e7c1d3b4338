/*
 * Handles an OK click by playing a sound, dismissing the current popup and clearing the tracked
 * popup and overlay. No parent popup is restored.
 */
package jp.co.ixvomex.solitaire.util;

import android.view.View;

import jp.co.ixvomex.solitaire.common.AppBean;

final class PopupOkListener
        implements View.OnClickListener {
    public void onClick(View v) {
        AppBean.playSoundEffect("se_ok_s");
        PopupHelpers.dismissCurrent();
        PopupHelpers.currentPopup = null;
        PopupHelpers.currentOverlay = null;
    }
}
