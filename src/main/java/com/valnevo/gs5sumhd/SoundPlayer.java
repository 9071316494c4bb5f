/*
 * Plays one raw sound through a SoundPool and tracks whether it is still playing by elapsed
 * wall-clock time instead of pool callbacks. The arrays are indexed by sound number and have one
 * slot. loadSounds must run first, because it sets soundPool and the context that measureDuration
 * uses. updatePlaying must be called regularly, or playingFlags stays set and later playSound
 * calls are ignored.
 */
package com.valnevo.gs5sumhd;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundPlayer {

	private SoundPool soundPool;

	private Globals settings = Globals.getInstance();

	private int[] streamIds = new int[1];

	private int[] soundIds = new int[1];

	private int[] resIds = new int[1];
	
	private int[] durations = new int[1];
	
	private boolean[] playingFlags = new boolean[1];
	
	private long[] startTimes = new long[1];

	private Context context;

	public void loadSounds(Context appContext) {
		this.context = appContext;
		resIds[0] = R.raw.lock;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < 1; i++) {
			// -1 marks the sound as not loaded; playSound checks for it.
			soundIds[i] = -1;
			soundIds[i] = soundPool.load(appContext, resIds[i], 1);
			// The length in ms comes from a MediaPlayer opened briefly on the same resource.
			durations[i] = (int) measureDuration(resIds[i]);
			AppLog.getInstance().log("mSoundsDuration = " + durations[i]);
		}
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public void playSound(int nmbSound) {
		// A sound already flagged as playing is not restarted, so overlapping plays of the same
		// sound are dropped.
		if (!settings.soundEnabled || (soundIds[nmbSound] == -1) || playingFlags[nmbSound])
			return;
		playingFlags[nmbSound] = true;
		startTimes[nmbSound] = System.currentTimeMillis();
		streamIds[nmbSound] = soundPool.play(soundIds[nmbSound], 1, 1, 0, 0, 1);
		AppLog.getInstance().log("play sound " + nmbSound);
	}	

	public void updatePlaying() {
		for (int i = 0; i < 1; i++) {
			// Example: a duration of 800 ms started at time t clears on the first call after t +
			// 800.
			if (playingFlags[i] && System.currentTimeMillis() - startTimes[i] > durations[i]) {
				playingFlags[i] = false;
				AppLog.getInstance().log("mSoundIsPlaying false " + i);
			}
		}
	}
	
	private long measureDuration(int resId) {
		MediaPlayer mp = MediaPlayer.create(context, resId);
		int duration = mp.getDuration();
		releasePlayer(mp);
		return duration;
	}
	
	private void releasePlayer(MediaPlayer mp) {
		if (mp != null) {
			if (!mp.isPlaying())
				mp.stop();
			mp.release();
		}
	}

}
