package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.widget.PopupWindow;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * Shared, stateless listener that toggles the achievements view in the current popup.
 */
public final class AchievementToggleListener implements View.OnClickListener {
    public static final AchievementToggleListener INSTANCE = new AchievementToggleListener();

    private AchievementToggleListener() {
    }

    @Override
    public final void onClick(View view) {
        PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;
        // Does nothing when there is no popup or it has no window.
        if (popup != null) {
            PopupWindow window = popup.window;
            if (window != null) {
                View toggleView = window.getContentView().findViewById(R.id.achievementsview);
                // Toggles between VISIBLE (0) and INVISIBLE (4), so a GONE view becomes visible.
                toggleView.setVisibility(toggleView.getVisibility() == 0 ? 4 : 0);
                GameOptions options = GameOptions.getInstance();
                // Read after the toggle, so the saved flag is true when the view is now hidden.
                options.achievements = toggleView.getVisibility() == 4;
                MyHelpers.saveBoolean("options_ach", options.achievements);
            }
        }
    }
}
