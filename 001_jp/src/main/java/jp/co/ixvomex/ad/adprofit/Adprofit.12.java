package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.elvovia.ad.i_2;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.co.ixvomex.ad.util.MyListItem;
import net.zucks.view.AdBanner;
import net.zucks.view.AdFullscreenInterstitial;
import net.zucks.view.AdInterstitial;

public class Adprofit {

	public static final int AD_MODE;
	private static boolean adReady;
	private String adUnitId;

	private AdObjectParams adParams2 = null;
	private static boolean initialized = false;
	private static int lastAdType;

	private Runnable timeoutRunnable;
	private Handler handler2;
	AdprofitCallback callback;
	/**
	 * Set when the adType 1 interstitial fails to load. It is never set by showing an ad, and it
	 * limits that slot to one fallback.
	 */
	boolean adShown; // ad_type1
	boolean adType24Disabled; // ad_type24
	/**
	 * Set when the adType 65 interstitial fails to load, which guards its single fallback.
	 */
	boolean adManagerLoaded; // ad_type65
	boolean started;
	private HashMap<String, MyListItem> adItems = new HashMap<>();

	private String adNetworkName;
	private Class<? extends MediationExtrasReceiver> mediationExtrasClass;
	private Bundle extras;
	private HashMap<String, String[]> adUnitIds;

	private int adSlotType;
	protected InterstitialAds secondaryInterstitialAds;
	/**
	 * An empty tag is still passed to click reporting and logs.
	 */
	private String adTag = "";
	public InterstitialAds interstitialAds = new InterstitialAds();
	/**
	 * Every pattern starts as "*".
	 */
	private String pattern = "*";
	private String patternSecond = "*";
	private String patternThird = "*";
	private String patternFourth = "*";
	private String patternFifth = "*";
	private String patternSixth = "*";
	private String patternSeventh = "*";
	private String patternEighth = "*";
	private String patternNinth = "*";
	private boolean enabled = true;

	static class AppOpenAds {
		AppOpenAd appOpenAd;
		AppOpenAd appOpenAdSecond;
		AppOpenAd appOpenAdThird;
		PAGAppOpenAd pagAppOpenAd;
		PAGAppOpenAd pagAppOpenAdSecond;
		PAGAppOpenAd pagAppOpenAdThird;

		private AppOpenAds() {
		}

		/**
		 * True if any one of the six slots is filled.
		 */
		static boolean hasAppOpenAd(AppOpenAds appOpenAds) {
			return appOpenAds.appOpenAd != null || appOpenAds.appOpenAdSecond != null || appOpenAds.appOpenAdThird != null
					|| appOpenAds.pagAppOpenAd != null || appOpenAds.pagAppOpenAdSecond != null || appOpenAds.pagAppOpenAdThird != null;
		}

		/**
		 * Listeners are removed before each reference is dropped, so a late callback from a
		 * released ad no longer reaches them. Null slots are skipped.
		 */
		static void destroyAppOpenAds(AppOpenAds appOpenAds) {
			if (appOpenAds.appOpenAd != null) {
				appOpenAds.appOpenAd.setOnPaidEventListener(null);
				appOpenAds.appOpenAd.setFullScreenContentCallback(null);
				appOpenAds.appOpenAd = null;
			}
			if (appOpenAds.appOpenAdSecond != null) {
				appOpenAds.appOpenAdSecond.setOnPaidEventListener(null);
				appOpenAds.appOpenAdSecond.setFullScreenContentCallback(null);
				appOpenAds.appOpenAdSecond = null;
			}
			if (appOpenAds.appOpenAdThird != null) {
				appOpenAds.appOpenAdThird.setOnPaidEventListener(null);
				appOpenAds.appOpenAdThird.setFullScreenContentCallback(null);
				appOpenAds.appOpenAdThird = null;
			}
			if (appOpenAds.pagAppOpenAd != null) {
				appOpenAds.pagAppOpenAd.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAd = null;
			}
			if (appOpenAds.pagAppOpenAdSecond != null) {
				appOpenAds.pagAppOpenAdSecond.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAdSecond = null;
			}
			if (appOpenAds.pagAppOpenAdThird != null) {
				appOpenAds.pagAppOpenAdThird.setAdInteractionListener(null);
				appOpenAds.pagAppOpenAdThird = null;
			}
		}
	}

