package jp.co.ixvomex.solitaire.activities;

import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The label follows the bar while dragging. The option is stored and the event sent only when the
 * touch ends.
 */
class OptionSubActivity$1 implements SeekBar.OnSeekBarChangeListener {
	final OptionSubActivity activity;

	OptionSubActivity$1(OptionSubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int percent = seekBar.getProgress();
		TextView progressText = (TextView)activity.findViewById(2131362653);
		if (progressText != null) {
			progressText.setText(percent + "%");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		AppBean.playSoundEffect("se_back");
		int percent = seekBar.getProgress();
		// Stored only on release, so dragging does not write the option at every step.
		GameOptions.getInstance().winningDealsPercent = percent;
		MyHelpers.sendGaEvent("options_percentage_winning_deals", percent);
	}
}
