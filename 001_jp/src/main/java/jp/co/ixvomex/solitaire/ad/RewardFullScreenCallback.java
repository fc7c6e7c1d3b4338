/*
 * Follows the shown rewarded ad's full-screen events. Showing clears rewardEarned, so only a
 * reward earned during this showing counts. Dismissal drops the used ad, hides the loading view
 * after a delay and calls finishReward(true).
 */
package jp.co.ixvomex.solitaire.ad;

import android.os.Build;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import jp.co.ixvomex.solitaire.util.MyHelpers;

class RewardFullScreenCallback extends FullScreenContentCallback {
    RewardFullScreenCallback(RewardVideoManager manager) {
    }

    public void onAdShowedFullScreenContent() {
        RewardVideoManager.rewardEarned = false;
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
        RewardVideoManager.rewardedAd = null;
        // The field is cleared now, while the final local keeps the view for the delayed hide.
        final View dismissedView = RewardVideoManager.getInstance().rewardView;
        RewardVideoManager.getInstance().rewardView = null;
        // The view is hidden after 500 ms below API 26 and after 300 ms otherwise; finishReward
        // below runs without waiting for it.
        MyHelpers.handler.postDelayed(new Runnable() {
            public void run() {
                if (dismissedView != null) {
                    dismissedView.setVisibility(View.INVISIBLE);
                }
            }
        }, (long) (Build.VERSION.SDK_INT < 26 ? 500 : 300));
        RewardVideoManager.finishReward(true);
    }
}