	static class InterstitialAds {
		public boolean skipReload;
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;  // ad_type1
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialSecond;
		public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialThird;

		public boolean isShowing;
		/**
		 * Static, so it is shared by every Adprofit instance. After a close it holds the dismissal
		 * time, not the show time.
		 */
		public static long lastShownTime;
		public long lastRequestTime;
		public boolean pendingShow;
		/**
		 * 60000 ms is 60 seconds.
		 */
		public long intervalMillis = 60000; // 1 minute
		public AdManagerInterstitialAd adManagerInterstitial;
		public AdManagerInterstitialAd adManagerInterstitialSecond;
		public String adUnitKey;
		public MyMaioInterstitial maioInterstitial;
		public MyMaioInterstitial maioInterstitialSecond;
		public MyMaioInterstitial maioInterstitialThird;

		public ADGInterstitial adgInterstitial;
		// ADG
		public ADGInterstitial adgInterstitialSecond;
		public ADGInterstitial adgInterstitialThird;

		public ADGInterstitial adgInterstitialAlt; // ADG
		public ADGInterstitial adgInterstitialAlt2;

		public i_2 fiveInterstitial;
		public i_2 fiveInterstitialSecond;
		public i_2 fiveInterstitialThird;

		public AdInterstitial zucksInterstitial;
		// Zucks
		public AdFullscreenInterstitial zucksFullscreenInterstitial;

		private InterstitialAd facebookInterstitial;
		private InterstitialAd facebookInterstitialSecond;
		private InterstitialAd facebookInterstitialThird;

		public AdprofitInterstitial adprofitInterstitial;

		private InterstitialAds() {
		}

		/**
		 * A non-null adUnitKey alone counts as having an ad, even with every ad object null.
		 */
		public boolean hasAnyAd() {
			return admobInterstitial != null || admobInterstitialSecond != null || admobInterstitialThird != null
				|| adManagerInterstitial != null || adManagerInterstitialSecond != null
				|| adUnitKey != null
				|| maioInterstitial != null || maioInterstitialSecond != null || maioInterstitialThird != null
				|| adgInterstitial != null || adgInterstitialSecond != null || adgInterstitialThird != null
				|| adgInterstitialAlt != null || adgInterstitialAlt2 != null
				|| fiveInterstitial != null || fiveInterstitialSecond != null || fiveInterstitialThird != null
				|| zucksInterstitial != null || zucksFullscreenInterstitial != null
				|| facebookInterstitial != null || facebookInterstitialSecond != null || facebookInterstitialThird != null
				|| adprofitInterstitial != null;
		}

		/**
		 * Listeners are detached before dismiss() so the dismissal does not call back into this
		 * object. AdMob, Ad Manager and maio entries are only dropped by clearReferences.
		 */
		public void destroyAll() {
			if (adprofitInterstitial != null) {
				adprofitInterstitial.adView = null;
				// This clears the class-wide currentInstance as well as this ad's view.
				AdprofitInterstitial.currentInstance = null;
			}
			if (zucksInterstitial != null) {
				zucksInterstitial.dismiss();
			}
			if (zucksFullscreenInterstitial != null) {
				zucksFullscreenInterstitial.dismiss();
			}
			if (adgInterstitial != null) {
				adgInterstitial.setAdListener(null);
				adgInterstitial.dismiss();
			}
			if (adgInterstitialSecond != null) {
				adgInterstitialSecond.setAdListener(null);
				adgInterstitialSecond.dismiss();
			}
			if (adgInterstitialThird != null) {
				adgInterstitialThird.setAdListener(null);
				adgInterstitialThird.dismiss();
			}
			if (fiveInterstitial != null) {
				fiveInterstitial.b(null);
				fiveInterstitial.c(null);
			}
			if (fiveInterstitialSecond != null) {
				fiveInterstitialSecond.b(null);
				fiveInterstitialSecond.c(null);
			}
			if (fiveInterstitialThird != null) {
				fiveInterstitialThird.b(null);
				fiveInterstitialThird.c(null);
			}
			if (facebookInterstitial != null) {
				facebookInterstitial.destroy();
			}
			if (facebookInterstitialSecond != null) {
				facebookInterstitialSecond.destroy();
			}
			if (facebookInterstitialThird != null) {
				facebookInterstitialThird.destroy();
			}
			if (adgInterstitialAlt != null) {
				adgInterstitialAlt.setAdListener(null);
				adgInterstitialAlt.dismiss();
			}
			if (adgInterstitialAlt2 != null) {
				adgInterstitialAlt2.setAdListener(null);
				adgInterstitialAlt2.dismiss();
			}
			clearReferences();
		}

