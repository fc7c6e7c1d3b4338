package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdInterstitial;
import com.elvovia.ad.FiveAdLoadListener;
import com.elvovia.ad.FiveAdState;
import com.elvovia.ad.FiveAdViewEventListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;

/**
 * Holds the ad state for banners from Facebook Audience Network, Five and i-mobile native ads, and
 * for up to three Five interstitials in slots 68, 101 and 112. Its SDK listeners are static nested
 * classes that reach it only through weak references.
 */
public class Adprofit {

  // Ad slot flag
  private static boolean adReady;
  public static final int DEFAULT_SETTING;

  // AdSlot History
  private static int lastAdType;

  private static boolean initialized;
  private Runnable delayedTask;
  /**
   * There is one flag per interstitial slot (68, 101, 112), set by the first load error of that
   * slot.
   */
  boolean adType68Disabled;
  boolean adType101Disabled;
  boolean adType112Disabled;

  AdprofitCallback callback;

  private HashMap<String, String> settings;
  boolean loadingBanner;
  private Runnable timeoutTask;
  boolean showingBanner;
  private String appKey;
  private String unitKey;
  private HashMap<String, MyListItem> listItems = new HashMap<>();
  private int adCount = 0;
  private String adTag = "";
  public InterstitialAds interstitialAds = new InterstitialAds();
  BannerAds bannerAds = new BannerAds();
  private float displayDensity = -1.0F;
  private String countryFilter = "*";
  private String languageFilter = "*";
  private String carrierFilter = "*";
  private String osVersionFilter = "*";
  private String deviceFilter = "*";
  private String appVersionFilter = "*";
  private String modelFilter = "*";
  private String timezoneFilter = "*";
  private String regionFilter = "*";
  private boolean firstLoad = true;
  private String currentUnitId;

  private static class MyFbAdListener implements AdListener {

    int adSlot = 0;
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<AdView> adViewRef = null;

    /**
     * Only weak references are held, so the ad SDK, which keeps the listener, does not keep the
     * Activity, its views or this Adprofit alive. If any of them has been collected, each callback
     * returns without doing anything.
     */
    public MyFbAdListener(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, AdView adView) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.adViewRef = new WeakReference<AdView>(adView);
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
      String info = "MyFbAdListener onError code=" + adError.getErrorCode() +
              " msg=" + adError.getErrorMessage();

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null || activity == null || adContainer == null || adView == null) return;

