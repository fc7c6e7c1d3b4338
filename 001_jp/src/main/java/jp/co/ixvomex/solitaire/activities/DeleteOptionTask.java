package jp.co.ixvomex.solitaire.activities;

import android.widget.GridView;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.GameOptions;

// カード裏の写真を削除して一覧を更新する
public final class DeleteOptionTask implements Runnable {
    public final OptionsDesignActivity activity;
    public final int position;

    public DeleteOptionTask(OptionsDesignActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        OptionsDesignActivity activity = this.activity;
        int position = this.position;
        // The same position indexes cardBackFiles and the card backs in GameOptions. Both are
        // removed at it so they stay aligned.
        String sPath = activity.cardBackFiles.get(position);
        activity.deleteFile(sPath);
        activity.removeCachedImage(sPath);
        GameOptions.getInstance().removeCardBack(position);
        // Removal shifts later entries down, so the grid is notified right after.
        activity.cardBackFiles.remove(position);
        ((OptionsDesignActivity.MyphotoListArrayAdapter) ((GridView) activity.findViewById(R.id.optoinList)).getAdapter()).notifyDataSetChanged();
    }
}
