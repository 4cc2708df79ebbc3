/*
 * Wraps a SoundPool for short effects and a single MediaPlayer for music, both read from the app's
 * assets. Effects are loaded once into ids, then played, stopped and pitched through the stream
 * each id last started, kept in mStreams. Music holds one track at a time: loadMusic releases any
 * earlier player before preparing the new one. playSound and playMusic do nothing while
 * GameRenderer.mSoundAllow is false.
 */
package com.galsalix.cos.id;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;

public class SoundManager {
	/* plays the engine's sound effects and music; files are the app's assets */

	private static final int MAX_STREAMS = 8;

	public MediaPlayer mMedPlayer;

	private Context mContext;
	private SoundPool mSoundPool;
	// sound id -> the stream it plays on
	private SparseIntArray mStreams = new SparseIntArray();

	public SoundManager(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Load a sound effect; returns its id, or -1 when the asset can't be opened.
	 */
	public int loadSound(String fileName) {
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(fileName);
			int sndID = mSoundPool.load(afd, 1);
			afd.close();
			return sndID;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void playSound(int sndID) {
		if (GameRenderer.mSoundAllow) {
			// Only the newest stream per sound id is kept, so stopping a sound that is playing
			// twice stops only the later stream. A failed play returns 0, which stopSound and
			// setFxPitch read, like a missing key, as nothing playing.
			mStreams.put(sndID, mSoundPool.play(sndID, 1.0f, 1.0f, 1, 0, 1.0f));
		}
	}

	public void stopSound(int sndID) {
		int stream = mStreams.get(sndID);
		if (stream != 0) {
			mSoundPool.stop(stream);
			mStreams.delete(sndID);
		}
	}

	public void setFxPitch(int sndID, float pitch) {
		int stream = mStreams.get(sndID);
		if (stream != 0) {
			mSoundPool.setRate(stream, pitch);
		}
	}

	public void unloadSound(int sndID) {
		stopSound(sndID);
		mSoundPool.unload(sndID);
	}

	/**
	 * Prepare a music asset for playing; says whether it could.
	 */
	public boolean loadMusic(String fileName) {
		unloadMusic();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(fileName);
			mMedPlayer = new MediaPlayer();
			mMedPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare() blocks until the track can play. On an IOException the half-built player
			// is released, so mMedPlayer is left null and playMusic stays silent.
			mMedPlayer.prepare();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			unloadMusic();
			return false;
		}
	}

	public void playMusic() {
		if (mMedPlayer != null && GameRenderer.mSoundAllow) {
			mMedPlayer.start();
		}
	}

	public void pauseMusic() {
		if (mMedPlayer != null && mMedPlayer.isPlaying()) {
			mMedPlayer.pause();
		}
	}

	// back to the start, ready to play again
	public void stopMusic() {
		if (mMedPlayer != null) {
			pauseMusic();
			mMedPlayer.seekTo(0);
		}
	}

	public void unloadMusic() {
		if (mMedPlayer != null) {
			mMedPlayer.release();
			mMedPlayer = null;
		}
	}
}
