package jp.co.ixvomex.solitaire.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.common.GameOptions;

/**
 * Short sound effects in one SoundPool. Each effect is loaded under a name, mapped to its raw
 * resource id, and played by that name. The volume is the SE volume as 0.0–1.0.
 */
public class SoundEffectController {

	private final Context context;
	private final SoundPool soundPool;
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private final HashMap<Integer, Integer> rawSoundIds = new HashMap<Integer, Integer>();
	private float volume;

	public SoundEffectController(Context context) {
		this.context = context;
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		volume = GameOptions.getInstance().volumeSe / 100.0f;
	}

	/**
	 * Loads the raw resource under key. Two keys may share one resource; it is loaded once.
	 */
	public void load(String key, int rawRes) {
		Integer soundId = rawSoundIds.get(rawRes);
		if (soundId == null) {
			soundId = soundPool.load(context, rawRes, 1);
			rawSoundIds.put(rawRes, soundId);
		}
		soundIds.put(key, soundId);
	}

	/**
	 * Returns the stream id, or 0 when the key is unknown or the sound could not be played.
	 */
	public int play(String key) {
		Integer soundId = soundIds.get(key);
		if (soundId == null)
			return 0;
		return playById(soundId);
	}

	public int playById(int soundId) {
		return soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
	}

	/**
	 * Plays a loaded raw resource at the given 0–100 volume; 0 when it was never loaded.
	 */
	public int playRaw(int rawRes, int volume) {
		Integer soundId = rawSoundIds.get(rawRes);
		if (soundId == null)
			return 0;
		float v = volume / 100.0f;
		return soundPool.play(soundId, v, v, 1, 0, 1.0f);
	}

	public void stop(int streamId) {
		soundPool.stop(streamId);
	}

	public void stopAll() {
		soundPool.autoPause();
	}

	/**
	 * volume is a 0–100 percentage, like the SE volume option.
	 */
	public void setVolume(int volume) {
		this.volume = volume / 100.0f;
	}
}
