/*
 * Runs when a popup closes. It reads the current popup's dismissAction before removeOverlay clears
 * currentPopup, then runs that action.
 */
package jp.co.ixvomex.solitaire.util;

import android.widget.PopupWindow;

final class PopupDismissListener
        implements PopupWindow.OnDismissListener {
    public void onDismiss() {
        PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;

        Runnable dismissAction = null;
        if (popup != null)  {
            dismissAction = popup.dismissAction;
        }
        PopupHelpers.removeOverlay();

        if (dismissAction != null) {
            dismissAction.run();
        }
    }
}
