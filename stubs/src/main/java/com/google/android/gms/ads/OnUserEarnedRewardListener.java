// Stand-in for the Google Mobile Ads SDK (not served here): no ad server, so every load fails through the callback given.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
