/*
 * Runnable that opens the gallery screen from the activity it was built with; the GameUser
 * argument is not kept.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;
import android.content.Intent;

import jp.co.ixvomex.solitaire.activities.GalleryActivity;

class GameUserErrorDialog implements Runnable{
    final Activity activity;
    GameUserErrorDialog(GameUser user, Activity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivity(intent);
    }
}
