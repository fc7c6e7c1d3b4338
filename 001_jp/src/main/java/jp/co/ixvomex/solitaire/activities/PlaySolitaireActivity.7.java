package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.common.api.GoogleApiClient;

import app.util.misc.MiscUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.mygdx.SolitaireV;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyNotificationCenter;
import jp.co.ixvomex.solitaire.util.PopupHelpers;
import jp.co.ixvomex.solitaire.util.ReviewAlert;

public class PlaySolitaireActivity extends AndroidApplication
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
				   MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView
{
	public static boolean isCampaignMode;

	public static boolean adsReady;

	private static final String logTag = PlaySolitaireActivity.class.getSimpleName();

	CardGame game;

	private Adprofit adprofit;
	private static Adprofit adprofitInstance = null;

	public Constant.RankItem rankItem;

	public int elapsedSeconds;

	public boolean adEnabled;

	public ViewGroup boardContainer;
	public ViewGroup menuContainer;
	public ViewGroup bottomBar;

	public FrameLayout boardLayout;
	CardGameView gameView;

	private boolean isMenuShown = false;
	private boolean isCardMoving;
	private boolean adShowing;

	private long backPressTime;
	public int dailyChallengeStage;

	int frameCounter;

	protected Handler.Callback achievementsHandler;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (game == null) {
			return false;
		}
		if (GameOptions.getInstance().noToolbar) {
			if (GameOptions.getInstance().noToolbar) {
				menu.add(0, 3, 0, "EXIT").setIcon(R.drawable.ic_exit);
				menu.add(0, 4, 0, "NEW").setIcon(R.drawable.ic_new);
				menu.add(0, 5, 0, "RETRY").setIcon(R.drawable.ic_retry);
				menu.add(0, 6, 0, "HELP").setIcon(R.drawable.ic_help);
				// The undo item is added only if undo is possible when the menu is built. Item ids
				// must match the cases in onOptionsItemSelected.
				if (game.canUndo()) {
					menu.add(0, 1, 0, "UNDO").setIcon(R.drawable.ic_undo);
				}
			}

			return super.onCreateOptionsMenu(menu);
		}
		return false;
	}

	@Override
	public void onDestroy()
	{
		// An open popup is dismissed before the game it refers to is released.
		if (PopupHelpers.currentPopup != null) {
			PopupHelpers.dismissCurrent();
		}
		releaseGame();

		RewardVideoManager.getInstance().reset();

		super.onDestroy();

		// Drawables are unbound after super.onDestroy so no view still draws with them.
		MyHelpers.releaseView(getWindow().getDecorView());
	}

	private static class SingleTapBackCallback implements Runnable
	{
		Scroller s;
		LinearLayout layout;
		FrameLayout.LayoutParams p;
		boolean fromBottom;
		int maxHeight;

		public SingleTapBackCallback(Scroller s, LinearLayout layout, FrameLayout.LayoutParams p, boolean fromBottom, int maxHeight)
		{
			this.s = s;
			this.layout = layout;
			this.p = p;
			this.fromBottom = fromBottom;
			this.maxHeight = maxHeight;
		}

		@Override
		public void run()
		{
			if (s.isFinished()) {
				return;
			}
			// computeScrollOffset stays true while the animation is running, so the callback
			// re-posts itself each frame and stops once it returns false.
			boolean finish = s.computeScrollOffset();
			int x = s.getCurrX();
			if (GameOptions.getInstance().topToolbar) {
				p.height = x;
			}
			else {
				// When the bar started with a nonzero margin it animates back from maxHeight
				// toward 0; otherwise it animates from 0 out to maxHeight.
				p.bottomMargin = fromBottom ? maxHeight - x : x;
			}
			layout.setLayoutParams(p);
			if (!finish) {
				return;
			}
			layout.post(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// A showing ad view takes the back key first. Undo happens only with no overlay
				// containers, a game in progress, the option on and something to undo.
				if (adprofit != null) {
					releaseAdView();
					return true;
				}
				if (menuContainer == null && boardContainer == null && game != null && game.isPlaying() &&
				    GameOptions.getInstance().backKeyUndo && game.canUndo()) {
					onClickUndo(null);
				}
				else {
					onClickBack(null);
				}
				return true;
			}
			default: {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		MyHelpers.prepareActivity();
		super.onNewIntent(intent);

		// Intents carrying the "ignore" extra leave the current game untouched.
		if (intent.getBooleanExtra("ignore", false)) {
			return;
		}
		// An existing board is torn down before the new game is set up.
		if (boardLayout != null) {
			hideOverlay();
			releaseGame();
		}
		setUpGame(false, intent, null);
	}

	private static class OpenOptionsMenuR implements Runnable
	{
		private OpenOptionsMenuR()
		{
		}

		@Override
		public void run()
		{
			// The current activity may have changed during the delay, so the menu is opened only
			// if it is still a play screen.
			Activity a = MyHelpers.currentActivity;
			if (a instanceof PlaySolitaireActivity) {
				a.openOptionsMenu();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean open = false;
		int id = item.getItemId();
		switch (id) {
			case 3: {
				onClickBack(null);
				break;
			}
			case 4: {
				onClickNew(null);
				break;
			}
			case 5: {
				onClickRetry(null);
				break;
			}
			case 6: {
				onClickMenu(null);
				break;
			}
			case 1: {
				game.setUndoing(true);
				game.undo();
				open = true;
				break;
			}
		}
		if (open) {
			// After an undo the menu is opened again 100 ms later so the player can undo
			// repeatedly. The delay lets the current menu close first.
			MyHelpers.handler.postDelayed(new OpenOptionsMenuR(), 100l);
		}
		return true;
	}

	@Override
	public void onPause()
	{
		adEnabled = false;

		MyBaseActivity.lastPauseTime = System.currentTimeMillis();

		if (MyBaseActivity.adprofit != null) {
			MyBaseActivity.adprofit.onPause();
		}

		super.onPause();
		MyBaseActivity.onEnterBackground();

		// A sound still pending is played now so it isn't lost while paused.
		if (game != null && game.pendingSoundId != 0) {
			AppBean.playSoundEffectById(game.pendingSoundId);
			game.pendingSoundId = 0;
		}
		// Music stops 500 ms after pausing, and onResume cancels this task, so a brief pause and
		// resume keeps the music running.
		bgmStopTask = new TimerTask()
		{
			@Override
			public void run()
			{
				AppBean.stopBgm();
			}
		};
		new Timer().schedule(bgmStopTask, 500l);
	}

	protected TimerTask bgmStopTask;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 901: {
				if (grantResults.length > 0) {
					int result = grantResults[0];
				}
				SharedPreferences p = MyHelpers.getPreferences();
				// The flag records that the permission request has been answered, granted or not.
				// handleGameClear uses it to choose which popup to show.
				if (!p.getBoolean("PushPermissionChecked", false)) {
					p.edit().putBoolean("PushPermissionChecked", true).commit();
				}
				break;
			}
		}
	}

	@Override
	public void onRestart()
	{
		MyHelpers.currentActivity = this;
		MyBaseActivity.setForegroundActivity(this);

		super.onRestart();
	}

	@Override
	public void onResume()
	{
		TCard.releaseTexture();

		MyHelpers.prepareActivity();

		super.onResume();

		if (bgmStopTask != null) {
			bgmStopTask.cancel();
			bgmStopTask = null;
		}

		MyBaseActivity.onEnterForeground();

		adEnabled = true;
		MyHelpers.currentActivity = this;

		SolitaireBaseActivity.cancelStopBgmTask();
		if (!GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
			if (!AppBean.isBgmPlayingRes(R.raw.bgmg)) {
				AppBean.stopBgm();
				SolitaireBaseActivity.startBgm(R.raw.bgmg);
			}
		}

		updateLayout(getResources().getConfiguration(), false);

		MyBaseActivity.onStartAd(this);

		MyNotificationCenter.getInstance().addObserver(this, MyHelpers.findMethod(this, "onCancelStopBgm", new Class[]{Object.class}), "cancelStopBgm");

		// When the orientation option is 1, the screen is locked to its current orientation (0
		// landscape, 1 portrait); otherwise the lock is released with -1.
		if (GameOptions.getInstance().deviceOrientation == 1) {
			if (getResources().getConfiguration().orientation == 2) {
				setRequestedOrientation(0);
			}
			else {
				setRequestedOrientation(1);
			}
		}
		else {
			setRequestedOrientation(-1);
		}

		if (GameOptions.getInstance().fireSo) {
			// The one-shot flag is cleared in memory and in preferences before connecting, so the
			// connection isn't started again on the next resume.
			GameOptions.getInstance().fireSo = false;
			MyHelpers.saveBoolean("fireSO", false);
			connectGoogle();
		}
		// A pending interstitial is shown if it is ready. When it is not ready or fails to show,
		// the ad view is released.
		if (adprofit != null) {
			if (adprofit.hasReadyInterstitial()) {
				if (!adprofit.showInterstitial(this, true)) {
					releaseAdView();
				}
			}
			else {
				releaseAdView();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (gameView != null && game != null) {
			// State is saved only for a game in progress that is not cleared, replayed or lost.
			// Otherwise the saved file is deleted so it can't be restored later.
			if (game.isPlaying() && !game.cleared && !game.replayMode && !game.gameOver) {
				Bundle state = new Bundle();
				game.saveState(state);
				// An empty bundle is not written, and the earlier file is left as it was.
				if (state.size() > 0) {
					MyHelpers.saveBundle("playingInfoS", state);
				}
				return;
			}
			deleteFile("playingInfoS");
		}
	}

	public void onSingleTapBack()
	{
		if (game != null && game.onTapBackground()) {
			return;
		}
		// Orientation 2 is landscape, where the toolbar is never toggled.
		if (getResources().getConfiguration().orientation == 2) {
			return;
		}
		if (!GameOptions.getInstance().miniToolbar) {
			return;
		}
		int id = R.id.listArea;
		int frame;
		LinearLayout layout = (LinearLayout)findViewById(id);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)layout.getLayoutParams();
		// The first nonzero bottom margin is kept as the travel distance for every later toggle.
		// While the margin is 0 this stays 0 and is read again on the next tap.
		if (frameCounter == 0) {
			frameCounter = p.bottomMargin;
		}
		boolean fromBottom = (p.bottomMargin != 0);
		int height = p.height;
		// A height under 40dp, with one pixel of slack for rounding, counts as collapsed. At
		// density 2 the bar then grows from 46px by 34px to 80px; otherwise it shrinks from 80px
		// back to 46px.
		if (height < 40.0f * MyHelpers.getDensity() - 1.0f) {
			frame = 1;
		}
		else {
			frame = 0;
		}
		float scaleRatio = MyHelpers.getDensity();
		Scroller s = new Scroller(layout.getContext());
		if (GameOptions.getInstance().topToolbar) {
			if (frame != 0) {
				frame = (int)(23.0f * scaleRatio);
				int end = (int)(17.0f * scaleRatio);
				s.startScroll(frame, 0, end, 0, 300);
			}
			else {
				frame = (int)(40.0f * scaleRatio);
				int end = -(int)(17.0f * scaleRatio);
				s.startScroll(frame, 0, end, 0, 300);
			}
		}
		else {
			s.startScroll(0, 0, frameCounter, 0, 300);
		}
		layout.post(new SingleTapBackCallback(s, layout, p, fromBottom, frameCounter));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public void onStartupError()
	{
		MyHelpers.showAlert(null, getString(R.string.not_enough_memory), new Runnable()
		{
			@Override
			public void run()
			{
				returnToTitle();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Daily stamps are checked on each focus gain, except for restricted games.
			if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
				return;
			}
			GameUser.getInstance().checkDailyStamp(false);
		}
	}

	void adjustTopArea()
	{
		if (menuContainer == null) {
			return;
		}
		View topLayout = menuContainer.findViewById(R.id.topLinearLayout);
		View headerLayout = menuContainer.findViewById(R.id.headerLayout);
		if (topLayout == null || headerLayout == null) {
			return;
		}
		ViewTreeObserver vto = topLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new AdjpustTopArea$2(topLayout, headerLayout, vto));
	}

	void openDailyChallenge()
	{
		// Ads are marked not ready before leaving for the daily challenge screen. The key, if
		// present, preselects the current challenge.
		adsReady = false;
		String key = game.dailyChallengeKey;
		Intent intent = new Intent(this, DailyChallengeActivity.class);
		if (key != null) {
			intent.putExtra("selected", key);
		}
		startActivity(intent);
	}

	public void handleGameClear()
	{
		if (game != null && gameView != null) {
			isCampaignMode = false;
			adsReady = true;
			deleteFile("playingInfoS");
			if (!GameUser.getInstance().refreshRequired) {
				ReviewAlert.showReviewAlertIfNeeded(this);
			}
			else {
				GameUser.getInstance().checkDailyStamp(false);
			}
			// Replays give no stamp rewards and are not counted as wins.
			if (!game.replayMode) {
				int i = dailyChallengeStage;
				// Only stages 1, 5 and 10 give a reward. Stage 1 gives 5 coins, stage 5 gives 10
				// coins, and stage 10 only logs an event.
				if (i == 1 || i == 5 || i == 10) {
					MyHelpers.handler.postDelayed(new AffterClearAnime$2(), 300l);
					if (dailyChallengeStage == 1) {
						GameUser.getInstance().addCoins(5, "daily stamp");
						GameUser.getInstance().updateCoinText(boardLayout);
						MyHelpers.logEvent("daily_stamp_get_silver");
					}
					else if (dailyChallengeStage == 5) {
						GameUser.getInstance().addCoins(10, "daily stamp");
						GameUser.getInstance().updateCoinText(boardLayout);
						MyHelpers.logEvent("daily_stamp_get_gold");
					}
					else {
						if (dailyChallengeStage == 10) {
							MyHelpers.logEvent("daily_stamp_get_diamond");
						}
					}
					GameUser.getInstance().updateDailyLevel(dailyChallengeStage);
				}
			}
			if (game.dailyChallengeKey != null) {
				MyHelpers.logEvent("CV_DailyChallenge_ClearAll");
			}
			if (!game.replayMode) {
				GameUser.getInstance().recordFirstFlowCount("K1st2_win", "gameid", GameOptions.getInstance().currentGameId, 10l);
			}

			GameUser user = GameUser.getInstance();
			if (!NotificationManagerCompat.from(MyHelpers.currentActivity).areNotificationsEnabled()) {
				// count clears while notifications are off and ask to enable them at the configured counts
				SharedPreferences p = MyHelpers.getPreferences();
				// The counter only grows while notifications are off, and the editor is committed
				// whether or not a prompt is shown.
				int count = p.getInt("nm.ccpv", 0) + 1;
				SharedPreferences.Editor editor = p.edit();
				editor.putInt("nm.ccpv", count);
				Iterator<Integer> it = user.notificationClearCounts.iterator();
				int index = -1;
				boolean prompt = false;
				while (it.hasNext()) {
					int value = it.next();
					index++;
					// the last entry repeats as an interval, the others are exact counts
					if (index < user.notificationClearCounts.size() - 1 ? value == count : count % value == 0) {
						prompt = true;
						break;
					}
				}
				if (prompt) {
					int last;
					if (user.notificationClearCounts.size() > 0) {
						last = (Integer)MiscUtils.getReverseIndex(user.notificationClearCounts, 1);
					}
					else {
						last = 0;
					}
					// Once the count reaches the last entry it is stored back as that entry, so
					// the stored count stays small and the next prompt comes after another full
					// interval, e.g. 20 → 21 … 40.
					if (count >= last) {
						editor.putInt("nm.ccpv", last);
					}
					// The runtime notification permission exists only from API 33. The permission
					// popup is shown until the request result has been recorded, and the settings
					// popup after that.
					if (Build.VERSION.SDK_INT >= 33) {
						if (!p.getBoolean("PushPermissionChecked", false)) {
							PopupHelpers.showConfirmPopup(R.layout.popup_push_permission, null);
						}
						else {
							PopupHelpers.showConfirmPopup(R.layout.popup_notification_off, null);
						}
					}
					else {
						PopupHelpers.showConfirmPopup(R.layout.popup_notification_off, null);
					}
				}
				editor.commit();
			}
		}
	}

	public void showMessage(String msg)
	{
		final String msg2 = msg;
		// Posted to the main handler so the message can be set from any thread. It hides again
		// after 2 seconds.
		MyHelpers.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup v = (ViewGroup)findViewById(R.id.messageFrame);
				if (v != null) {
					((TextView)v.getChildAt(0)).setText(msg2);
					final ViewGroup v2 = v;
					v.setVisibility(View.VISIBLE);
					MyHelpers.handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							v2.setVisibility(View.INVISIBLE);
						}
					}, 2000l);
				}
			}
		});
	}

	public void onSignInResult(boolean success, String target)
	{
		Log.i(logTag, "Google+ after SignIn " + success);
		if (achievementsHandler != null) {
			Message m = new Message();
			// arg1 is 1 for success and -1 for failure; obj carries the target.
			m.arg1 = success ? 1 : -1;
			m.obj = target;
			Handler.Callback h = achievementsHandler;
			// The handler is cleared before it is called so each sign-in result is delivered only
			// once.
			achievementsHandler = null;
			h.handleMessage(m);
		}
	}

	void updateDigitButtons(Button b, String digits)
	{
		ViewGroup group = (ViewGroup)b.getParent();
		// The continue button sits one level deeper, so its digit views are found in the
		// grandparent.
		if (b == boardLayout.findViewById(R.id.continueButton)) {
			group = (ViewGroup)group.getParent();
		}
		// The last two children of the group are the digit views. They are always hidden first,
		// and "-" leaves them hidden.
		int n = group.getChildCount();
		if (n >= 2) {
			for (int i = n - 1; i >= n - 2; --i) {
				group.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
		if (digits.equals("-")) {
			return;
		}
		// Integer.valueOf throws NumberFormatException for text that is neither "-" nor a number.
		int i = Integer.valueOf(digits);
		if (i <= 8) {
			if (n >= 2) {
				for (i = n - 1; i >= n - 2; --i) {
					View v = group.getChildAt(i);
					v.setVisibility(View.VISIBLE);
					// The Z translation is added to the current value, so it increases on every
					// call that shows the digits.
					v.setTranslationZ(v.getTranslationZ() + 2f);
				}
			}
		}
	}

	public boolean onScreenAction()
	{
		((PlayScreen)((SolitaireV)listener).getScreen()).handleScreenAction();
		return true;
	}

	public void refreshUserViews()
	{
		ViewGroup group = (ViewGroup)findViewById(R.id.playFrame);
		ViewGroup v = (ViewGroup)group.findViewById(R.id.headerLevelContainer);
		if (v != null) {
			GameUser.getInstance().updateRankView(v, false);
		}

		group = (ViewGroup)group.findViewById(R.id.headerCointTextContainer);
		if (group != null) {
			GameUser.getInstance().updateCoinText(group);
		}
	}

	public void applyTheme()
	{
		boolean darkModeActive = GameOptions.getInstance().darkModeActive;
		ViewGroup overlay;
		if ((overlay = menuContainer) != null) {
			boolean hasStamp = (game.dailyChallengeKey != null);
			Activity a = MyHelpers.currentActivity;
			Button b = (Button)overlay.findViewById(R.id.stampButton);
			if (darkModeActive) {
				overlay.setBackgroundColor(0xb26c6c89);
				boolean small = false;
				// The overlay without a stamp button uses the small dark button backgrounds.
				if (b == null) {
					small = true;
				}
				if (b != null) {
					b.setBackgroundResource(R.drawable.dark_button);
					b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
				}
				int[] ids = {R.id.mactButton, R.id.bonusButton, R.id.endButton};
				for (int i = 0; i < ids.length; ++i) {
					b = (Button)overlay.findViewById(ids[i]);
					if (b != null) {
						b.setBackgroundResource(small ? R.drawable.dark_small_button : R.drawable.dark_large_button);
						b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
					}
				}
				if ((b = (Button)overlay.findViewById(R.id.backButton)) != null) {

					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_backbutton_dark));
					b.setCompoundDrawableTintList(ColorStateList.valueOf(0xffefd9ff));
				}
				if ((b = (Button)overlay.findViewById(R.id.screenShotButton)) != null) {
					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_screenshotbutton_dark));
					b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
					b.setCompoundDrawableTintList(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
				}
				if ((b = (Button)overlay.findViewById(hasStamp ? R.id.goalDailyButton : R.id.goalButton)) != null) {
					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_goalbutton_dark));
				}

				TextView t = (TextView)overlay.findViewById(R.id.rankPointTextView);
				if (t != null) {
					t.setTextColor(0xffefd9ff);
				}

				ImageView imageView = (ImageView)overlay.findViewById(R.id.medalImageView);
				if (imageView != null) {
					imageView.setImageTintList(ColorStateList.valueOf(0xffefd9ff));
				}

				overlay.findViewById(R.id.headerCoinSpaceView).setBackgroundResource(R.drawable.dark_status_pane);
			}
		}
		ListView v = (ListView)findViewById(R.id.colorOptionsLisView);
		v.setBackgroundColor(darkModeActive ? 0xff373a53 : 0xfffff7f7);

		ViewGroup bottomContainer = (ViewGroup)findViewById(R.id.bottomBarHV);
		ViewGroup verticalContainer = (ViewGroup)findViewById(R.id.listArea);

		ViewGroup horizontalContainer = (ViewGroup)findViewById(R.id.toolbarHChild);
		ViewGroup horizontalOuterContainer = (ViewGroup)findViewById(R.id.toolbarHOuterFrame);

		ArrayList<View> buttonList = MyHelpers.findViewsByClass(bottomContainer, Button.class.getName());
		buttonList.addAll(MyHelpers.findViewsByClass(verticalContainer, Button.class.getName()));

		TextView[] bottomAreaLabels = {
				(TextView)findViewById(R.id.gotButtonLabel), (TextView)findViewById(R.id.musicButtonLabel),
				(TextView)findViewById(R.id.txButtonLabel), (TextView)findViewById(R.id.moveHelpButtonLabel)
		};
		ImageView[] bottomAreaIcons = {
				(ImageView)findViewById(R.id.undoImageView), (ImageView)findViewById(R.id.musicImageView),
				(ImageView)findViewById(R.id.txImageView), (ImageView)findViewById(R.id.moveHelpImageView)
		};
		if (darkModeActive) {
			bottomContainer.setBackgroundResource(R.drawable.dbck2);
			verticalContainer.setBackgroundResource(R.drawable.dbck1);
			horizontalContainer.setBackgroundResource(R.drawable.dbck3);
			horizontalOuterContainer.getChildAt(0).setBackgroundResource(R.drawable.dbck0);

			for (View v2 : buttonList) {
				((Button)v2).setTextColor(0xffcacb9e);
			}
			// These loops expect all four labels and icons to be present in the layout.
			for (int i = 0; i < 4; i++) {
				bottomAreaLabels[i].setTextColor(0xffcacb9e);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaIcons[i].setImageTintList(ColorStateList.valueOf(0xffcacb9e));
			}
		}
		else {
			bottomContainer.setBackgroundResource(R.drawable.bck2);
			verticalContainer.setBackgroundResource(R.drawable.bck1);
			horizontalContainer.setBackgroundResource(R.drawable.bck3);
			horizontalOuterContainer.getChildAt(0).setBackgroundResource(R.drawable.bck0);

			for (View v2 : buttonList) {
				((Button)v2).setTextColor(0xff828344);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaLabels[i].setTextColor(0xffffffff);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaIcons[i].setImageTintList(ColorStateList.valueOf(0xffffffff));
			}
		}
		// The buttons are collected again for the alpha pass, which runs in both themes.
		buttonList = MyHelpers.findViewsByClass(bottomContainer, Button.class.getName());
		buttonList.addAll(MyHelpers.findViewsByClass(verticalContainer, Button.class.getName()));
		for (Button b : (ArrayList<Button>)(ArrayList)buttonList) {
			b.setAlpha(darkModeActive ? 0.7f : 1f);
		}
		if (game != null) {
			game.updateTheme();
		}
	}
}
