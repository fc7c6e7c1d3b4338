/*
 * Sets the shared flag RewardVideoManager.rewardEarned when the ad reports an earned reward;
 * finishReward pays out only while that flag is true.
 */
package jp.co.ixvomex.solitaire.ad;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardEarnedListener implements OnUserEarnedRewardListener {
    RewardEarnedListener(RewardVideoManager manager) {
    }

    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        RewardVideoManager.rewardEarned = true;
    }
}
