package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameUser;

public final class GallerySubmitTask implements Runnable {
    public final Activity activity;
    public final String id;
    public final String status;
    public final String ctx;
    public final HashMap attrs;
    public final boolean useHttp;

    public GallerySubmitTask(Activity activity, String id, String status, String ctx, HashMap attrs, boolean useHttp) {
        this.activity = activity;
        this.id = id;
        this.status = status;
        this.ctx = ctx;
        this.attrs = attrs;
        this.useHttp = useHttp;
    }

    @Override
    public final void run() {
        String id = this.id;
        // status and ctx are passed on as the second and third downloadItem arguments.
        String name = this.status;
        String ts = this.ctx;
        HashMap attrs = this.attrs;
        boolean useHttp = this.useHttp;

        Activity activity = this.activity;

        AppBean.playSoundEffect("se_ok_s");

        // The progress bar is shown only for a GalleryActivity. Other activities still get the
        // download.
        if (activity instanceof GalleryActivity) {
            GalleryActivity galleryActivity = (GalleryActivity) activity;
            Runnable progressTask = new GalleryProgressVisibilityTask(galleryActivity, true);
            // runOnUiThread runs at once on the UI thread and queues otherwise, so the bar may
            // appear after the download has started.
            galleryActivity.runOnUiThread(progressTask);
        }

        GameUser.getInstance().downloadItem(id, name, ts, attrs, useHttp);
    }
}
