package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Base of the settings screens. The statics tell the play screen on its return that an option
 * changed; the older option screens get their tab bar, orientation and analytics helpers here.
 */
public class TabbarBaseActivity extends SolitaireBaseActivity {
	/** Set by every option change; the play screen reads and clears it, OptionsActivity backs up on it. */
	public static boolean isFromPlay;
	/** Set by the older option screens when a design or option changed. */
	public static boolean optionChanged;
	/** Opened from the play screen (extra "fromPlay"). */
	protected boolean fromPlay;

	/** Starts the Google backup: the start popup, whose button runs onClickBackupStart. */
	void startBackup() {
		showStartPopup();
	}

	/**
	 * The two header tabs of the settings: button_basic opens the options, button_apply the
	 * design. The choice is kept in "selectedSettingTab", which onSetting reads; the result the
	 * play screen waits for is forwarded to the screen that replaces this one.
	 */
	public void onClickTab(View v) {
		int tab = (v.getId() == R.id.button_basic) ? 1 : 0;
		Class<?> target = (tab == 1) ? OptionsActivity.class : OptionsDesignActivity.class;
		MyHelpers.getDefaultPrefs().edit().putInt("selectedSettingTab", tab).apply();
		if (target.isInstance(this)) return;
		AppBean.playSoundEffect("se_ok_s");
		Intent intent = new Intent(this, target);
		intent.putExtra("fromPlay", fromPlay);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	// Helpers of the older option screens.

	protected void applyOrientation(int orientation) {
		applyOrientationSetting(orientation);
		updateLayout(orientation);
	}

	protected void updateLayout(int orientation) {
		MyBaseActivity.updateIconVisibility(this, orientation);
		SolitaireBaseActivity.setTopBackground(this, orientation, R.id.back);
	}

	protected void initAd() {
		onStartAd();
	}

	protected void initViews() {
		setupViews();
	}

	protected void setupViews() {
		updateLayout(getResources().getConfiguration().orientation);
	}

	/** Shows an image from the app's files (a downloaded button image) on the button. */
	protected void setButtonImage(ImageButton button, String fileName) {
		loadCachedImage(button, fileName);
	}

	protected void sendScreenView(String screenName) {
		MyHelpers.logEvent(screenName);
	}

	protected void sendEvent(String category, String action, String label) {
		MyHelpers.logEventWithParam(category, action, label);
	}

	protected void logEvent(String eventName) {
		MyHelpers.logEvent(eventName);
	}

	/** The campaign button opens the gallery, as on the play screen. */
	public void onClickCampaign(View v) {
		AppBean.playSoundEffect("se_ok_l");
		startActivity(new Intent(this, GalleryActivity.class));
	}
}
