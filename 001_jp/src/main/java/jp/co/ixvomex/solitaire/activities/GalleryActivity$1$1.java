package jp.co.ixvomex.solitaire.activities;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class GalleryActivity$1$1 implements Runnable {
    GalleryActivity$1$1(View.OnClickListener listener) {
    }

    @Override
    public void run() {
        CommonPopup.setBannerVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);
        GalleryActivity.refreshUserView();
    }
}
