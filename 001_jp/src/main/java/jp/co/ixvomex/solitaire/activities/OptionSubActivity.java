/*
 * Generic options sub-screen whose layout resource and header title come from the intent extras
 * "layout" and "naviTitle". applyConfiguration runs at creation and again on every configuration
 * change, applying orientation, icons, menu width, colour theme and background. When the layout
 * contains seekBar, the screen edits winningDealsPercent from 0 to 100 through
 * OptionSubActivity$1. The label follows the slider while it is dragged, but the value is stored
 * and reported only when the drag ends.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class OptionSubActivity extends TabbarBaseActivity {
	private void applyConfiguration(Configuration newConfig) {
        applyOrientationSetting(newConfig.orientation);
        MyBaseActivity.updateIconVisibility(this, newConfig.orientation);
        /* メニューサイズ */
        {
            // Every id listed must exist in the supplied layout, because its layout params are
            // read without a null check.
            int id[] = {
                R.id.menuFrame
            };
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            for (int i = 0; i < id.length; ++i) {
                View view = findViewById(id[i]);
                ViewGroup.LayoutParams parms = view.getLayoutParams();
                /* 幅は画面の短辺に合わせる */
                parms.width = Math.min(display.getWidth(), display.getHeight());
                view.setLayoutParams(parms);
            }
        }
		SolitaireBaseActivity.applyColorTheme(this);
		SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, R.id.back);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyConfiguration(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Callers must pass a layout resource id; the default 0 is not a valid layout.
		setContentView(intent.getIntExtra("layout", 0));
		final String naviTitle = intent.getStringExtra("naviTitle");
		TextView titleTextView = (TextView) findViewById(R.id.headerTitle);
		titleTextView.setText(naviTitle);

        // Applied once here because onConfigurationChanged only runs when the configuration
        // changes later.
        applyConfiguration(getResources().getConfiguration());

        GameOptions gameOptions = GameOptions.getInstance();

        {
            /* プログレスバー調整 */
            SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
            if (seekBar != null) {
                seekBar.setMax(100);
                seekBar.setProgress(gameOptions.winningDealsPercent);
                seekBar.setOnSeekBarChangeListener(new OptionSubActivity$1(this));
            }
            /* 勝利配りのパーセンテージ */
            TextView progressText = (TextView) findViewById(R.id.percentText);
            if (progressText != null) {
                progressText.setText(gameOptions.winningDealsPercent + "%");
            }
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class OptionSubActivity$1 implements SeekBar.OnSeekBarChangeListener {
		final OptionSubActivity activity;

		OptionSubActivity$1(OptionSubActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int percent = seekBar.getProgress();
			TextView progressText = (TextView)activity.findViewById(R.id.percentText);
			if (progressText != null) {
				progressText.setText(percent + "%");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saving and logging only when the finger lifts means one drag causes one save and one
			// event, not one per step.
			AppBean.playSoundEffect("se_back");
			int percent = seekBar.getProgress();
			GameOptions.getInstance().winningDealsPercent = percent;
			MyHelpers.saveInt("options_percentage_winning_deals", percent);
			MyHelpers.sendGaEvent("options_percentage_winning_deals", percent);
		}
	}
}
