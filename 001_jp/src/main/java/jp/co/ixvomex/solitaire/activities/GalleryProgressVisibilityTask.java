package jp.co.ixvomex.solitaire.activities;

import android.view.View;

import jp.co.ixvomex.solitaire.R;

// プログレス表示の切り替え
public final class GalleryProgressVisibilityTask implements Runnable {
    public final GalleryActivity activity;
    public final boolean visible;

    public GalleryProgressVisibilityTask(GalleryActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        GalleryActivity activity = this.activity;
        boolean visible = this.visible;
        View progress = activity.findViewById(R.id.progressBar);
        if (progress != null) {
            // Hiding uses GONE, not INVISIBLE, so the bar gives up its layout space. A missing
            // progress view is ignored.
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }
}