		/**
		 * This only drops references. skipReload, isShowing, pendingShow, lastRequestTime and
		 * intervalMillis keep their values.
		 */
		public void clearReferences() {
			admobInterstitial = null;
			admobInterstitialSecond = null;
			admobInterstitialThird = null;
			adManagerInterstitial = null;
			adManagerInterstitialSecond = null;
			adUnitKey = null;
			maioInterstitial = null;
			maioInterstitialSecond = null;
			maioInterstitialThird = null;
			zucksInterstitial = null;
			zucksFullscreenInterstitial = null;
			fiveInterstitial = null;
			fiveInterstitialSecond = null;
			fiveInterstitialThird = null;
			adgInterstitial = null;
			adgInterstitialSecond = null;
			adgInterstitialThird = null;
			adgInterstitialAlt = null;
			adgInterstitialAlt2 = null;
			facebookInterstitial = null;
			facebookInterstitialSecond = null;
			facebookInterstitialThird = null;
			adprofitInterstitial = null;
		}
	}

	static class BannerAds {
		com.google.android.gms.ads.AdView admobBanner;
		com.google.android.gms.ads.AdView admobBannerSecond;

		com.google.android.gms.ads.AdView admobBannerThird;
		AdManagerAdView adManagerBanner;
		AdManagerAdView adManagerBannerSecond;
		String adUnitKey;

		ADG adgBanner;         // ADG
		ADG adgBannerSecond;
		ADG adgBannerThird;

		AdBanner zucksBanner;  // Zucks

		com.elvovia.ad.h_2 fiveBanner;
		com.elvovia.ad.h_2 fiveBannerSecond;
		com.elvovia.ad.h_2 fiveBannerThird;

		private NativeAd facebookNativeThird;
		private NativeAd facebookNativeSecond;
		private NativeAd facebookNative;
		AdView facebookBannerThird;
		AdView facebookBannerSecond;
		AdView facebookBanner;
		private ADG adgNativeSecond;
		private ADG adgNative;

		private BannerAds() {
		}
	}

	/**
	 * Weak references, so stored parameters never keep a finished Activity or its layout alive.
	 */
	private static class AdObjectParams {
		public WeakReference<Activity> activityRef;
		public WeakReference<ViewGroup> containerRef;

		private AdObjectParams() {
		}
	}

	public interface AdprofitCallback {
		void onStartCalcPercentage(Adprofit adprofit);
	}

	public interface MyInterstitialListener {
		void onAdClicked();

		void onAdClosed();

		void onAdLoaded();

		void onAdOpened();

		void onFailedToLoadAd();
	}


	/**
	 * Holds the Adprofit and Activity weakly so the loaded ad does not keep them alive. Callbacks
	 * that need them return silently once either is collected.
	 */
	private static class MyAdMobFullScreenContentCallback extends FullScreenContentCallback {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;

