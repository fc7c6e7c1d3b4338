package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public final class GalleryRewardAdTask implements Runnable {
    public final GalleryActivity._onClickGallery listener;
    public final Runnable callback;

    public GalleryRewardAdTask(GalleryActivity._onClickGallery listener, Runnable callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final GalleryActivity._onClickGallery listener = this.listener;
        Runnable callback = this.callback;
        PopupHelpers.dismissCurrent();
        // The same 20-coin video reward as GalleryVideoAdTask. The callback goes to the completion
        // handler with the listener, after the current popup is dismissed.
        GameUser.getInstance().addCoinsAndCheckRankUp(20, "video", null, new GalleryActivity$_onClickGallery$2(listener, callback));
    }
}