      // After an error, the pending timeout is cancelled and the Facebook banner path is entered
      // again with the same slot and views. This is the same call an expired timeout makes.
      adprofit.cancelDelayed(false);
      showFacebookBanner(adprofit, adSlot, activity, adContainer, adView);

    }


    @Override
    public void onAdLoaded(Ad ad) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null || activity == null || adContainer == null || adView == null) return;

      // cancelDelayed gets true after a successful load and false after an error or failure.
      adprofit.cancelDelayed(true);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Clear other ads and show the loaded one
          adprofit.clearBannerAds(adContainer, adprofit.bannerAds, adView);
          // addView throws IllegalStateException for a view that already has a parent, so an
          // AdView still attached after clearBannerAds is left where it is.
          if (adView.getParent() == null) {
            adContainer.addView(adView);
          }
          adprofit.resetAdTypeFlags();
        }
      });
    }

    @Override
    public void onAdClicked(Ad ad) {
      Activity activity = activityRef.get();
      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;

      // Clicks are recorded under the instance's adTag as it stands when the click arrives.
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
  }

  /**
   * Scheduled as the pending task while a Facebook banner loads. It acts only if no load or error
   * callback has cancelled it first.
   */
  private static class OnTimeoutCallbackFAN implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<AdView> adViewRef = null;
    int adSlot = 0;

    public OnTimeoutCallbackFAN(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, AdView adView) {
      this.adSlot = adSlot;
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      adViewRef = new WeakReference<AdView>(adView);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      AdView adView = adViewRef.get();

      if (adprofit == null ||
              activity == null ||
              adContainer == null ||
              adView == null) return;

      // A timeout acts only while it is still the pending task. A load or error callback that
      // arrived first has already called cancelDelayed, so a stale timeout returns without
      // touching the banner.
      if (adprofit.isPendingTask(this) == false) return;

      // adReady is static, so it gates the timeouts of every Adprofit instance at once. While it
      // is false, an expired timeout does nothing and no fallback ad is tried.
      if(!adReady) return;
      showFacebookBanner(adprofit, adSlot, activity, adContainer, adView);

    }

  }

  private static class MyFiveAdInterstitialViewEventListener implements FiveAdViewEventListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;

    public MyFiveAdInterstitialViewEventListener(int adSlot, Adprofit adprofit,
                                                 Activity activity) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFiveAdStart(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null) return;
      // Opening an interstitial stamps the shared lastShownTime and marks it showing before the
      // primary callback runs.
      InterstitialAds.lastShownTime = System.currentTimeMillis();
      adprofit.interstitialAds.isShowing = true;
      adprofit.runPrimaryCallback();
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdImpression(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdClick(@NonNull FiveAdInterface adEnvironment) {
      Activity activity = activityRef.get();

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;

      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);
    }

    @Override
    public void onFiveAdClose(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();

      if (adprofit == null || activity == null) return;

      // isShowing is cleared before showAd runs, so a reload that finishes later is not blocked by
      // the pendingShow && !isShowing check in the interstitial load listener.
      adprofit.interstitialAds.isShowing = false;
      InterstitialAds.lastShownTime = System.currentTimeMillis();
      adprofit.runSecondaryCallback();
      recalculate(adprofit);
      // With skipReload set, closing an interstitial is not followed by another showAd call.
      if(!adprofit.interstitialAds.skipReload) adprofit.showAd(activity, null);

    }

    @Override
    public void onFiveAdReplay(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdPause(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdResume(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdStall(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdRecover(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
    }
  }

  private static class MyFiveAdInterstitialLoadListener implements FiveAdLoadListener {

    int adSlot = 0;
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    boolean showAfterLoad;

    public MyFiveAdInterstitialLoadListener(int adSlot, Adprofit adprofit,
                                            Activity activity,
                                            boolean showAfterLoad) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.showAfterLoad = showAfterLoad;
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface adEnvironment) {
      FiveAdState loadedFlag = FiveAdState.LOADED;

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null) return;

      // Each slot only reacts to the interstitial it belongs to
      if(adSlot == 68 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitial) return;
      if(adSlot == 101 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitialSecond) return;
      if(adSlot == 112 &&
              adEnvironment != adprofit.interstitialAds.fiveInterstitialThird) return;
      // pendingShow is cleared before showing, so a later load of another slot cannot show a
      // second interstitial for the same request. Nothing is shown while an interstitial is
      // already on screen.
      if(adprofit.interstitialAds.pendingShow && !adprofit.interstitialAds.isShowing) {
        adprofit.interstitialAds.pendingShow = false;
        long currentTime = System.currentTimeMillis();

        if(adSlot == 68){
          // The interstitial is shown only if it is LOADED at this moment. Otherwise the request
          // is dropped, because pendingShow is already cleared.
          if(adprofit.interstitialAds.fiveInterstitial != null &&
                  adprofit.interstitialAds.fiveInterstitial.getState() == loadedFlag){
            // lastShownTime is static and shared by every instance and slot. It is stamped here
            // before show(), and again in onFiveAdStart and onFiveAdClose.
            InterstitialAds.lastShownTime = currentTime;
            // Sound is enabled only when the listener was built with showAfterLoad set.
            adprofit.interstitialAds.fiveInterstitial.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitial.show();
          }
        }
        if(adSlot == 101){
          if(adprofit.interstitialAds.fiveInterstitialSecond != null &&
                  adprofit.interstitialAds.fiveInterstitialSecond.getState() == loadedFlag){
            InterstitialAds.lastShownTime = currentTime;
            adprofit.interstitialAds.fiveInterstitialSecond.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitialSecond.show();
          }
        }

        if(adSlot == 112){
          if(adprofit.interstitialAds.fiveInterstitialThird != null &&
                  adprofit.interstitialAds.fiveInterstitialThird.getState() == loadedFlag){
            InterstitialAds.lastShownTime = currentTime;
            adprofit.interstitialAds.fiveInterstitialThird.enableSound(showAfterLoad);
            adprofit.interstitialAds.fiveInterstitialThird.show();
          }
        }
      }
    }

    @Override
    public void onFiveAdLoadError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
      String info = "MyFiveAdInterstitialListener onFiveAdError error=" + errorCategory;
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();

      if (adprofit == null || activity == null) return;

      // The disabled flag makes each slot fail over only once. A repeated error for a slot that is
      // already disabled does not null the interstitial again or trigger another showAd. The
      // failed interstitial is dropped and the slot marked before showAd is posted to the UI
      // thread.
      if(adSlot == 68 && !adprofit.adType68Disabled){
        adprofit.interstitialAds.fiveInterstitial = null;
        adprofit.adType68Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

      if(adSlot == 101 && !adprofit.adType101Disabled){
        adprofit.interstitialAds.fiveInterstitialSecond = null;
        adprofit.adType101Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

      if(adSlot == 112 && !adprofit.adType112Disabled){
        adprofit.interstitialAds.fiveInterstitialThird = null;
        adprofit.adType112Disabled = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adprofit.showAd(activity, null);
          }
        });
      }

    }


  }

  private static class MyFiveAdViewEventListener implements FiveAdViewEventListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;

    public MyFiveAdViewEventListener(int adSlot, Adprofit adprofit, Activity activity) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFiveAdStart(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdImpression(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdClick(@NonNull FiveAdInterface adEnvironment) {
      Activity activity = activityRef.get();

      Adprofit adprofit = adprofitRef.get();

      if (adprofit == null || activity == null) return;
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);

    }

    @Override
    public void onFiveAdClose(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdReplay(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdPause(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdResume(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdStall(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdRecover(@NonNull FiveAdInterface adEnvironment) {
    }

    @Override
    public void onFiveAdViewError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
    }
  }

  private static class MyFiveAdLoadListener implements FiveAdLoadListener {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<FiveAdInterface> fiveAdRef = null;
    int adSlot = 0;
    boolean autoPlay;
    int widthDp;
    int heightDp;

    public MyFiveAdLoadListener(int adSlot, Adprofit adprofit, Activity activity,
                                ViewGroup adContainer, FiveAdInterface fiveAd, boolean autoPlay,
                                int widthDp, int heightDp) {
      this.adSlot = adSlot;
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.fiveAdRef = new WeakReference<FiveAdInterface>(fiveAd);
      this.autoPlay = autoPlay;
      this.widthDp = widthDp;
      this.heightDp = heightDp;
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface adEnvironment) {
      Adprofit adprofit = adprofitRef.get();
      final Activity activity = activityRef.get();
      final ViewGroup adContainer = containerRef.get();
      final FiveAdInterface fiveAd = fiveAdRef.get();


      if (adprofit == null || activity == null || adContainer == null || fiveAd == null) return;

      adprofit.cancelDelayed(true);
      // View changes are posted to the UI thread because Android views may only be touched from
      // it, whatever thread the SDK calls back on.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Clear other ads
          adprofit.clearBannerAds(adContainer, adprofit.bannerAds, null);

          DisplayMetrics metrics = new DisplayMetrics();
          Display display = activity.getWindowManager().getDefaultDisplay();
          display.getMetrics(metrics);

          FrameLayout.LayoutParams params = null;


          // Sizes are given in dp and converted to pixels with the screen density, truncating
          // toward zero. For example, 320 x 50 dp at density 2.75 gives 880 x 137 px (137.5
          // truncated).
          params = new FrameLayout.LayoutParams(
                  (int) (widthDp * metrics.density),
                  (int) (heightDp * metrics.density));
          params.gravity = Gravity.CENTER_HORIZONTAL;

          // The cast requires the Five ad object to be a ViewGroup; any other FiveAdInterface
          // implementation throws ClassCastException here.
          adContainer.addView((ViewGroup) fiveAd, params);

          fiveAd.enableSound(autoPlay);

          adprofit.resetAdTypeFlags();
        }
      });

    }

    @Override
    public void onFiveAdLoadError(@NonNull FiveAdInterface adEnvironment, @NonNull FiveAdErrorCode errorCategory) {
      String info = "MyFiveAdListener onFiveAdLoadError error=" + errorCategory;

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      FiveAdInterface fiveAd = fiveAdRef.get();

      if (adprofit == null || activity == null || adContainer == null || fiveAd == null) return;

      // A load error and an expired timeout both end in showFiveCorpAd with the same slot,
      // activity, container and view.
      adprofit.cancelDelayed(false);
      showFiveCorpAd(adprofit, adSlot, activity, adContainer, fiveAd);
    }
  }

  /**
   * Same role as the Facebook timeout, for a Five banner; on expiry it retries through
   * showFiveCorpAd.
   */
  private static class OnTimeoutCallbackFive implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<FiveAdInterface> fiveAdRef = null;
    int adSlot = 0;

    public OnTimeoutCallbackFive(int adSlot, Adprofit adprofit, Activity activity, ViewGroup adContainer, FiveAdInterface fiveAd) {
      this.adSlot = adSlot;
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      fiveAdRef = new WeakReference<FiveAdInterface>(fiveAd);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      FiveAdInterface fiveAd = fiveAdRef.get();


      if (adprofit == null ||
              activity == null ||
              adContainer == null ||
              fiveAd == null) return;

      if (adprofit.isPendingTask(this) == false) return;

      if(!adReady) return;
      showFiveCorpAd(adprofit, adSlot, activity, adContainer, fiveAd);

    }

  }

  private static class MyImobileNativeAdListener extends ImobileSdkAdListener {
    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<ViewGroup> nativeContainerRef = null;

    public MyImobileNativeAdListener(Adprofit adprofit, Activity activity,
                                     ViewGroup adContainer, ViewGroup layout) {
      this.adprofitRef = new WeakReference<Adprofit>(adprofit);
      this.activityRef = new WeakReference<Activity>(activity);
      this.containerRef = new WeakReference<ViewGroup>(adContainer);
      this.nativeContainerRef = new WeakReference<ViewGroup>(layout);
    }

    @Override
    public void onAdShowCompleted() {
    }

    @Override
    public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeObject> nativeList) {
      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null || activity == null || adContainer == null || nativeContainer == null) return;

      // The timeout is cancelled even if the list turns out to be empty, in which case the loop
      // never runs and nothing is shown.
      adprofit.cancelDelayed(true);
      // List of ad data received

      for (ImobileSdkAdsNativeObject nativeData : nativeList) {
        final String nativeImgTag = "adImage";
        final String nativeTitleTag = "adTitle";
        final String nativeDescriptionTag = "adDescription";
        final String nativeAdParentTag = "nativeAdParent";

        nativeData.getTitle();
        // The parent view is found by the resource name nativeAdParent in the app's own package,
        // while title, description and image are found by view tags. Any of them missing from the
        // layout is skipped, and the rest is still filled in.
        int adNativeParentId = activity.getResources().getIdentifier(nativeAdParentTag, "id", activity.getPackageName());
        ViewGroup nativeAdParent = (ViewGroup) nativeContainer.findViewById(adNativeParentId);
        if (nativeAdParent != null) {
          nativeAdParent.setVisibility(View.VISIBLE);
          // The click event is attached only when the parent view exists in the layout.
          nativeData.setClickEvent(nativeAdParent);
        }
        TextView title = nativeContainer.findViewWithTag(nativeTitleTag);
        if (title != null) title.setText(nativeData.getTitle());
        TextView description = nativeContainer.findViewWithTag(nativeDescriptionTag);
        if (description != null) description.setText(nativeData.getDescription());

        // The image arrives later through its own listener, which looks the ImageView up again by
        // tag when it does.
        nativeData.getAdImage(activity, new ImobileSdkAdListener() {

          @Override
          public void onNativeAdImageReciveCompleted(final Bitmap bitmap) {
            // Ad image data reception completion is notified
            ImageView imageView = nativeContainer.findViewWithTag(nativeImgTag);
            if (imageView != null) MyHelpers.setImageBitmap(imageView, bitmap);
          }

        });

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Clear other ads and show the native ad layout
            adprofit.clearBannerAds(adContainer, adprofit.bannerAds, nativeContainer);
            // The native layout may still be attached from an earlier ad, and adding it again
            // would throw.
            if (nativeContainer.getParent() == null) {
              adContainer.addView(nativeContainer);
            }
            adprofit.resetAdTypeFlags();
          }
        });
        break; // Only the first ad is used
      }
    }

    @Override
    public void onAdCliclkCompleted() {
      Activity activity = activityRef.get();
      if(activity == null) return;
      Adprofit adprofit = adprofitRef.get();
      if(adprofit == null) return;
      AdprofitAnalyzeAds.recordClick(activity.getApplicationContext(), adprofit.adTag);

    }

    @Override
    public void onAdCloseCompleted() {
      // Ad closing is notified
    }

    @Override
    public void onFailed(FailNotificationReason adError) {
      String info = "MyImobileNativeAdListener onFailed error=" + adError;

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup adContainer = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null || activity == null || adContainer == null || nativeContainer == null)
        return;

      adprofit.cancelDelayed(false);
      // On failure only clearBannerAds runs; no other ad network is tried from here.
      activity.runOnUiThread(() -> adprofit.clearBannerAds(adContainer, adprofit.bannerAds, nativeContainer));
    }

    @Override
    public void onAdReadyCompleted() {
    }
  }

  /**
   * Same role for an i-mobile native ad; on expiry it only clears the container.
   */
  private static class OnTimeoutCallbackImobileNative implements Runnable {

    WeakReference<Adprofit> adprofitRef = null;
    WeakReference<Activity> activityRef = null;
    WeakReference<ViewGroup> containerRef = null;
    WeakReference<ViewGroup> nativeContainerRef = null;

    public OnTimeoutCallbackImobileNative(Adprofit adprofit, Activity activity, ViewGroup adContainer, ViewGroup nativeContainerRef) {
      adprofitRef = new WeakReference<Adprofit>(adprofit);
      activityRef = new WeakReference<Activity>(activity);
      containerRef = new WeakReference<ViewGroup>(adContainer);
      this.nativeContainerRef = new WeakReference<ViewGroup>(nativeContainerRef);
    }

    @Override
    public void run() {

      Adprofit adprofit = adprofitRef.get();
      Activity activity = activityRef.get();
      ViewGroup container = containerRef.get();
      ViewGroup nativeContainer = nativeContainerRef.get();

      if (adprofit == null ||
              activity == null ||
              container == null ||
              nativeContainer == null) return;

      if (adprofit.isPendingTask(this) == false) return;

      if(!adReady) return;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The native timeout only clears banners and tries no fallback ad.
          adprofit.clearBannerAds(container, adprofit.bannerAds, nativeContainer);
        }
      });

    }

  }

}
