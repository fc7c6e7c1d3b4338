package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

// ポップアップを閉じて動画視聴分のコインを付与する
public final class GalleryVideoAdTask implements Runnable {
    public final GalleryActivity$1 listener;

    public GalleryVideoAdTask(GalleryActivity$1 listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        PopupHelpers.dismissCurrent();
        // Fixed reward of 20 coins with source "video". The callback is bound to the listener this
        // task was created with.
        GameUser.getInstance().addCoinsAndCheckRankUp(20, "video", null, new GalleryActivity$1$1(this.listener));
    }
}
