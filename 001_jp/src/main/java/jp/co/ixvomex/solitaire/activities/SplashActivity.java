/*
 * Shows the launch screen and then forwards to the title screen, TopActivity. On a cold start it
 * loads the user and the restore flag and waits SPLASH_MILLIS. When TopActivity.resumeFlag says
 * the user is coming back from play, it forwards at once. The forwarding flag lets each instance
 * schedule the move only once. Opening from a notification clears all shown notifications.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * 起動画面（ランチャー）。起動時の読み込みを済ませてタイトル画面へ進む。
 * Returning from the play screen (TopActivity.resumeFlag) skips the wait and the startup loading.
 */
public class SplashActivity extends MyBaseActivity {
	/** 起動画面を表示しておく時間 */
	static final long SPLASH_MILLIS = 1000;

	/** タイトル画面へ進む処理を登録済みか */
	boolean forwarding;

	/** プレイ画面などからタイトルへ戻る。呼び出し元は閉じる */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, SplashActivity.class));
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		onNotificationOpen(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onNotificationOpen(intent);
	}

	/** 通知から開かれたら、表示中の通知はもう要らないので消す */
	void onNotificationOpen(Intent intent) {
		if (intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
			NotificationManagerCompat.from(this).cancelAll();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume can run again before the delayed move fires, for example after a pause; this
		// guard stops a second move from being posted.
		if (forwarding) {
			return;
		}
		forwarding = true;
		// Captured here because the delayed task clears resumeFlag before it reads the delay.
		final boolean fromPlay = TopActivity.resumeFlag;
		if (!fromPlay) {
			// 起動時: ユーザー情報を読み込み、初回起動の復元がまだ選ばれていないかを確かめる
			GameUser.getInstance();
			TopActivity.restoreUnselected = GameOptions.getInstance().getPreferences().getBoolean("restoreUnsel", false);
		}
		MyHelpers.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared so the next launch through this screen runs the full startup again.
				TopActivity.resumeFlag = false;
				Intent intent = new Intent(SplashActivity.this, TopActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a TopActivity already in the task instead of
				// stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}, fromPlay ? 0 : SPLASH_MILLIS);
	}
}
