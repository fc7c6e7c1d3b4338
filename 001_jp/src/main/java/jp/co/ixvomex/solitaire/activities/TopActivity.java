/*
 * Runs the title screen, which starts, resumes or selects a game, and routes web links to other
 * screens through navigateTo. Other screens set the static flags, and onResume reads them in a
 * fixed order: a pending game select, then the first-launch restore popup, then a pending alert,
 * and otherwise resumeTitle. onPause sets cancelled, which stops a restore popup that was posted
 * late from appearing after the screen has been left. With nothing open, the back key sends the
 * task to the background and sets exitedToBack.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import java.io.File;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;
import jp.co.ixvomex.webalert.WebAlert;

/**
 * タイトル画面。ゲームの開始・再開・ゲーム選択をここから行う。
 * The play screen returns here through SplashActivity; a pending game select opens at once.
 */
public class TopActivity extends SolitaireBaseActivity {
	/** プレイ画面からタイトルへ戻った（SplashActivity は起動時の処理を省いてここへ進む） */
	public static boolean resumeFlag;
	/** プレイ画面のメニューで「ゲーム選択」が選ばれた。次の表示でゲーム選択を開く */
	public static boolean pendingSelect;
	/** 広告 SDK の初期化済みか */
	public static boolean adsInitialized;
	/** タイトル画面がバックキーでバックグランドへ移った（LeakActivity が後を追う） */
	public static boolean exitedToBack;
	/** 初回起動の復元ポップアップでまだ何も選ばれていない（プリファレンス "restoreUnsel"） */
	public static boolean restoreUnselected;
	/** スプラッシュ表示中に出せなかったアラート {タイトル, メッセージ} の文字列 ID */
	public static int[] pendingAlertIds;

	/** 画面を離れた。遅れて届いた初回起動ポップアップを出さない */
	boolean cancelled;

	/** 広告 SDK を一度だけ初期化する */
	public static void initAds(Activity activity) {
		if (adsInitialized) {
			return;
		}
		// The flag is raised before the two SDK calls, so every later call returns at once; both
		// SDKs get the application context, not the activity.
		adsInitialized = true;
		Adprofit.initAdMob(activity.getApplicationContext());
		Adprofit.initAudienceNetwork(activity.getApplicationContext(), MyHelpers.isDebug());
	}

	/** デバッグ: デイリーログインと起動時のお知らせをもう一度出す */
	public static void resetUserData() {
		GameUser.getInstance().lastStampDate = null;
		GameUser.getInstance().refreshRequired = true;
		WebAlert.clearRevisions();
	}

	/**
	 * Opens the screen that a web link ("app://" + target) names: "gallery", "options", "select",
	 * "dc", "stamp", "hiscore", "info" or "help". "/x" after the name is passed as the "to" extra
	 * and the text after "?" as "toArgs" (GalleryActivity reads both, OptionsActivity "toArgs").
	 * Unknown names open nothing.
	 */
	public static void navigateTo(String target) {
		Activity activity = MyHelpers.currentActivity;
		if (activity == null || target == null) {
			return;
		}
		String name = target;
		String toArgs = null;
		String to = null;
		// The query is cut off before the slash is looked for, so "gallery/x?a/b" gives name
		// "gallery", to "x" and toArgs "a/b"; a slash inside the arguments does not split the
		// name.
		int q = name.indexOf('?');
		if (q >= 0) {
			toArgs = name.substring(q + 1);
			name = name.substring(0, q);
		}
		int s = name.indexOf('/');
		if (s >= 0) {
			to = name.substring(s + 1);
			name = name.substring(0, s);
		}
		Class<?> screen;
		if ("gallery".equals(name)) {
			screen = GalleryActivity.class;
		} else if ("options".equals(name)) {
			screen = OptionsActivity.class;
		} else if ("select".equals(name)) {
			screen = SelectGameActivity.class;
		} else if ("dc".equals(name)) {
			screen = DailyChallengeActivity.class;
		} else if ("stamp".equals(name)) {
			screen = DailyStampActivity.class;
		} else if ("hiscore".equals(name)) {
			screen = HiScoreActivity.class;
		} else if ("info".equals(name)) {
			screen = InfoActivity.class;
		} else if ("help".equals(name)) {
			screen = HelpActivity.class;
		} else {
			return;
		}
		// The screen is started from whichever activity MyHelpers reports as current, so a link
		// works from any screen, not only the title.
		Intent intent = new Intent(activity, screen);
		if (to != null) intent.putExtra("to", to);
		if (toArgs != null) intent.putExtra("toArgs", toArgs);
		activity.startActivity(intent);
	}

