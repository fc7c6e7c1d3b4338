package jp.co.ixvomex.solitaire.activities;

import android.widget.SeekBar;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;

class OptionsActivity$26 implements android.widget.SeekBar.OnSeekBarChangeListener {

    final OptionsActivity activity;
    final GameOptions options;
    final SeekBar         bar;

    OptionsActivity$26(OptionsActivity activity, GameOptions options, SeekBar bar) {
        this.activity = activity;
        this.options = options;
        this.bar = bar;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Acts only when the thumb is released.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {

        int value = seekBar.getProgress();

        // Sound was off, so the SE bar showed 0. SE is set to 0 to match, and BGM starts at the
        // chosen volume.
        if (options.soundEnabled == false) {
            options.setSoundEnabled(true);
            options.setVolumeSe(0);
            AppBean.startBgm(activity.getApplicationContext(), R.raw.se_sample, value, true);
        } else {
            // volumeBgm still holds the previous value here. A 0 means BGM was stopped and must be
            // restarted rather than adjusted, so setVolumeBgm must come after this check.
            if (options.volumeBgm != 0) {
                AppBean.setBgmVolume(value);
            } else {
                AppBean.startBgm(activity.getApplicationContext(), R.raw.se_sample, value, true);
            }
        }
        options.setVolumeBgm(value);

        // At 0, BGM stops. If the SE bar also reads 0, sound is switched off.
        if (value == 0) {
            AppBean.stopBgm();

            if (bar.getProgress() == 0) {
                options.setSoundEnabled(false);
            }
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
