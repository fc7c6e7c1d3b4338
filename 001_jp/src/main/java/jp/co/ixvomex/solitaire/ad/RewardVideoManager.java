/*
 * Coordinates loading, showing and finishing rewarded video ads through one lazily created
 * instance plus static state shared with the callback classes. load stores the success and failure
 * callbacks and stops background music. It then either hands off to LeakActivity, remembering the
 * current activity for a later restart, or shows a loading view and requests an ad that its
 * callbacks show at once. finishReward, reached from ad dismissal or from show, takes and clears
 * both callbacks and restarts the music unless a reward is paid. It then runs the success callback
 * or reports errorMessage, and relaunches the remembered activity.
 */
package jp.co.ixvomex.solitaire.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Locale;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.LeakActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/*
 * リワード動画の読み込みと表示
 */
public class RewardVideoManager {

    private static RewardVideoManager instance;
    /**
     * The activity that was current when load handed off to LeakActivity; finishReward takes it
     * and clears it, and restartActivity relaunches its class.
     */
    private static android.app.Activity pendingActivity;

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    static RewardedAd rewardedAd;
    /**
     * Cleared by load and when an ad is shown, set by RewardEarnedListener; a reward is paid only
     * when this flag and the israiseReward argument are both true.
     */
    static boolean rewardEarned;
    public View rewardView;
    Runnable onRewardedTask;
    MyHelpers.RunnableArgs2 onRewardedArgsTask;
    public String errorMessage;

    static void finishReward(boolean israiseReward) {
        // This runs first on every path, so currentActivity must be non-null whenever finishReward
        // is called.
        CommonPopup.setOverlayVisible((ViewGroup) MyHelpers.currentActivity.getWindow().getDecorView(), true);

        Activity activity = pendingActivity;
        pendingActivity = null;
        // Both callbacks are copied and cleared before either runs, so the callbacks of one load
        // run at most once even if finishReward is reached again.
        Runnable onRewardedTask = getInstance().onRewardedTask;
        MyHelpers.RunnableArgs2 onRewardedArgsTask = getInstance().onRewardedArgsTask;
        getInstance().onRewardedTask = null;
        getInstance().onRewardedArgsTask = null;

        // Music restarts with the resource id saved by load whenever no reward is paid, and only
        // if an activity was remembered.
        if (rewardEarned == false || israiseReward == false) {
            // 音楽再生
            if (activity != null) {
                GameOptions options = GameOptions.getInstance();
                AppBean.startBgm(activity.getApplicationContext(), getInstance().savedCount, options.volumeBgm, options.soundEnabled);
            }
        }

        // Example: rewardEarned true with israiseReward false takes the else branch, so the
        // failure callback receives errorMessage, which may be null.
        if (rewardEarned && israiseReward) {
            // 通知
            if (onRewardedTask != null) {
                onRewardedTask.run();
            }
            restartActivity(activity);
        } else {
            if (onRewardedArgsTask != null) {
                onRewardedArgsTask.run(getInstance().errorMessage, null);
                restartActivity(activity);
            } else {
                // 少し遅延してからポップアップ表示
                String message = getInstance().errorMessage;
                // With no failure callback and no message, nothing is shown and the remembered
                // activity is not relaunched.
                if (message != null) {
                    MyHelpers.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyHelpers.showMessage(null, message, new Runnable() {
                                @Override
                                public void run() {
                                    restartActivity(activity);
                                }
                            });
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Starts the remembered activity's class from the current activity with the extra ignore=true;
     * a null activity means load never handed off, so nothing starts.
     */
    private static void restartActivity(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(MyHelpers.currentActivity, activity.getClass());
            i.putExtra("ignore", true);
            MyHelpers.currentActivity.startActivity(i);
        }
    }

    public void reset() {
        rewardedAd = null;
        this.onRewardedTask = null;
        this.onRewardedArgsTask = null;
    }

    // 実呼び出し、報酬付与する時
    public void show(boolean israiseReward, Runnable onReward, MyHelpers.RunnableArgs2 onRewardedArgs) {
        // Stores new callbacks and finishes at once without loading, so the reward is paid only if
        // rewardEarned is already true.
        this.onRewardedTask = onReward;
        this.onRewardedArgsTask = onRewardedArgs;
        finishReward(israiseReward);
    }

    public static class Callbacks {
        public Runnable onSuccess;
        public MyHelpers.RunnableArgs2 onFailure;
    }

    public Callbacks getCallbacks() {
        Callbacks callbacks = new Callbacks();
        // Returns the current callbacks without clearing them, so a later finishReward still runs
        // them.
        callbacks.onSuccess = this.onRewardedTask;
        callbacks.onFailure = this.onRewardedArgsTask;
        return callbacks;
    }

    /**
     * Read once per load and reset to true there, so setting it false skips the LeakActivity
     * hand-off for the next load only.
     */
    public boolean leakActivityEnabled = true;
    /**
     * Resource id of the music that was playing when load stopped it; finishReward restarts it
     * from this id.
     */
    private int savedCount;

    // 準備して画面側から手動再生する時
    public void load(Runnable onRewarded, ViewGroup overlay, MyHelpers.RunnableArgs2 onRewardedArgs, boolean noAdvertisement) {
        this.onRewardedTask = onRewarded;
        this.onRewardedArgsTask = onRewardedArgs;
        // Reset for each request so that an earlier reward or error does not carry into this one.
        rewardEarned = false;
        errorMessage = null;

        // 一時的にfalse対策
        boolean leakActivityEnabled = this.leakActivityEnabled;
        this.leakActivityEnabled = true;

        this.savedCount = AppBean.bgmResId;
        AppBean.stopBgm();

        // Example: leakActivityEnabled true and noAdvertisement false start LeakActivity in reward
        // mode and return without requesting an ad here.
        if (leakActivityEnabled && !noAdvertisement) {
            pendingActivity = MyHelpers.currentActivity;
            Intent i = new Intent(MyHelpers.currentActivity, LeakActivity.class);
            i.putExtra("mode", "reward");
            MyHelpers.currentActivity.startActivity(i);
            return;
        }

        // ロード中の表示
        rewardView = overlay.findViewById(R.id.reward_loading);
        if (rewardView != null) {
            rewardView.setVisibility(View.VISIBLE);
        }

        AdRequest.Builder builder = new AdRequest.Builder();

        // The slot and ad unit ids are chosen by comparing the default locale with Locale.JAPAN:
        // ja_JP takes the first of each pair, and any other locale takes the second.
        String slotId = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "YOUR_APS_SLOT_ID_JA" : "YOUR_APS_SLOT_ID_EN";
        builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, DTBAdUtil.createAdMobInterstitialRequestBundle(slotId));

        AdRequest adRequest = builder.build();
        OnUserEarnedRewardListener userEarnedRewardListener = new RewardEarnedListener(this);
        FullScreenContentCallback fullScreenContentCallback = new RewardFullScreenCallback(this);

        String adUnitId =Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "YOUR_ADMOB_REWARDED_UNIT_ID_JA" : "YOUR_ADMOB_REWARDED_UNIT_ID_EN";

        RewardedAd.load(MyHelpers.currentActivity, adUnitId,
                adRequest,
                new RewardLoadCallback(this, fullScreenContentCallback, userEarnedRewardListener));
    }
}