	/** 初回起動時の復元ポップアップ。画面を離れた後は出さない */
	public final class GoogleBackupRetryTask implements Runnable {
		@Override
		public final void run() {
			// cancelled is set in onPause and cleared in onResume, so the popup shows only if the
			// title is still in front 500 ms after it was posted.
			TopActivity backupActivity = TopActivity.this;
			// The first-launch popup is skipped once the backup screen has been cancelled.
			if (!backupActivity.cancelled) {
				backupActivity.showFirstLaunchPopup();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		updateLayoutForOrientation(getResources().getConfiguration().orientation);
		applyButtonStyles();
		onStartAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first, so a restore popup posted during this visit can still show.
		cancelled = false;
		refreshUserViews();
		// 再開ボタンは保存中のゲームがあるときだけ
		findViewById(R.id.top_resume).setVisibility(hasSavedGame() ? View.VISIBLE : View.GONE);
		// A pending select opens the game list and returns, so the restore popup, any alert and
		// resumeTitle wait for the next onResume, when the player comes back from that list.
		if (pendingSelect) {
			pendingSelect = false;
			startActivity(new Intent(this, SelectGameActivity.class));
			return;
		}
		if (restoreUnselected) {
			// 画面が表示されてから初回起動の復元ポップアップを出す
			MyHelpers.handler.postDelayed(new GoogleBackupRetryTask(), 500);
			return;
		}
		if (pendingAlertIds != null) {
			// The ids are taken and the field cleared before showing, so another onResume does not
			// show the alert twice; resumeTitle runs only once it is dismissed.
			int[] ids = pendingAlertIds;
			pendingAlertIds = null;
			MyHelpers.showAlert(getString(ids[0]), getString(ids[1]), new Runnable() {
				@Override
				public void run() {
					resumeTitle();
				}
			});
			return;
		}
		// While a popup is open, the music and the daily stamp check are skipped.
		if (PopupHelpers.currentPopup == null) {
			resumeTitle();
		}
	}

	/** GameUser.onResume's part for the title (layout, the day's stamp, music), without its reload of the items after a restore */
	void resumeTitle() {
		updateLayoutForOrientation(getResources().getConfiguration().orientation);
		GameUser.getInstance().checkDailyStamp(true);
		AppBean.stopBgm();
		// The music is always stopped and restarted only when the music volume is above zero, so a
		// zero volume leaves the title silent.
		if (GameOptions.getInstance().volumeBgm > 0) playBgmSafely(this, AppBean.bgmResId);
	}

	@Override
	public void onPause() {
		cancelled = true;
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With nothing open, back sends the app to the background instead of closing the title.
		if (keyCode == KeyEvent.KEYCODE_BACK && PopupHelpers.currentPopup == null && progressView == null && PopupHelpers.currentOverlay == null) {
			exitedToBack = true;
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 保存中のゲーム（"playingInfo"）があるか */
	boolean hasSavedGame() {
		// A saved game is exactly the file "playingInfo" in the app's files directory; the resume
		// button and this check both depend on it.
		return new File(getFilesDir(), "playingInfo").exists();
	}

	public void onClickPlay(View v) {
		startNewGame(this, false, false);
	}

	/** 保存中のゲームを再開する */
	public void onClickResume(View v) {
		// The resume flag is raised before the game starts; a new game passes false for both flags
		// instead.
		PlayScreen.resumeRequested = true;
		startNewGame(this, true, true);
	}

	public void onClickSelectGame(View v) {
		AppBean.playSoundEffect("se_ok_s");
		startActivity(new Intent(this, SelectGameActivity.class));
	}

	public void updateLayoutForOrientation(int orientation) {
		applyOrientationSetting(orientation);
		refreshTopBackground();
	}

	/** 復元したコインとランクを表示する */
	@Override
	public void onRestoreFinished() {
		refreshUserViews();
	}

	public void refreshUserViews() {
		ViewGroup v = (ViewGroup) findViewById(R.id.headerLevelContainer);
		// Each container is checked for null, so the header stays unchanged in a layout that lacks
		// it.
		if (v != null) {
			GameUser.getInstance().updateRankView(v, false);
		}
		v = (ViewGroup) findViewById(R.id.headerCointTextContainer);
		if (v != null) {
			GameUser.getInstance().updateCoinText(v);
		}
	}

	public void refreshTopBackground() {
		setTopBackground(this, getResources().getConfiguration().orientation, R.id.top_background);
	}

	/** ボタンをダークモードに合わせる */
	public void applyButtonStyles() {
		boolean dark = GameOptions.getInstance().darkModeActive;
		int[] ids = {R.id.top_play, R.id.top_resume, R.id.top_select};
		for (int id : ids) {
			// The result is not checked for null, so the layout must contain all three button ids.
			Button b = (Button) findViewById(id);
			if (dark) {
				b.setBackgroundResource(R.drawable.dark_button);
				b.setTextColor(0xFFFFFFFF);
			} else {
				// The light style sets a flat colour, which replaces the dark drawable when the
				// mode changes.
				b.setBackgroundColor(0xFFFFF8E1);
				b.setTextColor(0xFF6D4C41);
			}
		}
	}

	/** プレイボタンの上のバルーンを揺らす */
	public void playBalloonAnimation() {
		View balloon = findViewById(R.id.top_balloon);
		balloon.setVisibility(View.VISIBLE);
		// -8 times the screen density moves the balloon up by about 8 dp; REVERSE with INFINITE
		// makes it go up and down, 500 ms each way, until the view is cleared.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -8 * MyHelpers.getDensity());
		anim.setDuration(500);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		balloon.startAnimation(anim);
	}

	/** 初回のコーチ表示。タップで閉じて onClose を実行する */
	public void showCoachOverlay(final Runnable onClose) {
		final View coach = findViewById(R.id.top_coach);
		coach.setVisibility(View.VISIBLE);
		coach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is removed before the overlay is hidden, so a quick second tap
				// cannot run onClose twice.
				coach.setOnClickListener(null);
				coach.setVisibility(View.GONE);
				AppBean.playSoundEffect("se_ok_s");
				onClose.run();
			}
		});
	}
}
