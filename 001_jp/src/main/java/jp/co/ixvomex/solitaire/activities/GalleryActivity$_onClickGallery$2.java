package jp.co.ixvomex.solitaire.activities;

import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class GalleryActivity$_onClickGallery$2 implements Runnable {

	final Runnable action;

    GalleryActivity$_onClickGallery$2(GalleryActivity._onClickGallery listener, Runnable runnable) {
    	action = runnable;
	}
    
    @Override
    public void run() {
        CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);
        GalleryActivity.refreshUserView();
        action.run();
    }
}
