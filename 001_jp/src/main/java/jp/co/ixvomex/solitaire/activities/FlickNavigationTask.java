package jp.co.ixvomex.solitaire.activities;

import android.view.View;

import jp.co.ixvomex.solitaire.util.MyHelpers;

// フリック方向に応じて前後の種類へ切り替える
public final class FlickNavigationTask implements Runnable {
    public final OptionsDesignActivity activity;

    public FlickNavigationTask(OptionsDesignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OptionsDesignActivity activity = this.activity;

        // Direction 1 moves to the previous type. Any other value moves to the next.
        int flickDirection = MyHelpers.FlickEventListner.direction;
        activity.flickDirection = flickDirection;
        if (activity.flickDirection == 1) {
            // Nothing switches at the first type, and likewise at the last type going forward.
            if (activity.typeIndex > 0) {
                int index = activity.typeIndex;
                View currentView = activity.findViewById(OptionsDesignActivity.typeButtonIds[index - 1]);
                activity.onClickType(currentView);
            }

            // Reset to 0 in both branches, even when no switch happened.
            activity.flickDirection = 0;
        } else {
            int index = activity.typeIndex;
            int[] typeViewIds = OptionsDesignActivity.typeButtonIds;
            if (index < typeViewIds.length - 1) {
                View currentView = activity.findViewById(typeViewIds[index + 1]);
                activity.onClickType(currentView);
            }

            activity.flickDirection = 0;
        }
    }
}
