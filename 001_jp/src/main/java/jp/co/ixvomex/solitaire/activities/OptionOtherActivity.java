/*
 * Shows the game's settings screen and keeps it in step with the shared GameOptions singleton.
 * Each resume copies the stored values into two volume seek bars, checkboxes and picker labels.
 * The public onClick methods that take a View write changes back. Toggle handlers flip their
 * checkbox in code, pass the new state to a GameOptions setter and raise the static
 * TabbarBaseActivity.optionChanged flag. Picker handlers open a single-choice dialog that saves
 * each tap at once and refreshes its label on OK. A banner ad is created in onStartAd, paused in
 * onPause and destroyed in onDestroy.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * オプション設定：その他ビュー。
 *
 */
public class OptionOtherActivity extends TabbarBaseActivity {
	/**
	 * Banner currently shown. onStartAd destroys and replaces it on every resume, onPause pauses
	 * it, and onDestroy destroys and clears it.
	 */
	Adprofit adController;
	/**
	 * Built once from layoutRoot on the first onStartAd and kept, so later resumes show the new
	 * banner in the same container.
	 */
	FrameLayout adContainer;
	
	/**
	 * アクティビティが起動された時のイベントを処理します。
	 * @param savedInstanceState 前回の状態を含むBundleがある場合はセットされます。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウトをセット
		this.setContentView(R.layout.option_other);

		// 呼び出し元
		Intent intent = getIntent();
		// Defaults to false when the extra is absent, so the screen acts as the options tab unless
		// the caller passes fromPlay=true.
		fromPlay = intent.getBooleanExtra("fromPlay", false);

		// タブ設定
		TextView titleText = (TextView)findViewById(R.id.tabbarTitle);
		titleText.setText("Setting");

		// Opened from play, the screen hides the option button label instead of selecting a tab;
		// the null check allows layouts without that view.
		if (fromPlay) {
			// プレイ画面から起動された場合
			// オプションボタンを非表示にする
			View optionLabel = findViewById(R.id.labelTabbarButtonOption);
			if (optionLabel != null) {
				optionLabel.setVisibility(View.GONE);
			}
		} else {
			// タブバーの選択状態を設定
			TabbarHelper.selectTab(this, R.id.tabbarButtonOption);
		}

		// 縦横変更によるレイアウト変更処理
		Configuration config = getResources().getConfiguration();
		// Applies the layout for the current orientation at start-up; onConfigurationChanged
		// repeats this on later rotations.
		updateLayout(config.orientation);
		
		// 広告準備
		initAd();
	}
	
	/**
	 * アクティビティが再開した時のイベントを処理します。
	 */
	@Override
	protected void onResume() {
		// Every control is refilled here rather than in onCreate, so values changed on other
		// screens, such as the winning-deals page, show again when the user returns.
		super.onResume();

		// オプション取得
		GameOptions gameOptions = GameOptions.getInstance();

		// Seekバー
		final SeekBar seekSoundEffect = (SeekBar)findViewById(R.id.seekSoundEffect);
		final SeekBar seekSoundBgm = (SeekBar)findViewById(R.id.seekSoundBgm);
		// Both bars use a 0–100 scale, and the stored volume is shown unless sound is disabled, in
		// which case the bar shows 0 whatever volume is stored.
		seekSoundEffect.setMax(100);
		seekSoundEffect.setProgress(gameOptions.volumeSe);
		if (!gameOptions.soundEnabled) {
			seekSoundEffect.setProgress(0);
		}
		// All the work happens in onStopTrackingTouch, so the volume is applied and saved only
		// once, when the finger is lifted, not on every drag step.
		seekSoundEffect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// なにもしない
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// サウンド音量
				int volume = seekBar.getProgress();
				// OFFだったらONにして直す
				if (!gameOptions.soundEnabled) {
					gameOptions.setSoundEnabled(true);
					gameOptions.setVolumeBgm(0);
					AppBean.playSound(OptionOtherActivity.this.getApplicationContext(), R.raw.se_ok_s, volume, true);
				} else {
					// volumeSe still holds the old value here, because setVolumeSe runs below. If
					// effects were audible, the running volume is changed; if they were at 0, a
					// sample sound plays at the new level instead.
					if (gameOptions.volumeSe != 0) {
						AppBean.changeSeVolume(volume);
					} else {
						AppBean.playSound(OptionOtherActivity.this.getApplicationContext(), R.raw.se_ok_s, volume, true);
					}
				}
				// Saved after the branches above so that they can compare against the previous
				// volume.
				gameOptions.setVolumeSe(volume);
				
				// SE、bgmが両方０だったらOFFに変更する
				if (volume == 0) {
					AppBean.stopSe();
					if (seekSoundBgm.getProgress() == 0) {
						gameOptions.setSoundEnabled(false);
					}
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// なにもしない
			}
			
		});
		seekSoundBgm.setMax(100);
		seekSoundBgm.setProgress(gameOptions.volumeBgm);
		if (!gameOptions.soundEnabled) {
			seekSoundBgm.setProgress(0);
		}
		seekSoundBgm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// なにもしない
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// サウンド音量
				int volume = seekBar.getProgress();
				// OFFだったらONにして直す
				if (!gameOptions.soundEnabled) {
					gameOptions.setSoundEnabled(true);
					gameOptions.setVolumeSe(0);
				}
				gameOptions.setVolumeBgm(volume);
				
				// SE、bgmが両方０だったらOFFに変更する
				if (volume == 0) {
					// Sound is switched off only when both bars rest at 0; either bar alone at 0
					// leaves it enabled.
					if (seekSoundEffect.getProgress() == 0) {
						gameOptions.setSoundEnabled(false);
					}
				}

				AppBean.playSoundEffect("se_ok_l");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// なにもしない
			}
			
		});

		// ON/OFF(画面回転)
		final CheckBox check0 = (CheckBox)findViewById(R.id.check0);
		// deviceOrientation 1 shows as checked and any other value as unchecked;
		// onClickOrientation writes back 1 or 0.
		check0.setChecked(gameOptions.deviceOrientation==1 ? true : false);

		// ON/OFF(ステータスバー)
		final CheckBox check1 = (CheckBox)findViewById(R.id.check1);
		// The checkbox shows showStatus.
		check1.setChecked(gameOptions.showStatus);

		// Picker(＋で移動)
		final TextView text0 = (TextView)findViewById(R.id.text0);
		// stockLocation 0 picks the first label; any other value picks the second.
		if (gameOptions.stockLocation == 0) {
			text0.setText(getText(R.string.instr_pickeritem00));
		} else {
			text0.setText(getText(R.string.instr_pickeritem01));
		}

		// ON/OFF(ストックカード位置移動)
		final CheckBox check2 = (CheckBox)findViewById(R.id.check2);
		check2.setChecked(gameOptions.infoMode == 1 ? true : false);

		// ON/OFF(簡単ストック)
		final CheckBox check3 = (CheckBox)findViewById(R.id.check3);
		check3.setChecked(gameOptions.easyStockOpen);

		// Picker(スコアタイム)
		final TextView text1 = (TextView)findViewById(R.id.text1);
		// scoreType 0 and 1 have their own labels; any other value shows the third.
		if (gameOptions.scoreType == 0) {
			text1.setText(getText(R.string.instr_pickeritem10));
		} else if (gameOptions.scoreType == 1) {
			text1.setText(getText(R.string.instr_pickeritem11));
		} else {
			text1.setText(getText(R.string.instr_pickeritem12));
		}

		// ON/OFF(小さいタブロー)
		final CheckBox check4 = (CheckBox)findViewById(R.id.check4);
		check4.setChecked(gameOptions.smallGapTableauClosed);

		// ON/OFF(トップツールバー)
		final LinearLayout mainToolbarArea = (LinearLayout)findViewById(R.id.mainToolbarArea);
		final LinearLayout topToolbarArea = (LinearLayout)findViewById(R.id.topToolbarArea);
		// The phone layout offers an on/off toolbar checkbox, checked when noToolbar is false.
		// Other layouts hide it and show a left/right label for the top toolbar instead.
		if (MyHelpers.isPhoneLayout()) {
			mainToolbarArea.setVisibility(View.VISIBLE);
			topToolbarArea.setVisibility(View.GONE);
			final CheckBox mainToolbar = (CheckBox)findViewById(R.id.valueToolbar);
			mainToolbar.setChecked(!gameOptions.noToolbar);
		} else {
			mainToolbarArea.setVisibility(View.GONE);
			topToolbarArea.setVisibility(View.VISIBLE);
			final TextView topToolbar = (TextView)findViewById(R.id.valueTopToolbar);
			if (gameOptions.topToolbar) {
				topToolbar.setText(getText(R.string.txt_left));
			} else {
				topToolbar.setText(getText(R.string.txt_right));
			}
		}

		// ON/OFF(カードズーム)
		final CheckBox check5 = (CheckBox)findViewById(R.id.check5);
		check5.setChecked(gameOptions.dragZoom);

		// ON/OFF(高得点に移動)
		final CheckBox check6 = (CheckBox)findViewById(R.id.check6);
		check6.setChecked(gameOptions.dragHighlight);

		// ON/OFF(ドラッグ操作のオートムーブ)
		final CheckBox check7 = (CheckBox)findViewById(R.id.check7);
		check7.setChecked(gameOptions.autoMove);

		// ON/OFF(ドラッグ操作の自動めくり)
		final CheckBox check8 = (CheckBox)findViewById(R.id.check8);
		check8.setChecked(gameOptions.autoOpenStock);

		// ON/OFF(ヒント)
		final CheckBox check9 = (CheckBox)findViewById(R.id.check9);
		check9.setChecked(gameOptions.activeHint);

		// ON/OFF(バックキーでアンドゥ)
		final CheckBox check10 = (CheckBox)findViewById(R.id.check10);
		check10.setChecked(gameOptions.backKeyUndo);

		// ON/OFF(途中保存)
		final CheckBox check11 = (CheckBox)findViewById(R.id.check11);
		check11.setChecked(gameOptions.savePlaying);

		// Picker(タッチ操作モード)
		final TextView text2 = (TextView)findViewById(R.id.valueTouchMode);
		String touchModeString[] = getResources().getStringArray(R.array.picker_item_touch_mode);
		// touchMode indexes the same string array that the touch-mode picker offers, so it stays
		// within that picker's range.
		text2.setText(touchModeString[gameOptions.touchMode]);

		// 勝利数
		final TextView valueSuccessCount = (TextView)findViewById(R.id.valueSuccessCount);
		// Shown as a percentage with the sign appended, e.g. 30 becomes "30%".
		valueSuccessCount.setText(gameOptions.winningDealsPercent + "%");
		
		// 広告表示
		MyHelpers.callMethod(this, MyHelpers.findMethod(this, "onStartAd", new Class[0]));

		// イベント記録
		logEvent("V2_SettingOptions");
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the orientation layout when a configuration change reaches the running
		// activity.
		updateLayout(newConfig.orientation);
	}
	
	/**
	 * 広告表示します。
	 */
	public void onStartAd() {
		// 広告設定
		if (adController != null) {
			// The previous banner is destroyed before the new one is made, so repeated resumes
			// leave only one live controller.
			adController.destroy();
		}
		adController = Ad.createBannerAd();

		// 広告表示
		if (adContainer == null) {
			// The container is created only on the first call and reused afterwards.
			adContainer = Ad.createAdContainer((ViewGroup)findViewById(R.id.layoutRoot));
		}
		adController.show(this, adContainer);
	}
	
	@Override
	public void onPause() {
		// The ad is paused before super.onPause runs.
		if (adController != null) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Both fields are cleared after destroy, so a later onStartAd builds a new controller and
		// container.
		if (adController != null) {
			adController.destroy();
			adController = null;
			adContainer = null;
		}
		super.onDestroy();
	}

	/**
	 * このアクティビティのインスタンス復帰時のイベントを処理します。
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // This only delegates to super: no state of its own is restored, and onResume rebuilds the
	    // controls from GameOptions.
	    super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * このアクティビティのインスタンス保存時のイベントを処理します。
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedStateInstance) {
	    // Nothing extra is saved, because every setting lives in GameOptions rather than in this
	    // activity.
	    super.onSaveInstanceState(savedStateInstance);
	}

	/* ------------------
	 * ボタンタッチイベント
	 * ------------------*/
	/**
	 * ボタンが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickHelp(View v) {
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_s");

        // ヘルプ画面登場
        Intent intent = new Intent(this, HelpActivity.class);
        // The extra linkStr="option" is passed to HelpActivity.
        intent.putExtra("linkStr", "option");
        startActivity(intent);
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickOrientation(View v) {
		// The same sequence is used by every toggle handler: set the shared flag, play the sound,
		// flip the checkbox in code, then save the checkbox's new state.
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check0);
        // The checkbox is inverted here and then read back, so the value saved below is the state
        // after the flip.
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Checked maps to 1 and unchecked to 0, matching how deviceOrientation is read in
        // onResume.
        gameOptions.setScreenRotation(check.isChecked() ? 1 : 0);
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickStatusbar(View v) {
		TabbarBaseActivity.optionChanged = true;
		
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check1);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Checked means the status bar is shown, so the hide setter receives the negation.
        gameOptions.setHideStatusbar(!check.isChecked());
	}
	
	/**
	 * ピッカーが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickStockPosition(View v) {
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_s");

        // 設定オブジェクトを取得
        final GameOptions gameOptions = GameOptions.getInstance();

		// ピッカーを作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] pickerItems = getResources().getStringArray(R.array.picker_item_plus);
		builder.setTitle(getText(R.string.txt_pick));
		// The current stockLocation is preselected. Each tap saves at once through
		// setStockPosition, so the setting changes even before OK is pressed.
		builder.setSingleChoiceItems(pickerItems, gameOptions.stockLocation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 選択値を設定に反映
				AppBean.playSoundEffect("se_ok_l");
				gameOptions.setStockPosition(which);
			}
		});
		// optionChanged is raised and the label refreshed only here, on OK, not on each item tap.
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabbarBaseActivity.optionChanged = true;
				
		        // 効果音を鳴らします
		        AppBean.playSoundEffect("se_ok_s");

				// 表示を更新
				final TextView text0 = (TextView)findViewById(R.id.text0);
				if (gameOptions.stockLocation == 0) {
					text0.setText(getText(R.string.instr_pickeritem00));
				} else {
					text0.setText(getText(R.string.instr_pickeritem01));
				}
			}
		});
		// The dialog cannot be dismissed by back or by tapping outside, so OK is the only way out
		// and the label is always refreshed.
		builder.setCancelable(false);

		// ダイアログを表示
		builder.create().show();

	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickStockInfo(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check2);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Checked maps to 1 and unchecked to 0, matching the infoMode test in onResume.
        gameOptions.setStockInfo(check.isChecked() ? 1 : 0);
	}

	/**
	 * ピッカーが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickScoreTime(View v) {
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_s");

        // 設定オブジェクトを取得
        final GameOptions gameOptions = GameOptions.getInstance();

		// ピッカーを作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] pickerItems = getResources().getStringArray(R.array.picker_item_score_time);
		builder.setTitle(getText(R.string.txt_pick1));
		// Same pattern as the stock picker: scoreType is preselected and saved on every tap, and
		// the label is updated on OK.
		builder.setSingleChoiceItems(pickerItems, gameOptions.scoreType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 選択値を設定に反映
				AppBean.playSoundEffect("se_ok_l");
				gameOptions.setScoreTime(which);
			}
		});
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabbarBaseActivity.optionChanged = true;

				// 効果音を鳴らします
		        AppBean.playSoundEffect("se_ok_s");

				// 表示を更新
				final TextView text1 = (TextView)findViewById(R.id.text1);
				if (gameOptions.scoreType == 0) {
					text1.setText(getText(R.string.instr_pickeritem10));
				} else if (gameOptions.scoreType == 1) {
					text1.setText(getText(R.string.instr_pickeritem11));
				} else {
					text1.setText(getText(R.string.instr_pickeritem12));
				}
			}
		});
		builder.setCancelable(false);

		// ダイアログを表示
		builder.create().show();

	}
	
	/**
	 * ツールバーON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickToolbar(View v) {
		TabbarBaseActivity.optionChanged = true;
		
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.valueToolbar);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
		// Checked means the toolbar is visible, so setHideToolbar receives the negation, in line
		// with the noToolbar read in onResume.
		gameOptions.setHideToolbar(!check.isChecked());
	}

	/**
	 * トップツールバー位置のピッカーが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickTopToolbar(View v) {
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_s");

        // 設定オブジェクトを取得
        final GameOptions gameOptions = GameOptions.getInstance();

		// ピッカーを作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] pickerItems = getResources().getStringArray(R.array.picker_item_left_right);
		builder.setTitle(getText(R.string.txt_gacha_position));
		// Row 0 is left and row 1 is right: topToolbar true preselects 0, and a tap on row 0
		// stores left=true.
		int pos = 1;
		if (gameOptions.topToolbar) {
			pos = 0;
		}
		builder.setSingleChoiceItems(pickerItems, pos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 選択値を設定に反映
				AppBean.playSoundEffect("se_ok_l");
				gameOptions.setTopToolbarLeft(which == 0);
			}
		});
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabbarBaseActivity.optionChanged = true;
				
				// 効果音を鳴らします
		        AppBean.playSoundEffect("se_ok_s");

				// 表示を更新
		        final TextView valueTopToolbar = (TextView)findViewById(R.id.valueTopToolbar);
				if (gameOptions.topToolbar) {
					valueTopToolbar.setText(getText(R.string.txt_left));
				} else {
					valueTopToolbar.setText(getText(R.string.txt_right));
				}
			}
		});
		builder.setCancelable(false);

		// ダイアログを表示
		builder.create().show();
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickCardZoom(View v) {
		TabbarBaseActivity.optionChanged = true;
		
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check5);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Checkbox state is passed straight through, matching dragZoom as read in onResume.
        gameOptions.setCardZoom(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickMoveHightRight(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check6);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Checked state is stored directly and shown from dragHighlight on the next resume.
        gameOptions.setDragHighlight(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickAutoMove(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check7);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        gameOptions.setAutoMove(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickAutoOpenStock(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check8);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        gameOptions.setAutoOpenStock(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickHint(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check9);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        gameOptions.setHint(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickBackKeyUndo(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check10);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        gameOptions.setBackKeyUndo(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickSmallTableau(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check4);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Writes the state that onResume reads back from smallGapTableauClosed.
        gameOptions.setSmallTableau(check.isChecked());
	}

	/**
	 * ON/OFFが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickEasyStock(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check3);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Writes the state that onResume reads back from easyStockOpen.
        gameOptions.setEasyStock(check.isChecked());
	}
	
	/**
	 * ゲーム保存が押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickGameSave(View v) {
		TabbarBaseActivity.optionChanged = true;

		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_l");

        // 反転
        CheckBox check = (CheckBox)findViewById(R.id.check11);
        check.setChecked(!check.isChecked());

        // 設定を更新
        GameOptions gameOptions = GameOptions.getInstance();
        // Writes the state that onResume reads back from savePlaying.
        gameOptions.setGameSave(check.isChecked());
	}
	
	/**
	 * タッチ操作モードのピッカーが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickTouchMode(View v) {
		// 効果音を鳴らします
        AppBean.playSoundEffect("se_ok_s");

        // 設定オブジェクトを取得
        final GameOptions gameOptions = GameOptions.getInstance();

		// ピッカーを作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] pickerItems = getResources().getStringArray(R.array.picker_item_touch_mode);
		builder.setTitle(getText(R.string.txt_pick2));
		// touchMode is preselected; each tap saves at once, and the label changes only on OK.
		builder.setSingleChoiceItems(pickerItems, gameOptions.touchMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 選択値を設定に反映
				AppBean.playSoundEffect("se_ok_l");
				gameOptions.setTouchMode(which);
			}
		});
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabbarBaseActivity.optionChanged = true;
				
				// 効果音を鳴らします
		        AppBean.playSoundEffect("se_ok_s");

				// 表示を更新
				final TextView valueTouchMode = (TextView)findViewById(R.id.valueTouchMode);
				// The label comes from the same pickerItems array as the choices, so any stored
				// selection is a valid index.
				valueTouchMode.setText(pickerItems[gameOptions.touchMode]);
			}
		});
		builder.setCancelable(false);

		// ダイアログを表示
		builder.create().show();
	}
	
	/**
	 * 勝利ディールが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickWinningDeals(View v) {
		// 設定画面登場
		AppBean.playSoundEffect("se_ok_s");
		// OptionSubActivity receives the layout resource to show and its navigation title as
		// extras.
		Intent intent = new Intent(this.getApplication(), OptionSubActivity.class);
		intent.putExtra("layout", R.layout.option_winning_deals);
		intent.putExtra("naviTitle", getResources().getString(R.string.txt_setting6));
		startActivity(intent);
	}

}
