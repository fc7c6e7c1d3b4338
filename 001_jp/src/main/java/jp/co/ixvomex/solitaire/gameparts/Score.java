/*
 * Tracks a game's elapsed seconds, an optional override value and a move count, and shows text in
 * an Android TextView found through the current activity. setup finds the view once and seeds it.
 * setSeconds and setTime only update the stored minutes:seconds text, and refreshText pushes it to
 * the view. With scoreType 0 the view shows elapsed time, with 1 the wall-clock hour and minute,
 * and other types leave the view unchanged.
 */
package jp.co.ixvomex.solitaire.gameparts;

import android.app.Activity;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Calendar;
import java.util.Locale;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class Score extends Image {
	public static int layoutVariant = 0;
	public static float baseSize = MyHelpers.getDensity() * 9f;

	protected String timeText = "";
	private int totalSeconds;
	/**
	 * -1 means no override, and getTime then falls back to totalSeconds.
	 */
	private int overrideTime = -1;
	TextView timeView;
	public int moveCount = 0;
	public Score() {
	}

	public int getOverrideTime() {
		return overrideTime;
	}

	public int getTime() {
		return overrideTime < 0 ? totalSeconds : overrideTime;
	}

	// CardGame の呼び名
	public void refresh() { refreshText(); }
	public int getScore() { return getTime(); }
	public int getPoints() { return getOverrideTime(); }

	public String getTimeText() {
		return timeText;
	}

	public int getTotalSeconds() {
		return totalSeconds;
	}

	@Override
	public void finalize() throws Throwable {
	  super.finalize();
	}

	public void refreshText() {
		if (timeView == null) return;
		String timeRefresh = "";
		switch (GameOptions.getInstance().scoreType) {
		default:
			return;
		case 1:
			Calendar date = Calendar.getInstance();
			timeRefresh = String.format(Locale.US, "%02d:%02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
			break;
		case 0:
			timeRefresh = timeText;
		}
		timeView.setText(timeRefresh);
	}

	public void setOverrideTime(int newTime) {
		overrideTime = newTime;
	}
	public void findTimeView() {
		Activity activity = MyHelpers.currentActivity;
		if (activity == null) return;
		// Layout variant 3 uses its own landscape view id. If no view is found, the previous one
		// is kept.
		TextView newTimeView = (TextView)activity.findViewById(layoutVariant == 3 ? R.id.score_time_land : R.id.score_time);
		if (newTimeView == null) {
			return;
		}
		timeView = newTimeView;
	}

	public void setTime(final int second, final int overrideTime) {
		this.overrideTime = overrideTime;
		setSeconds(second);
	}

	public void setSeconds(final int second) {
		this.totalSeconds = second;
		int s = second;
		// Capped so the display never exceeds 999:59; e.g. 125 gives 02:05.
		if (s > 59999) s = 59999;
		timeText = String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	public void setup() {
		if (timeView != null) return;
		findTimeView();
		switch (GameOptions.getInstance().scoreType) {
		case 0:
			if (timeView != null) timeView.setText("00:00");
			break;
		case 1:
			if (timeView != null) {
				Calendar date = Calendar.getInstance();
				String newText = String.format(Locale.US, "%02d:%02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
				timeView.setText(newText);
			}
			break;
		}
	}
}
