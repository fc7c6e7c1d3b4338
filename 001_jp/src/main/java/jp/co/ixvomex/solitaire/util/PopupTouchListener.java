/*
 * Consumes every touch by returning true, so views covered by the overlay receive none.
 */
package jp.co.ixvomex.solitaire.util;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener
        implements View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event) {
        return (true);
    }
}
