/*
 * Signs the user out by clearing the AWapiConfig user id and token and the user's pending params.
 * It then hides the user button when the current activity has one and reloads items. Last, it
 * shows a sign-out confirmation whose two actions either open the gallery or run onDone through a
 * wrapper.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;
import android.view.View;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * サインアウト処理
 */
public final class SignOutRunnable implements Runnable {
    public final GameUser user;

    public final Runnable onDone;

    public SignOutRunnable(GameUser user, Runnable onDone) {
        this.user = user;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // サインアウト処理
        AWapiConfig.userId = null;
        AWapiConfig.userToken = null;
        user.pendingParams = null;

        View userButton = MyHelpers.currentActivity.findViewById(R.id.button_user);
        if (userButton != null) { // null になることがある
            userButton.setVisibility(View.GONE);
        }

        user.reloadItems(true);

        // サインアウトの確認
        Activity activity = MyHelpers.currentActivity;
        MyHelpers.showConfirmDialog(null, activity.getString(R.string.user_signout_warning), new GameUserGalleryLauncher(user, activity), new GameUserRunnableWrapper(user, onDone));
    }
}
