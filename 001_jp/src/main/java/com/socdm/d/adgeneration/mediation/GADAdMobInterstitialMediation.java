/*
 * Loads and shows an interstitial ad from the Google Mobile Ads SDK entirely through reflection,
 * so this class holds no compile-time reference to that SDK and reports missing classes through
 * return values and logs. loadProcess picks one of two paths, depending on whether the ADG extra
 * package's Ad class reports support. The newer path calls the static InterstitialAd.load with a
 * load callback. The legacy path builds an InterstitialAd instance and calls setAdUnitId,
 * setAdListener and loadAd. In both paths a dynamic proxy implementing an ADG callback interface
 * is wrapped by an ADG factory method into the SDK's callback type, and the inner handler classes
 * turn SDK events into calls on the inherited listener. The adLoading and adLoaded flags, shared
 * with those handlers, block a second request, and startProcess shows the ad only once adLoaded is
 * set.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.content.Context;

import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GADAdMobInterstitialMediation extends ADGNativeInterfaceChild{

	/**
	 * The SDK interstitial. In the legacy path it is constructed in loadProcess. In the newer path
	 * it is only assigned when onAdLoaded delivers it, so startProcess has nothing to show before
	 * then.
	 */
	private Object adObject;
	private Class requestConfigClass;
	/**
	 * True when RequestConfiguration and its Builder both resolve. This decides whether the
	 * child-directed setting goes into the global request configuration or into the individual
	 * AdRequest.
	 */
	private Boolean classesLoaded;
	private String interstitialAdClassName = "com.google.android.gms.ads.interstitial.InterstitialAd";
	private String legacyInterstitialAdClassName = "com.google.android.gms.ads.InterstitialAd";
	private String interstitialLoadCallbackClassName = "com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback";
	private String fullScreenContentCallbackClassName = "com.google.android.gms.ads.FullScreenContentCallback";
	private String adListenerClassName = "com.google.android.gms.ads.AdListener";
	private String adRequestClassName = "com.google.android.gms.ads.AdRequest";
	private String mobileAdsClassName = "com.google.android.gms.ads.MobileAds";
	private String adgAdClassName = "com.socdm.d.adgeneration.extra.gad.Ad";
	private String adgAdCallbackClassName = "com.socdm.d.adgeneration.extra.gad.AdCallback";
	private String adgFullScreenCallbackClassName = "com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback";
	private String adgAdListenerClassName = "com.socdm.d.adgeneration.extra.gad.AdListener";
	private String requestConfigurationClassName = "com.google.android.gms.ads.RequestConfiguration";
	private String testAdUnitId = "ca-app-pub-3940256099942544/1033173712";
	private String tagChildDirectedTrueField = "TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE";
	private String tagChildDirectedFalseField = "TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE";

	/**
	 * Set by the callback handlers on onAdLoaded and read by startProcess. Being private, it is
	 * cleared nowhere in this class, so once set every later loadProcess call returns early.
	 */
	private Boolean adLoaded = false;
	private Boolean adLoading = false;

	/**
	 * Chooses between the newer load-callback API and the legacy AdListener API for the whole load
	 * and show cycle.
	 */
	private Boolean hasExtraPackage = false;

	public GADAdMobInterstitialMediation() {
		this.isOriginInterstitial = true;
	}

	@Override
	public void finishProcess() {
		// Do nothing.
	}

	@Override
	public boolean loadProcess() {
		try {
			// A missing ADG Ad class is logged and treated as the legacy path here, but the next
			// block still requires that class and returns false.
			hasExtraPackage = checkSupportExtraPackage(Class.forName(adgAdClassName));
		} catch (ClassNotFoundException e) {
			e.printStackTrace ();
			hasExtraPackage = false;
			LogUtils.w("not found adg admob extra classes.");
		}

		// The newer path's show method takes an Activity, and startProcess casts ct to one, so a
		// non-Activity context is rejected up front.
		if (hasExtraPackage && !(this.ct instanceof Activity)) {
			LogUtils.w("Activity is required. this.ct is not.");
			return false;
		}

		// check classes
		Class<?> adgAdClass;
		Class<?> adgCallbackClass;
		try {
			adgAdClass = Class.forName(adgAdClassName);
			adgCallbackClass = Class.forName(hasExtraPackage ? adgAdCallbackClassName : adgAdListenerClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace ();
			LogUtils.w("not found adg admob extra classes.");
			return false;
		}

		Class<?> mobileAdsClass;
		Class<?> adRequestClass;
		Class<?> adRequestBuilderClass;
		Class<?> adListenerClass;
		Class<?> interstitialClass;
		try {
			mobileAdsClass = Class.forName(mobileAdsClassName);
			adRequestClass = Class.forName(adRequestClassName);
			adRequestBuilderClass = Class.forName(adRequestClassName+ "$Builder");

			if (hasExtraPackage) {
				interstitialClass = Class.forName(interstitialAdClassName);
				adListenerClass = Class.forName(interstitialLoadCallbackClassName);
			} else {
				interstitialClass = Class.forName(legacyInterstitialAdClassName);
				adListenerClass = Class.forName(adListenerClassName);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace ();
			LogUtils.w("not found google mobile ads classes.");
			return false;
		}
		classesLoaded = loadGoogleClasses();

		// load process
		try {
			// initialize
			mobileAdsClass.getMethod("initialize", Context.class).invoke(null, this.ct);

			boolean setChildDirected = ADGSettings.isSetChildDirected();

			// set childDirected to requestConfig
			if (setChildDirected && classesLoaded) {
				Method getRequestConfigurationMethod = mobileAdsClass.getMethod("getRequestConfiguration");
				Object requestConfiguration = getRequestConfigurationMethod.invoke(null);
				Method toBuilderMethod = requestConfiguration.getClass().getMethod("toBuilder");
				Object requestConfigBuilder = toBuilderMethod.invoke(requestConfiguration);
				Method tagForChildDirectedTreatment = requestConfigBuilder.getClass().getMethod("setTagForChildDirectedTreatment", int.class);
				switch (ADGSettings.getChildDirectedState()) {
					case TRUE:
						// The tag value is read from a public static int constant on
						// RequestConfiguration instead of being written as a literal.
						Field tagChildDirectedTrue = requestConfigClass.getField(tagChildDirectedTrueField);
						tagForChildDirectedTreatment.invoke(requestConfigBuilder, tagChildDirectedTrue.getInt(null));
						break;
					case FALSE:
						Field tagChildDirectedFalse = requestConfigClass.getField(tagChildDirectedFalseField);
						tagForChildDirectedTreatment.invoke(requestConfigBuilder, tagChildDirectedFalse.getInt(null));
						break;
					default:
						break;
				}
				Method buildMethod = requestConfigBuilder.getClass().getMethod("build");
				Object requestConfigBuilt = buildMethod.invoke(requestConfigBuilder);
				mobileAdsClass.getMethod("setRequestConfiguration", new Class[]{requestConfigClass}).invoke(null, requestConfigBuilt);
				Method getTagForChildDirectedTreatmentMethod = requestConfigBuilt.getClass().getMethod("getTagForChildDirectedTreatment");
				LogUtils.d ("set childDirected to "+ getTagForChildDirectedTreatmentMethod.invoke(requestConfigBuilt) + " by RequestConfiguration.builder.");
			}

			// Test mode replaces adId before the duplicate check, so even a skipped request leaves
			// adId set to the fixed test unit.
			if (enableTestMode)
				adId = testAdUnitId;

			// Don't run if already running one.
			if (adLoading || adLoaded) {
				return true;
			}
			// Set before the request is built, so the exception handler and the failure callbacks
			// must clear it, or every later load would return early.
			adLoading = true;

			// Request one
			Object adRequestBuilder = adRequestBuilderClass.newInstance();

			// set childDirected to adRequest
			if (ADGSettings.isSetChildDirected() && !classesLoaded) {
				Method tagForChildDirectedTreatment = adRequestBuilder.getClass().getMethod("tagForChildDirectedTreatment", new Class[]{boolean.class});
				tagForChildDirectedTreatment.invoke(adRequestBuilder, ADGSettings.isChildDirectedEnabled());
				LogUtils.d ("set childDirected to "+ ADGSettings.isChildDirectedEnabled()+ " by AdRequest.builder.");
			}

			// set contentUrl to adRequest
			if (this.contentUrl != null && !this.contentUrl.isEmpty()) {
				Method setContentUrl = adRequestBuilder.getClass().getMethod("setContentUrl", new Class[]{String.class});
				setContentUrl.invoke(adRequestBuilder, this.contentUrl);
				LogUtils.d ("Set contentUrl to "+ this.contentUrl);
			}

			Object adRequest = adRequestBuilder.getClass().getMethod("build").invoke(adRequestBuilder);
			if (hasExtraPackage) {
				// The proxy receives the ADG callback events, and createAdCallback wraps it into
				// the SDK's InterstitialAdLoadCallback type. adObject is not set here; it arrives
				// through onAdLoaded.
				Object adgAdCallbackProxy = createProxy(adgCallbackClass, new CallbackInvocationHandler());
				Method createAdCallbackMethod = adgAdClass.getMethod("createAdCallback", adgCallbackClass);
				Method loadMethod = interstitialClass.getDeclaredMethod("load", Context.class, String.class, adRequestClass, adListenerClass);
				loadMethod.invoke(loadMethod, this.ct, adId, adRequest, createAdCallbackMethod.invoke(null, adgAdCallbackProxy));
			} else {
				// create InterstitialAd
				adObject = interstitialClass.getConstructor(Context.class).newInstance(this.ct);
				Method setAdUnitIdMethod = interstitialClass.getMethod("setAdUnitId", String.class);
				setAdUnitIdMethod.invoke(adObject, adId);

				// set adListener
				Object adListenerProxy = createProxy(adgCallbackClass, new AdMobListenerHandler());
				Method createAdListenerMethod = adgAdClass.getMethod("createAdListener", adgCallbackClass);
				Method setAdListenerMethod = interstitialClass.getMethod("setAdListener", adListenerClass);
				setAdListenerMethod.invoke(adObject, createAdListenerMethod.invoke(null, adListenerProxy));

				Class<?> adObjectClass = adObject.getClass();
				Method loadMethod = adObjectClass.getMethod("loadAd", adRequestClass);
				loadMethod.invoke(adObject, adRequest);
			}
			return true;
		} catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
			LogUtils.w("not found google mobile ads classes.");
			e.printStackTrace();
			adLoading = false;
			return false;
		}
	}

	@Override
	public void startProcess() {
		// Does nothing until a load has both produced an ad object and reported success.
		if (adObject == null || !adLoaded) return;

		try {
			// 広告の表示
			if (hasExtraPackage) {
				// The full-screen callback is attached just before showing. If that fails it is
				// only logged, and show is still attempted.
				if (!this.setFullScreenCallback()) LogUtils.w("Failed To setFullScreenCallback.");
				adObject.getClass().getMethod("show", Activity.class).invoke(adObject, (Activity)ct);
			} else {
				adObject.getClass().getMethod("show").invoke(adObject);
			}
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopProcess() {
		// Do nothing.
	}

	@Override
	public boolean checkOSVersion() {
		return true;
	}

	private static boolean checkSupportExtraPackage(Class<?> adgAdClass) {
		boolean supported = false;
		try {
			// getSupportExtraPackage is invoked as a static method, so the receiver argument is
			// ignored. Any reflective failure leaves the result false. A missing method points to
			// an older adapter jar.
			supported = (Boolean)adgAdClass.getMethod("getSupportExtraPackage").invoke(adgAdClass);
		} catch (IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogUtils.e("Please update Adapter for Ad Generation AdMob Adapter ADG-GoogleAds-Extra.jar");
		}
		return supported;
	}

	private static Object createProxy(Class<?> iface, InvocationHandler handler) {
		// Uses the interface's own class loader so the generated proxy class can see the interface
		// it implements.
		Class<?>[] interfaces = { iface };
		ClassLoader classLoader = iface.getClassLoader();
		return Proxy.newProxyInstance(classLoader, interfaces, handler);
	}

	private boolean loadGoogleClasses() {
		try {
			// Both the class and its nested Builder must resolve. Only the outer class is kept for
			// the child-directed block in loadProcess.
			requestConfigClass = Class.forName(requestConfigurationClassName);
			Class.forName(requestConfigurationClassName + "$Builder");
		} catch (ClassNotFoundException e) {
			LogUtils.d("not found: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Resolves the newer-path classes on every call and casts nothing. It relies on adObject being
	 * an instance of the newer InterstitialAd class, which holds when hasExtraPackage is true.
	 */
	private boolean setFullScreenCallback() {
		Class<?> adgFullScreenCallbackClass;
		Class<?> fullScreenContentCallbackClass;
		Class<?> interstitialClass;
		Class adgAdClass;

		try {
			adgFullScreenCallbackClass = Class.forName(adgFullScreenCallbackClassName);
			fullScreenContentCallbackClass = Class.forName(fullScreenContentCallbackClassName);
			interstitialClass = Class.forName(interstitialAdClassName);
			adgAdClass = Class.forName(adgAdClassName);

			Object fullScreenCallbackProxy = createProxy(adgFullScreenCallbackClass, new FullScreenCallbackHandler());
			Method creaetCallbackMethod = adgAdClass.getMethod("createFullScreenContentCallback", adgFullScreenCallbackClass);
			Method setFullScreenContentCallback = interstitialClass.getMethod("setFullScreenContentCallback", fullScreenContentCallbackClass);
			setFullScreenContentCallback.invoke(adObject, creaetCallbackMethod.invoke(null, fullScreenCallbackProxy));
		} catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException e) {
			LogUtils.w("not found google mobile ads classes.");
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			LogUtils.w("not found google mobile ads classes.");
			e.printStackTrace();
			return false;
		}
		LogUtils.d("setFullScreenCallback.");
		return true;
	}

	/**
	 * Maps full-screen events to the listener: dismissal and failure to show both lead to
	 * onCloseInterstitial, while impression and shown events are only logged. Every call returns
	 * null.
	 */
	private class FullScreenCallbackHandler implements InvocationHandler {

		@Override
		public Object invoke(Object o, Method method, Object[] objects) {
			String methodName = method.getName();
			LogUtils.d(String.format("%s called.", methodName));

			switch (methodName) {
				case "onAdImpression":
					break;
				case "onAdFailedToShowFullScreenContent":
					// Only the two-argument form is logged, with the second argument treated as a
					// message string.
					if (objects != null && objects.length == 2) {
						LogUtils.d((String)objects[1]);
					}
					// falls through: a failed show also closes the interstitial
				case "onAdDismissedFullScreenContent":
					listener.onCloseInterstitial();
					break;
				case "onAdShowedFullScreenContent":
					break;
			}

			return null;
		}
	}

	/**
	 * Newer-path load handler. It also forwards onAdClosed and onAdOpened if they arrive here. On
	 * onAdLoaded a single argument is taken as the loaded interstitial and stored in adObject,
	 * which is what later lets startProcess show it.
	 */
	private class CallbackInvocationHandler implements InvocationHandler {

		@Override
		public Object invoke(Object o, Method method, Object[] objects) {
			String methodName = method.getName();
			LogUtils.d(String.format("%s called.", methodName));

			switch (methodName) {
				case "onAdClosed":
					listener.onCloseInterstitial();
					break;
				case "onAdOpened":
					listener.onShowInterstitial();
					break;
				case "onAdLoaded":
					if (objects != null && objects.length == 1) {
						adObject = objects[0];
					}
					// Marks the ad ready and ends the pending state before notifying, so a
					// listener that immediately calls startProcess finds adLoaded true.
					adLoaded = true;
					adLoading = false;
					listener.onReceiveAd();
					break;
				case "onAdFailedToLoad":
					if (objects != null && objects.length==2) {
						LogUtils.d((String)objects[1]);
					}
					// Failure clears only adLoading, leaving adLoaded false, so the next
					// loadProcess issues a fresh request.
					adLoading = false;
					listener.onFailedToReceiveAd();
					break;
			}

			return null;
		}
	}

	/**
	 * Legacy-path listener handler. adObject was already created by loadProcess, so onAdLoaded
	 * only sets the flags. onAdLeftApplication is reported to the listener as a click.
	 */
	private class AdMobListenerHandler implements InvocationHandler {

		@Override
		public Object invoke(Object o, Method method, Object[] objects) {
			String methodName = method.getName();
			LogUtils.d(String.format("%s called.", methodName));

			switch (methodName) {
				case "onAdClosed":
					listener.onCloseInterstitial();
					break;
				case "onAdOpened":
					listener.onShowInterstitial();
					break;
				case "onAdLeftApplication":
					listener.onClickAd();
					break;
				case "onAdLoaded":
					adLoaded = true;
					adLoading = false;
					listener.onReceiveAd();
					break;
				case "onAdFailedToLoad":
					if (objects != null && objects.length==2) {
						LogUtils.d((String)objects[1]);
					}
					// As in the newer path, a failed load clears only adLoading, so a retry is
					// allowed.
					adLoading = false;
					listener.onFailedToReceiveAd();
					break;
			}

			return null;
		}
	}
}
