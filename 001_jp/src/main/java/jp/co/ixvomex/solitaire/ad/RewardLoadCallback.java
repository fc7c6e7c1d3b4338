/*
 * Handles the result of RewardedAd.load for RewardVideoManager. On failure it drops any ad, hides
 * the loading view and stores a localized error in the manager, then either passes that error to
 * the failure callback or shows it as a message. On success it stores the ad in the shared static
 * field, attaches the full-screen callback and a paid-event listener, and shows the ad at once on
 * the current activity. The full-screen callback and the reward listener come in through the
 * constructor, so the manager chooses which instances receive show and reward events.
 */
package jp.co.ixvomex.solitaire.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import jp.co.ixvomex.ad.adprofit.AdprofitAnalyzeAds;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class RewardLoadCallback extends RewardedAdLoadCallback {
    final RewardVideoManager manager;
    final FullScreenContentCallback fullScreenCallback;
    final OnUserEarnedRewardListener rewardListener;

    RewardLoadCallback(RewardVideoManager manager, FullScreenContentCallback callback, OnUserEarnedRewardListener listener) {
        super();
        this.manager = manager;
        this.fullScreenCallback = callback;
        this.rewardListener = listener;
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.i("RewardVideo", loadAdError.getMessage());
        RewardVideoManager.rewardedAd = null;
        View dismissedView = RewardVideoManager.getInstance().rewardView;
        if (dismissedView != null) {
            dismissedView.setVisibility(View.INVISIBLE);
        }

        // errorMessage stays on the manager, so a later finishReward reports the same text; this
        // line needs a non-null current activity.
        this.manager.errorMessage = MyHelpers.currentActivity.getString(R.string.SOLITAIRE_MESSAGE_REQUESTAD_ERROR);
        if (this.manager.onRewardedArgsTask != null) {
            MyHelpers.RunnableArgs2 onFailure = RewardVideoManager.getInstance().onRewardedArgsTask;
            // Both callbacks are cleared before the failure one runs, so a later finishReward
            // finds neither and none runs twice.
            RewardVideoManager.getInstance().onRewardedTask = null;
            RewardVideoManager.getInstance().onRewardedArgsTask = null;
            if (onFailure != null) {
                onFailure.run(this.manager.errorMessage, null);
            }
        } else {
            // Without a failure callback, the error is shown as a message after 100 ms on the
            // shared handler.
            MyHelpers.handler.postDelayed(new Runnable() {
                public void run() {
                    MyHelpers.showMessage(null, RewardLoadCallback.this.manager.errorMessage);
                }
            }, 100L);
        }

    }

    public void onAdLoaded(@NonNull RewardedAd ad) {
        Log.i("RewardVideo", "ロード成功");
        Log.i("RewardVideo", String.format("request ad admob reward onAdLoaded adnw=%s", ad.getResponseInfo().getMediationAdapterClassName()));
        RewardVideoManager.rewardedAd = ad;
        // Set before show, so that dismissal reaches RewardFullScreenCallback and finishReward.
        RewardVideoManager.rewardedAd.setFullScreenContentCallback(this.fullScreenCallback);
        RewardVideoManager.rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            public void onPaidEvent(AdValue adValue) {
                String log = String.format("Paid event of value %d microcents in currency %s of precision %s%n occurred for ad unit %s from ad network %s.", adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), RewardVideoManager.rewardedAd.getAdUnitId(), RewardVideoManager.rewardedAd.getResponseInfo().getMediationAdapterClassName());
                Activity activity = MyHelpers.currentActivity;
                // Revenue in micros goes to AdprofitAnalyzeAds only while an activity is current,
                // since the analyzer takes its application context.
                if (activity != null) {
                    AdprofitAnalyzeAds.analyze(activity.getApplicationContext(), adValue.getValueMicros());
                }

            }
        });
        // Loading leads straight to showing; a ready ad is never held back for a separate show
        // call.
        RewardVideoManager.rewardedAd.show(MyHelpers.currentActivity, this.rewardListener);
    }
}
