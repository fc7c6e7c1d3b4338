/*
 * Base screen for the app: it tracks foreground and background for the whole app through static
 * state. It also moves one shared banner between screens. A pause starts a 2-second Timer whose
 * task, run on the main handler, marks the app as in the background unless a resume has cancelled
 * or replaced that timer first. onCreate and onRestart compare lastPauseTime with a 5-second limit
 * and post either "applicationWillEnterForeground" or "cancelStopBgm". onStartAd places the single
 * adLayout into each screen's ad_container, retrying every second until TopActivity reports ads
 * ready. onResume also registers the current activity, starts ads and runs a one-day first-flow
 * check against stored preferences.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.manager.SendGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyNotificationCenter;

public class MyBaseActivity extends FragmentActivity implements MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView{
	/** アプリがバックグランドにあるか */
	static boolean inBackground = true;
    /** バックグランドに送る遅延タイマー */
    static Timer timer;

    /** 広告 */
    public static MyAdprofit adprofit;
    /** The same banner, under the name the play screen reads. */
    public static MyAdprofit myAdprofit;
    /** 広告コンテナ */
    public ViewGroup adContainer;
	/** 広告レイアウト。これはアプリで一つ。 */
	public static FrameLayout adLayout;

    /** 最後に onPause した時刻 */
    public static long lastPauseTime;

	/** バックグランドからの復帰を通知する */
    public static void onEnterForeground() {
    	// Cancelling here means a pause followed by a resume within 2 seconds never reaches
    	// onAppBackground.
    	if (timer != null) {
    		timer.cancel();
    	}
    	timer = null;
    	// inBackground starts true, so the first resume after launch also reports foreground;
    	// after that, only a completed 2-second timeout re-arms it.
    	if (inBackground) {
    		inBackground = false;
			AppBean.onAppForeground();
    	}
    }

    /** 2秒後にバックグランド扱いにする */
    public static void onEnterBackground() {
    	if (timer != null) {
    		timer.cancel();
    	}
    	// Each pause restarts the 2-second delay. The task fires on the Timer's own thread and hands
    	// its work to the main thread.
    	timer = new Timer();
    	// Captures this particular timer so the posted work can tell whether it is still the
    	// current one.
    	final Timer scheduled = timer;
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				MyHelpers.handler.post(new Runnable() {
					@Override
					public void run() {
						// If a resume nulled the timer, or a later pause replaced it, after this
						// task fired but before the post ran, the stale task does nothing.
						if (timer != scheduled) {
							return;
						}
						/* バックグランド */
						inBackground = true;
						AppBean.onAppBackground();
					}
				});
			}
    	}, 2 * 1000L);
    }

    /** onCreate's steps before super for a screen that is not a MyBaseActivity (the play screen). */
    public static void setupActivity(Activity activity) {
    	// Registers the activity as current before notifying, as onCreate does for MyBaseActivity
    	// screens.
    	MyHelpers.currentActivity = activity;
    	notifyEnterForeground(activity);
    }

    /** As onRestart: the screen comes to the front again. */
    public static void setForegroundActivity(Activity activity) {
    	notifyEnterForeground(activity);
    }

    /** 5秒を超えて離れていた場合はフォアグランド通知 */
    public static void notifyEnterForeground(final Activity activity) {
		long now = System.currentTimeMillis();
		// Example: paused at 10 000 ms and recreated at 16 000 ms gives 6 000 > 5 000, so the
		// foreground notice is posted and lastPauseTime is reset to 0 so it fires once. At 13 000
		// ms, or with lastPauseTime still 0, cancelStopBgm is posted instead.
		if (lastPauseTime > 0 && now - lastPauseTime > 5000) {
			lastPauseTime = 0;
			MyNotificationCenter.getInstance().postNotification("applicationWillEnterForeground", null);
		} else {
			/* background 終了をキャンセルする */
			MyNotificationCenter.getInstance().postNotification("cancelStopBgm", null);
		}
    }

    protected static void updateIconVisibility(Activity activity, int orientation) {
        // Array order matters: 0 portrait light, 1 landscape light, 2 portrait dark, 3 landscape
        // dark.
        ImageView[] ivs = {
                activity.findViewById(R.id.icon_portrait_light),
                activity.findViewById(R.id.icon_landscape_light),
                activity.findViewById(R.id.icon_portrait_dark),
                activity.findViewById(R.id.icon_landscape_dark)
        };
        boolean valid = true;
        for (ImageView iv : ivs) {
            if (iv == null) {
                valid = false;
                break;
            }
        }
        // If any of the four icons is missing from the layout, none are changed; otherwise exactly
        // one is shown. Any orientation other than landscape counts as portrait.
        if (valid) {
            boolean darkMode = GameOptions.getInstance().darkModeActive;
            ivs[0].setVisibility(orientation != Configuration.ORIENTATION_LANDSCAPE && !darkMode ? View.VISIBLE : View.GONE);
            ivs[1].setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE && !darkMode ? View.VISIBLE : View.GONE);
            ivs[2].setVisibility(orientation != Configuration.ORIENTATION_LANDSCAPE && darkMode ? View.VISIBLE : View.GONE);
            ivs[3].setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE && darkMode ? View.VISIBLE : View.GONE);
        }
    }

    /** The name the detail screens call updateIconVisibility by. */
    protected static void applyLayoutForOrientation(Activity activity, int orientation) {
        updateIconVisibility(activity, orientation);
    }

	@Override
	public ViewGroup getAdContainer() {
		return adContainer;
	}

    /**
     * Always true here; if it returned false, onCreate would skip all remaining setup, including
     * super.onCreate.
     */
    public boolean registerCurrentActivity() {
    	MyHelpers.currentActivity = this;
		return true;
    }

	/** 画面の向きに合わせて向きの設定を行う */
    protected void applyOrientationSetting(int orientation) {
    	switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
	        	/* ランドスケープモード */
	        	MyHelpers.setPortrait(false);
				break;
			default:
	    		// In non-landscape orientations, portrait is forced unless deviceOrientation is 1,
	    		// in which case the current setting is left alone.
	    		if (GameOptions.getInstance().deviceOrientation != 1) {
		        	/* 既定はポートレートモード */
		        	MyHelpers.setPortrait(true);
	    		}
				break;
		}
    }

	/** resume 中で、終了処理中でないか */
	@Override
	public boolean isActive() {
		// False between onPause and the next onResume, and once the screen is finishing or
		// destroyed.
		return resumed && !isDestroyed() && !isFinishing();
	}

	/** onResume から onPause までの間か */
	protected boolean resumed;

	public void onClickBack(View view) {
		AppBean.playSoundEffect("se_back");
		finish();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // miscFlag is only set when updateDarkMode returns true; it is never cleared here.
        if (GameOptions.getInstance().updateDarkMode()) {
            GameOptions.getInstance().miscFlag = true;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration and the foreground check run before super.onCreate.
		MyHelpers.prepareActivity();
		if (!registerCurrentActivity()) {
			return;
		}
		notifyEnterForeground(this);
		super.onCreate(savedInstanceState);
		// Works because subclasses call setContentView only after super.onCreate returns, and a
		// window feature must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        GameOptions.getInstance().updateDarkMode();
		SendGame.prepare();
		if (GameOptions.getInstance().soundEnabled) {
			// Volume keys are tied to the music stream only when sound is enabled.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		AppBean.initSoundEffects();
	}

	@Override
	public void onDestroy() {
    	// Observers are removed while the activity is still intact, before its views are released.
    	MyNotificationCenter.getInstance().removeObserver(this);
		adContainer = null;
		super.onDestroy();
		/* メモリ開放(WindowLeak対策) */
		MyHelpers.releaseView(getWindow().getDecorView());
	}

	@Override
	public void onPause() {
		// This timestamp is what notifyEnterForeground compares against the 5-second limit.
		lastPauseTime = System.currentTimeMillis();
		if (adprofit != null) {
			adprofit.onPause();
		}
		// Cleared before super.onPause so isActive turns false at once.
		resumed = false;
		super.onPause();
		onEnterBackground();
	}

	@Override
	public void onRestart() {
		MyHelpers.currentActivity = this;
		notifyEnterForeground(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The screen is registered as current before ads start, because onStartAd builds the ad
		// layout from MyHelpers.currentActivity.
		MyHelpers.currentActivity = this;
		MyHelpers.prepareActivity();
		super.onResume();
		resumed = true;
		TopActivity.initAds(this);
		onEnterForeground();
        GameUser.getInstance().setTestTrackingParams("");
        /* 登録から一日経過したら「K1st2_next」フローへ移行する */
        {
            SharedPreferences prefs = GameOptions.getInstance().getPreferences();
            if (prefs.getBoolean("firstUserV2", false) && prefs.getBoolean("firstFlow.enabled", false)) {
                long firstRegistTime;
                try {
                    // getLong throws ClassCastException when the value was stored as a float, so
                    // that case falls back to getFloat.
                    firstRegistTime = prefs.getLong("firstRegistTime", 0);
                } catch (ClassCastException e) {
                    /* float で保存されていた場合 */
                    firstRegistTime = (long) prefs.getFloat("firstRegistTime", 0.0f);
                }
                long now = System.currentTimeMillis();
                // The limit is 24 * 3600 * 1000 = 86 400 000 ms. Once it passes, the event is
                // logged and firstFlow.enabled is set to false, so the check never fires again;
                // commit writes synchronously.
                if (firstRegistTime > 0 && now - firstRegistTime > 24 * 3600 * 1000L) {
                    MyHelpers.logEvent("K1st2_next");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstFlow.enabled", false);
                    editor.putBoolean(String.format(Locale.US, "firstFlow.%s", "K1st2_next"), true);
                    editor.commit();
                }
            }
        }
		GameUser.getInstance().updateFirstRetention();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    /** この Activity に広告を表示する */
    public void onStartAd() {
    	onStartAd(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void setAdContainer(ViewGroup ad) {
    	adContainer = ad;
	}

	/**
	 * 広告レイアウトを Activity の広告コンテナに配置する。
	 * 広告の初期化前なら 1 秒後に再試行する。
	 */
	public static void onStartAd(final Activity activity) {
		/* 広告準備 */
		if (!(activity instanceof MyAdprofit.MyAdprofitView)) {
			return;
		}
		final MyAdprofit.MyAdprofitView activityWithAdprofit = (MyAdprofit.MyAdprofitView) activity;
        // Retries every 1000 ms with no limit until ads are initialized, holding the activity in
        // the posted runnable meanwhile.
        if (!TopActivity.adsInitialized) {
            MyHelpers.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartAd(activity);
                }
            }, 1000);
            return;
        }
		// The banner is created once and shared by both static names for the rest of the process.
		if (adprofit == null) {
			adprofit = new MyAdprofit(Ad.createBannerAd());
			myAdprofit = adprofit;
		}
		// Looks up this screen's container; it is null when the layout has no ad_container.
		activityWithAdprofit.setAdContainer((ViewGroup) activity.findViewById(R.id.ad_container));
		// First call only: the layout is built on the application context, attached if a container
		// exists, and kept even when there is none.
		if (adLayout == null) {
			final ViewGroup container = activityWithAdprofit.getAdContainer();
			FrameLayout layout = new FrameLayout(MyHelpers.currentActivity.getApplicationContext());
			if (container != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				layout.setBackgroundColor(Color.TRANSPARENT);
				container.addView(layout, params);
			}
			adLayout = layout;
			adprofit.adprofit.handleTapAll(activity, adLayout);
		} else {
			// A view can have only one parent, so it is detached from the previous screen's
			// container before being added to this one.
			if (adLayout.getParent() != null) {
				((ViewGroup) adLayout.getParent()).removeView(adLayout);
			}
			if (activityWithAdprofit.getAdContainer() != null) {
				activityWithAdprofit.getAdContainer().addView(adLayout);
			}
			adprofit.resume(activity, adLayout);
            // After resuming, the first child is re-shown when it is an Imobile view; an
            // Amazon-mediated AdMob banner gets tap handling set up again.
            if (adLayout.getChildCount() > 0) {
                View ad = adLayout.getChildAt(0);
                if (ad instanceof Adprofit.MyImobileView) {
                    Adprofit.MyImobileView iv = (Adprofit.MyImobileView) ad;
                    iv.show(activity);
                }
                if (ad instanceof AdView) {
                    ResponseInfo responseInfo = ((AdView) ad).getResponseInfo();
                    if (responseInfo != null && "com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent".equals(responseInfo.getMediationAdapterClassName())) {
                        /* Amazon 広告の場合は、もう一度設定しなおす */
                        adprofit.adprofit.handleTapAll(activity, adLayout);
                    }
                }
            }
		}
	}

	void releaseAd() {
	}
}
