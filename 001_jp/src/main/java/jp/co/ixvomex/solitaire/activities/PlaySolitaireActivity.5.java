package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.ClearAnime;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public class PlaySolitaireActivity extends AndroidApplication  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {
	private static final String logTag = PlaySolitaireActivity.class.getSimpleName();

	CardGame game;

	public boolean adReady;
	public ViewGroup menuContainer, boardContainer, bottomBar;

    int layoutMode;
	int clearCount;

	protected TimerTask bgmStopTask;


	public boolean nextAdEnabled;

	private boolean interstitialEnabled;
	public boolean interstitialFirst = false;
	private boolean interstitialDone;
	private boolean adShowing;

	public long startTime = 0L;
	public boolean isAdEnabled = false;

	private boolean isMenuShown = false;
	private boolean firstStart = true;

	private long backPressTime;
	private boolean isCardMoving;

	public GoogleApiClient googleApiClient;
	boolean connectionInProgress;
	boolean connectionPending;

	private static Adprofit adprofitInstance = null;
	
	private String leaderBoardId;

	/**
	 * Looks up the current activity when it runs, so a delayed post holds no reference to this
	 * instance and does nothing once another activity is in front.
	 */
	private static class StartAutoPlayCallback implements Runnable {
		@Override
		public void run() {
			Activity a = MyHelpers.currentActivity;
			if (a instanceof PlaySolitaireActivity) {
				((PlaySolitaireActivity)a).startAutoPlay();
			}
		}
	}

	/**
	 * Shows an interstitial before running task when allowed; in every branch task runs exactly
	 * once, either directly or through StartInterstitialTask.
	 */
	public void runWithInterstitial(Runnable task) {
		adShowing = false;

		// Skip the interstitial once when requested
		if(PlaySolitaireActivity.this.isAdEnabled) {

			// The skip flag is consumed here, so only the next call bypasses the ad.
			PlaySolitaireActivity.this.isAdEnabled = false;

			task.run();
			return;

		}

		boolean isClear = game != null && game.isClear;
		boolean isFlash = game != null && game.isFlash;
		// A cleared or flashing game never gets an interstitial.
		if (isClear || isFlash) {
			task.run();
			return;
		}

		// The first call only records and persists the start time and runs task without an ad, so
		// the earliest possible interstitial comes on a later call.
		if (startTime <= 0) {
			startTime = System.currentTimeMillis();
			interstitialFirst = true;
			SharedPreferences.Editor editor = GameOptions.getInstance().getPreferences().edit();
			editor.putLong("lastInterstitialStartTime", startTime);
			editor.putBoolean("interstitialFirst", interstitialFirst);
			editor.commit();

			// First
			task.run();
			return;
		}

		// The ad is shown only when it is enabled and already loaded; otherwise task runs at once
		// and startTime is left unchanged.
		if (interstitialEnabled && adprofitInstance != null && adprofitInstance.hasReadyInterstitial()) {
			interstitialDone = false;
			// The stored start time is reset only when an ad is actually shown.
			startTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = GameOptions.getInstance().getPreferences().edit();
			editor.putLong("lastInterstitialStartTime", startTime);

			if (interstitialFirst) {
				interstitialFirst = false;
				editor.putBoolean("interstitialFirst", false);
			}
			editor.commit();

			runOnUiThread(new StartInterstitialTask(task));
		} else {
			task.run();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Help screen is started with request code 3, and a result of 2 from it restarts the
		// game.
		if (requestCode == 1) {
			GameOptions gOptions = GameOptions.getInstance();
			if (TabbarBaseActivity.isFromPlay || gOptions.miscFlag || gOptions.lockedGames) {
				TabbarBaseActivity.isFromPlay = false;
				resumeOrStartGame();
			}
		} else if (requestCode == 4) {
			String result = data.getStringExtra("result");

			if ("toNativeOsClear".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (game != null) {
							String clearTimeStr = data.getStringExtra("clearTime");

							// Falls back to 6000 when clearTime is missing or not an integer,
							// since parseInt throws NumberFormatException in both cases.
							int clearTimeMs = 6000;
							try {
								clearTimeMs = Integer.parseInt(clearTimeStr);
							} catch (NumberFormatException ex) {}

							game.setClearTime(clearTimeMs);
							game.finishGame();
							game.showClearResult(Boolean.TRUE);

						}
					}
				}, 1000);
			} else if ("toNativeOsHome".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onGameExit(true);
					}
				}, 1000);
			} else if ("toNativeOsDC".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDailyChallenge();
					}
				}, 1000);
			}

		} else if (requestCode == 2) {
			if (resultCode == 1) {
				if (game == null) return;
				MyHelpers.handler.postDelayed(new StartAutoPlayCallback(), 200);
			}
		} else if (requestCode == 3) {
			if (resultCode == 2) {
				if (game == null) return;
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again because the game can be gone by the time this delayed task
						// runs.
						if (game == null) return;
						restartGame(false);
					}
				}, 100);
			}
		} else if(requestCode == 9001){

			Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_GOOGLEPLAY, resultCode = " + resultCode);
			isMenuShown = false;
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			boolean bConnected = result != null && result.isSuccess();
			Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_GOOGLEPLAY " + bConnected);
			onSignInResult(bConnected, null);
			if(bConnected){
				saveSignInState(true);
				// Only one follow-up runs after sign-in; a pending leaderboard request wins over
				// pending achievements.
				if (connectionInProgress) {
					connectionInProgress = false;
					showLeaderboard(leaderBoardId);
				} else if (connectionPending) {
					connectionPending = false;
					showAchievements();
				}
			} else {
				GameOptions.getInstance().setGoogleCf(true);
			}

		} else if(requestCode == 9002){

			IdpResponse.fromResultIntent(data);

			boolean bConnected = (resultCode == RESULT_OK);
			if(bConnected){
				Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (OK)");
				onSignInResult(true, null);
			} else {
				Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (Error)");
				onSignInResult(false, null);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Clearing the field makes repeated calls harmless.
	 */
	public void onCancelStopBgm(Object param) {
		if (bgmStopTask != null) {
			bgmStopTask.cancel();
			bgmStopTask = null;
		}
	}

	public void onClickAutoPlay(View v) {
		AppBean.playSoundEffect("se_ok_s");

		if (menuContainer != null) {
			restoreLayout();
		}

		startAutoPlay();
	}

	public void onClickAutoPlayFF(View v) {
		AppBean.playSoundEffect("se_ok_s");

		// The resume happens only when paused; otherwise only the speed changes. 300 is the fast
		// interval and 800 the normal one.
		if (game.autoPlayPaused) {
			game.autoPlayPaused = false;
			game.autoPlayInterval = 300;
			game.updateAutoPlayButtons();
			game.resumeAutoPlay();
		} else {
			game.autoPlayInterval = 300;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickAutoPlayPlay(View v) {
		AppBean.playSoundEffect("se_ok_s");

		if (game.autoPlayPaused) {
			game.autoPlayPaused = false;
			game.autoPlayInterval = 800;
			game.updateAutoPlayButtons();
			game.resumeAutoPlay();
		} else {
			game.autoPlayInterval = 800;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickAutoPlayStop(View v) {
		// Once the game is cleared, this button acts as Play.
		if (game.isClear) {
			onClickPlay(v);
		} else {
			AppBean.playSoundEffect("se_ok_s");

			game.autoPlayPaused = true;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickBack(View v) {

		if (game == null) return;
		// The back press is recorded before the busy check, so it is noted even when ignored.
		game.setBackPressed(true);

		// A busy game ignores Back unless it is flashing.
		if(game.isBusy() && !game.isFlash)
			return;

		if (isTapDebounced()) {
			return;
		}

		// Back closes the topmost layer first, in this order: popup, menu, board panel, then title
		// when not playing, otherwise pause.
		PopupHelpers.MyPopup p = PopupHelpers.currentPopup;
		if (p != null && p.clickListener != null) {
			p.clickListener.onClick(null);
			return;
		} else if (menuContainer != null) {
			backPressTime = 0;

			// Main menu layouts continue the game, other menus are cancelled
			if (layoutMode == 2131558652 || layoutMode == 2131558653) {
				onClickGameContinue(null);
			} else {
				onClickCancel(null);
			}
			return;
		} else if (boardContainer != null) {
			AppBean.playSoundEffect("se_ok_s");
			slideOutPanel();
			return;
		}

		if (!game.isPlaying()) {
			AppBean.playSoundEffect("se_ok_s");
			returnToTitle();
			return;
		}

		backPressTime = 0;
		onClickPause(null);
	}

	public void onClickCampaign(View v) {
		AppBean.playSoundEffect("se_ok_l");
		Intent h = new Intent(this, GalleryActivity.class);
		this.startActivity(h);
	}

	public void onClickCancel(View v) {
		AppBean.playSoundEffect("se_ok_s");
		restoreLayout();
	}

	public void onClickCoin(View v) {
		GalleryActivity.showCoinShopWithAd();
	}

	public void onClickDailyChallenge(View v) {
		if (isTapDebounced()) {
			return;
		}

		AppBean.playSoundEffect("se_ok_l");
		GameUser.getInstance().recordFirstFlow("K1st2_Gplaydchallenge");

		restoreLayout();
		openDailyChallenge();
	}

	public void onClickDailyStamp(View v) {
		if (isTapDebounced()) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_GRdstamp");
		AppBean.playSoundEffect("se_ok_s");
		Intent h = new Intent(this, DailyStampActivity.class);
		this.startActivity(h);
	}

	public void onClickDealRanking(View v) {
		AppBean.playSoundEffect("se_ok_l");
		loadInterstitialAd();

		Intent h = new Intent(this, LeaderBoardActivity.class);
		h.putExtra("leaderBoardId", "377");
		// The deal leaderboard is keyed by the current game number; game must be non-null here.
		h.putExtra("key", String.valueOf(game.gameNumber));
		this.startActivity(h);
	}

	public void onClickDCRanking(View v) {
		loadInterstitialAd();

		// Opens the daily challenge ranking after starting to load an interstitial.
		handleMenuAction(4);
	}

	public void onClickGameContinue(View v) {
		if (isTapDebounced()) {
			return;
		}
		AppBean.playSoundEffect("se_ok_s");
		restoreLayout();
	}

	public void onClickGameExit(View v) {
		if (isTapDebounced()) {
			return;
		}
		AppBean.playSoundEffect("se_ok_s");

		Ad.trimAds();

		if (menuContainer != null) {
			MyHelpers.removeViewFromParent(menuContainer);
		}
		removeInflatedLayout();
		onGameExit(false);
	}

	public void onClickGameNew(View v) {
		// Ignored while the clear animation runs, so a new deal cannot start underneath it.
		if (ClearAnime.isAnimating) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_Gplaynew");
		restoreLayout();
		onClickNew(v);
	}

	public void onClickGameRetry(View v) {
		if (ClearAnime.isAnimating) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_Gplayretry");
		restoreLayout();
		onClickRetry(v);
	}

	public void onClickHelp(View v) {
		AppBean.playSoundEffect("se_ok_s");
		if (menuContainer != null) {
			restoreLayout();
		}

		String linkStr = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).getString("game_link");
		// Help opens only when the current game has a game_link entry.
		if (linkStr != null) {
			Intent h = new Intent(this, HelpActivity.class);
			h.putExtra("linkStr", linkStr);
			h.putExtra("fromPlay", true);
			this.startActivityForResult(h, 3);
		}
	}

	public void onClickHiScore(View v) {
		if (isTapDebounced()) {
			return;
		}

		AppBean.playSoundEffect("se_ok_s");
		Intent h = new Intent(this, HiScoreActivity.class);
		h.putExtra("noPlay", true);
		this.startActivity(h);
	}

	public void onClickHint(View v) {
		// A hint is shown only during normal play, never during autoplay, flash or while one is
		// already visible.
		if (game != null && game.isPlaying() && !game.hintShowing && !game.isAutoPlaying() && !game.isFlash) {
			game.showHint();
			GameUser.getInstance().recordFirstFlow("K1st2_Ghint");
		}
	}

}
