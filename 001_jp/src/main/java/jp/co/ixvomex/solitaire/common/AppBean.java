/*
 * Application class that owns the app-wide audio state in static fields: one looping
 * background-music MediaPlayer and a lazily built SoundEffectController holding the named effects.
 * Play calls consult GameOptions first, so turning sound off or setting a volume to 0 silences
 * effects and prevents BGM from starting. startBgm and stopBgm guard the shared player with a lock
 * on AppBean.class, and stopBgm must run before a different track can start. It also reschedules
 * user notifications whenever the app moves between background and foreground.
 */
package jp.co.ixvomex.solitaire.common;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.multidex.MultiDexApplication;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.manager.SoundEffectController;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class AppBean extends MultiDexApplication {

	private static MediaPlayer bgmPlayer;
	/**
	 * Holds the resource of the track last started and is only meaningful while bgmPlayer is
	 * non-null.
	 */
	public static int bgmResId;

	/**
	 * volatile so the double-checked locking in getSoundEffects publishes a fully loaded
	 * controller to other threads.
	 */
	private static volatile SoundEffectController soundEffects;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void setBgmVolume(float volume) {
		if (AppBean.bgmPlayer != null) {
			// Options store volume as 0–100 but MediaPlayer wants 0.0–1.0, so 60 becomes 0.6.
			volume /= 100.0f;
			AppBean.bgmPlayer.setVolume(volume, volume);
		}
	}

	private static SoundEffectController getSoundEffects() {

		if (soundEffects == null) {
			synchronized(SoundEffectController.class) {
				if (soundEffects == null) {
					SoundEffectController sp = new SoundEffectController(MyHelpers.getContext());

					// key -> raw sound resource
					sp.load("se_ok_l", R.raw.se_ok_l);
					sp.load("se_ok_s", R.raw.se_ok_s);
					sp.load("se_move", R.raw.se_move);
					sp.load("se_put_s", R.raw.se_ok_s);
					sp.load("se_put_l", R.raw.se_put_l);
					sp.load("se_clear", R.raw.se_clear);
					sp.load("se_over", R.raw.se_over);
					sp.load("se_undo", R.raw.se_undo);
					sp.load("se_cancel", R.raw.se_cancel);
					sp.load("se_back", R.raw.se_back);

					sp.load("result.caf", R.raw.result);
					sp.load("popup_gain", R.raw.popup_gain);
					sp.load("popup_dc", R.raw.popup_dc);
					sp.load("se_get_coin", R.raw.se_get_coin);

					sp.load("se_login_switch", R.raw.se_login_switch);
					sp.load("se_login_fix", R.raw.se_login_fix);
					sp.load("se_logincp_stamp", R.raw.se_logincp_stamp);

					// Assigned only after every sound is loaded, so no caller sees a half-filled
					// controller.
					soundEffects = sp;
                }
			}
		}

		return soundEffects;
	}

	public static boolean isBgmPlaying() {
		try {
			// isPlaying throws IllegalStateException when the player is in a bad state, and that
			// case counts as not playing.
			return (bgmPlayer != null && bgmPlayer.isPlaying());
		} catch (IllegalStateException e) {
			return false;
		}
	}
	public static boolean isBgmPlayingRes(int resId) {
		try {
			return (bgmPlayer != null && bgmPlayer.isPlaying()) && (bgmResId == resId);
		} catch (IllegalStateException e) {
			return false;
		}
	}
	public static int playSoundEffect(String key) {
		// Returns 0 instead of a stream id when effects are silenced; otherwise it returns the
		// controller's value.
		if (!GameOptions.getInstance().soundEnabled) return 0;
		// no sound effects while the SE volume is 0
		if (GameOptions.getInstance().volumeSe == 0) return 0;
		return getSoundEffects().play(key);
	}
	public static void initSoundEffects() {
		getSoundEffects();
	}
	public static void startBgm(Context context, int resId, float volume, boolean soundEnabled) {
		// Does nothing while a track is already loaded, so switching tracks requires stopBgm
		// first.
		if (bgmPlayer == null && soundEnabled && volume != 0 && resId != 0) {
			synchronized(AppBean.class) {
				if (bgmPlayer == null) {
					bgmResId = resId;
					bgmPlayer = MediaPlayer.create(context, resId);
					bgmPlayer.setLooping(true);

					volume /= 100.0f;
					bgmPlayer.setVolume(volume, volume);

					bgmPlayer.seekTo(0);
					bgmPlayer.start();
                }
			}
		}
	}
	public static void stopBgm() {
		if (bgmPlayer != null) {
			synchronized (AppBean.class) {
				if (bgmPlayer != null) {
					bgmPlayer.stop();
					bgmPlayer.release();
					// Clearing the field lets the next startBgm create a new player.
					bgmPlayer = null;
				}
			}
		}
	}
	public static void playSoundEffectById(int id) {
		getSoundEffects().playById(id);
	}

	/**
	 * BGM is silent when sound is off or the BGM volume is 0.
	 */
	public static boolean isBgmMuted() {
		return !GameOptions.getInstance().soundEnabled || GameOptions.getInstance().volumeBgm == 0;
	}

	/**
	 * volume is 0–100, like the SE volume option.
	 */
	public static void changeSeVolume(int volume) {
		getSoundEffects().setVolume(volume);
	}

	public static void stopSe() {
		getSoundEffects().stopAll();
	}

	public static void stopSound(int streamId) {
		getSoundEffects().stop(streamId);
	}

	/**
	 * Plays a loaded raw sound at volume (0–100) whatever the sound options say, as a sample for
	 * the volume setting; with setVolume the volume also becomes the SE volume.
	 */
	public static int playSound(Context context, int rawId, int volume, boolean setVolume) {
		if (setVolume)
			changeSeVolume(volume);
		return getSoundEffects().playRaw(rawId, volume);
	}

	public static void onAppBackground() {
		GameUser.getInstance().scheduleNotifications();
	}
	public static void onAppForeground() {
		GameUser.getInstance().scheduleNotifications();
	}
}
