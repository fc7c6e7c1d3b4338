package jp.co.ixvomex.solitaire.activities;

import android.widget.SeekBar;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;

class OptionsActivity$25 implements android.widget.SeekBar.OnSeekBarChangeListener {

    final OptionsActivity activity;
    final GameOptions     options;
    final SeekBar         bar;

    OptionsActivity$25(OptionsActivity activity, GameOptions options, SeekBar bar) {
        this.activity = activity;
        this.options = options;
        this.bar = bar;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Acts only when the thumb is released; progress changes while dragging are ignored. If sound
     * was off, the BGM bar showed 0, so BGM volume is set to 0 to match.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        GameOptions go = options;
        if (go.soundEnabled == false) {
            go.setSoundEnabled(true);
            go.setVolumeBgm(0);
        }

        int value = seekBar.getProgress();
        go.setVolumeSe(value);

        // Sound is switched off again only when both bars read 0.
        if (value == 0) {
            if (bar.getProgress() == 0) {
                go.setSoundEnabled(false);
            }
        }
        AppBean.playSoundEffect("se_back");
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
