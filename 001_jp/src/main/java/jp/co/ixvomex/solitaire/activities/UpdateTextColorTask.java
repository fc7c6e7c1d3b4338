/*
 * Recolors the title text to follow press state: white while the given button or the shared
 * PressListner flag reports a press, otherwise a fixed opaque color.
 */
package jp.co.ixvomex.solitaire.activities;

import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.util.MyHelpers;

// 押下状態に応じてタイトル文字色を切り替える
public final class UpdateTextColorTask implements Runnable {
    public final Button button;

    public UpdateTextColorTask(Button button) {
        this.button = button;
    }

    @Override
    public final void run() {
        Button btn = this.button;

        // When the current activity has no view with this id, findViewById returns null and
        // nothing is recolored.
        TextView titleText = (TextView) MyHelpers.currentActivity.findViewById(2131362927);

        if (titleText != null) {
            int color;
            if (!MyHelpers.PressListner.pressed && !btn.isPressed()) {
                color = 0xFF6D4797;
            } else {
                // FFFFFF
                color = 0xFFFFFFFF;
            }

            titleText.setTextColor(color);
        }
    }
}