		public MyAdMobFullScreenContentCallback(int adType, Adprofit adprofit, Activity activity) {
			String.format("MyFullScreenContentCallback---%s---%s---%s", adType, adprofit, activity);
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onAdClicked() {
			Activity activity = activityRef.get();
			Adprofit adprofit = adprofitRef.get();
			if (adprofit == null || activity == null) return;
			AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			adprofit.interstitialAds.isShowing = false;
			InterstitialAds.lastShownTime = System.currentTimeMillis();
			adprofit.runSecondaryCallback();
			Adprofit.recalculate(adprofit);
			if (adprofit.interstitialAds.skipReload) return;
			adprofit.showAd(activity, null);
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {

		}

		@Override
		public void onAdShowedFullScreenContent() {
			Adprofit adprofit = adprofitRef.get();
			// Only the Adprofit is needed here, so a collected Activity does not stop isShowing
			// from being set.
			if (adprofit == null) return;
			adprofit.interstitialAds.isShowing = true;
			InterstitialAds.lastShownTime = System.currentTimeMillis();
			adprofit.runPrimaryCallback();
		}
	}

	private static class MyAdMobInterstitialAdLoadCallback extends InterstitialAdLoadCallback {
		int adType;

		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;

		public MyAdMobInterstitialAdLoadCallback(int adType, Adprofit adprofit, Activity activity) {
			this.adType = adType;
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);

		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			String.format("createInterstitialAdMob() onAdFailedToLoad error=%s", loadAdError);
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			// Each slot falls back to showAd at most once. The first failure for adType 1, 24 or
			// 65 clears that slot and sets its flag, so a second failure of the same slot does not
			// trigger showAd again.
			if (adType == 1 && !adprofit.adShown) {
				adprofit.interstitialAds.admobInterstitial = null;
				adprofit.adShown = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
			if (adType == 24 && !adprofit.adType24Disabled) {
				adprofit.interstitialAds.admobInterstitialSecond = null;
				adprofit.adType24Disabled = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
			if (adType == 65 && !adprofit.adManagerLoaded) {
				adprofit.interstitialAds.admobInterstitialThird = null;
				adprofit.adManagerLoaded = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adprofit.showAd(activity, null);
					}
				});
			}
		}

