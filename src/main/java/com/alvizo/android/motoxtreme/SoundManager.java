package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The game's sounds by id: 0 a coin, 1 the finish, 2 a crash, 3 a mine, 4 the engine loop, 5 a
 * wheel's impact and 6 a countdown tick.
 */
public class SoundManager {
	private static final int[] SOUNDS = { R.raw.pling, R.raw.fanfare, R.raw.male_death,
			R.raw.mine_explode, R.raw.bike, R.raw.spring, R.raw.countdown };

	public SoundPool soundPool;
	private final int[] soundIds = new int[SOUNDS.length];
	private final int[] streamIds = new int[SOUNDS.length];
	private boolean silent;

	@SuppressWarnings("deprecation")
	public SoundManager(Context context) {
		soundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUNDS.length; i++) {
			soundIds[i] = soundPool.load(context, SOUNDS[i], 1);
		}
	}

	/**
	 * While silent nothing plays.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void playSound(int id) {
		playSound(id, 0, 1f);
	}

	public void playSound(int id, int loops, float volume) {
		playSound(id, loops, volume, 1f);
	}

	public void playSound(int id, int loops, float volume, float rate) {
		if (!silent) {
			streamIds[id] = soundPool.play(soundIds[id], volume, volume, 1, loops, rate);
		}
	}

	/**
	 * stopSound, setVolume and setRate act on the stream last started for the id.
	 */
	public void stopSound(int id) {
		soundPool.stop(streamIds[id]);
	}

	public void setVolume(int id, float volume) {
		soundPool.setVolume(streamIds[id], volume, volume);
	}

	public void setRate(int id, float rate) {
		soundPool.setRate(streamIds[id], rate);
	}
}
