/*
 * Keeps one MediaPlayer for background music, along with the loaded path, a paused flag and a
 * volume that stays set when the player changes. Play does nothing until preloadBackgroundMusic
 * has loaded a player. Preloading a different path releases the old player first. Stop prepares
 * the player again and seeks to 0, so a later play starts from the beginning without reloading.
 * end releases the player and forgets the path.
 */
package com.lanmerix.fortress;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

// 背景音乐：路径为 assets 中的文件，以 "/" 开头时为磁盘上的文件
public class ecMusic {

	private static final String TAG = "ecMusic";
	private final Context mContext;
	private MediaPlayer mPlayer;
	private String mPath;
	private boolean mPaused;
	private float mVolume = 1.0f;

	public ecMusic(Context context) {
		mContext = context;
	}

	public void preloadBackgroundMusic(String path) {
		// Preloading the path already held keeps the current player and its playback position.
		if (path.equals(mPath)) {
			return;
		}
		end();
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			player.prepare();
			player.setVolume(mVolume, mVolume);
			mPlayer = player;
			mPath = path;
		} catch (Exception e) {
			Log.e(TAG, "can not load " + path, e);
			// end() has already cleared mPlayer and mPath, so after a failed load they stay null
			// and later calls do nothing.
			player.release();
		}
	}

	public void playBackgroundMusic(boolean isLoop) {
		if (mPlayer != null) {
			mPlayer.setLooping(isLoop);
			mPlayer.start();
			mPaused = false;
		}
	}

	public void stopBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPaused = false;
			try {
				mPlayer.prepare();
				mPlayer.seekTo(0);
			} catch (Exception e) {
				Log.e(TAG, "can not prepare " + mPath, e);
			}
		}
	}

	public void pauseBackgroundMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Only a pause made through this class is resumed, so resume never starts music that was
		// stopped or never played.
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the clamped value also applies
		// to players loaded later.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		mPath = null;
		mPaused = false;
	}
}