		@Override
		public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAdLoaded) {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			if (adprofit == null || activity == null) return;
			Log.i("Adprofit", String.format("request ad admob %s onAdLoaded adnw=%s", adprofit.adTag,
				interstitialAdLoaded.getResponseInfo().getMediationAdapterClassName()));
			// The content callback is attached before the ad is stored or shown, so show and
			// dismiss events are never missed.
			interstitialAdLoaded.setFullScreenContentCallback(
				new MyAdMobFullScreenContentCallback(adType, adprofit, activity));

			// Any adType other than 24 or 65, including 1, is stored in the first slot.
			switch (this.adType) {
				case 24:
					adprofit.interstitialAds.admobInterstitialSecond = interstitialAdLoaded;
					break;
				case 65:
					adprofit.interstitialAds.admobInterstitialThird = interstitialAdLoaded;
					break;
				default:
					adprofit.interstitialAds.admobInterstitial = interstitialAdLoaded;
					break;
			}
			// The paid value is passed on in micros, unconverted.
			interstitialAdLoaded.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(AdValue adValue) {
					String.format("Paid event of value %d microcents in currency %s of precision %s%n"
						+ " occurred for ad unit %s from ad network %s.",
						adValue.getValueMicros(),
						adValue.getCurrencyCode(),
						adValue.getPrecisionType(),
						interstitialAdLoaded.getAdUnitId(),
						interstitialAdLoaded.getResponseInfo().getMediationAdapterClassName());
					AdprofitAnalyzeAds.b(activity.getApplicationContext(), adValue.getValueMicros());
				}
			});
			InterstitialAds interstitialAds = adprofit.interstitialAds;
			// A show that was requested before the ad loaded is served here. pendingShow is
			// cleared first, so later loads of other slots do not show too, and nothing is shown
			// while another ad is on screen.
			if (interstitialAds.pendingShow && !interstitialAds.isShowing) {
				interstitialAds.pendingShow = false;
				long now = System.currentTimeMillis();
				if (this.adType == 1) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitial;
					if (ad != null) {
						// The time is stamped before show(), and again by the content callback
						// when the ad appears and when it is dismissed.
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
				if (this.adType == 24) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitialSecond;
					if (ad != null) {
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
				if (this.adType == 65) {
					com.google.android.gms.ads.interstitial.InterstitialAd ad = adprofit.interstitialAds.admobInterstitialThird;
					if (ad != null) {
						InterstitialAds.lastShownTime = now;
						ad.show(activity);
					}
				}
			}
		}
	}

	private static class MyAdMobListener extends com.google.android.gms.ads.AdListener {
		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> groupRef;
		WeakReference<com.google.android.gms.ads.AdView> viewRef;
		int adType;

		public MyAdMobListener(int adType, Adprofit adprofit, Activity activity, ViewGroup container, com.google.android.gms.ads.AdView adView) {
			this.adType = adType;
			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
			this.groupRef = new WeakReference<>(container);
			this.viewRef = new WeakReference<>(adView);
		}

		@Override
		public void onAdLoaded() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = groupRef.get();
			com.google.android.gms.ads.AdView adView = viewRef.get();
			// If any weakly held object is gone, nothing is shown and the timeout is left as it
			// is.
			if (adprofit == null || activity == null || container == null || adView == null) return;
			Log.i("Adprofit", String.format("request ad admob %s onAdLoaded adnw=%s", adprofit.adTag,
				adView.getResponseInfo().getMediationAdapterClassName()));
			// The pending timeout is cancelled before the view is attached, and again with false
			// on failure.
			adprofit.cancelDelayed(true);
			adView.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(AdValue adValue) {
					String.format("Paid event of value %d microcents in currency %s of precision %s%n"
						+ " occurred for ad unit %s from ad network %s.",
						adValue.getValueMicros(),
						adValue.getCurrencyCode(),
						adValue.getPrecisionType(),
						adView.getAdUnitId(),
						adView.getResponseInfo().getMediationAdapterClassName());
					AdprofitAnalyzeAds.b(activity.getApplicationContext(), adValue.getValueMicros());
				}
			});
			// The container is changed on the UI thread. It is emptied first, so only this banner
			// remains in it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.removeAllViews();
					container.addView(adView);
				}
			});
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			String.format("createAdMob() onAdFailedToLoad error=%s", loadAdError);
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = groupRef.get();
			com.google.android.gms.ads.AdView adView = viewRef.get();
			if (adprofit == null || activity == null || container == null || adView == null) return;
			adprofit.cancelDelayed(false);
			// On failure, the same adType, container and view go to the fallback path.
			showAdMobBanner(adprofit, adType, activity, container, adView);
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClicked() {
			Activity activity = activityRef.get();
			Adprofit adprofit = adprofitRef.get();
			if (adprofit == null || activity == null) return;
			AdprofitAnalyzeAds.c(activity.getApplicationContext(), adprofit.adTag);
		}
	}

	/**
	 * Banner load timeout for one AdMob view. When it fires, it takes the same fallback path as a
	 * load failure, showAdMobBanner with the same adType. Every reference is weak, so it also does
	 * nothing once the screen or view is gone.
	 */
	private static class OnTimeoutCallbackAdmob implements Runnable {
		int adType;

		WeakReference<Adprofit> adprofitRef;
		WeakReference<Activity> activityRef;
		WeakReference<ViewGroup> container;
		WeakReference<com.google.android.gms.ads.AdView> adViewRef;

		public OnTimeoutCallbackAdmob(int adType, Adprofit adprofit, Activity activity, ViewGroup container, com.google.android.gms.ads.AdView adView) {
			this.adType = adType;

			this.adprofitRef = new WeakReference<>(adprofit);
			this.activityRef = new WeakReference<>(activity);
			this.container = new WeakReference<>(container);
			this.adViewRef = new WeakReference<>(adView);
		}

		@Override
		public void run() {
			Adprofit adprofit = adprofitRef.get();
			Activity activity = activityRef.get();
			ViewGroup container = this.container.get();
			com.google.android.gms.ads.AdView adView = adViewRef.get();
			if (adprofit == null || activity == null || container == null || adView == null) return;
			// Runs only while this runnable is still the one Adprofit reports as pending, and only
			// once the static adReady flag is set. A timeout that was already handled or replaced
			// does nothing.
			if (!adprofit.isPendingTask(this)) return;
			if (!adReady) return;
			showAdMobBanner(adprofit, adType, activity, container, adView);
		}
	}

}
