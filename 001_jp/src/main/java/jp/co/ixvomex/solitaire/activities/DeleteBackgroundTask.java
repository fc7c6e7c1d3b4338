package jp.co.ixvomex.solitaire.activities;

import android.widget.GridView;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.GameOptions;

// 写真背景を削除して一覧を更新する
public final class DeleteBackgroundTask implements Runnable {
    public final OptionsDesignActivity.BGClickListner listener;
    public final ArrayList photos;
    public final int position;
    public final OptionsDesignActivity activity;
    public final int gridViewId;

    public DeleteBackgroundTask(OptionsDesignActivity.BGClickListner listener, ArrayList photos, int position, OptionsDesignActivity activity, int gridViewId) {
        this.listener = listener;
        this.photos = photos;
        this.position = position;
        this.activity = activity;
        this.gridViewId = gridViewId;
    }

    @Override
    public final void run() {
        OptionsDesignActivity.BGClickListner listener = this.listener;
        ArrayList photos = this.photos;
        int position = this.position;
        OptionsDesignActivity activity = this.activity;
        int gridViewId = this.gridViewId;

        // The file name is read before the list entry is removed, because removal shifts later
        // positions.
        String sPath = (String) photos.get(position);
        activity.deleteFile(sPath);
        activity.removeCachedImage(sPath);

        // position must still match this photo's index in GameOptions for listener.type.
        GameOptions.getInstance().removeBackgroundAt(listener.type, position);

        // Removed last, after file, cache and option cleanup. The adapter is then told to redraw
        // the shortened list.
        photos.remove(position);
        ((OptionsDesignActivity.MyphotoListArrayAdapter) ((GridView) activity.findViewById(gridViewId)).getAdapter()).notifyDataSetChanged();
        activity.refreshPreview();
    }
}
