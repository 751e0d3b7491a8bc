/*
 * Plays short effects through one SoundPool of at most five streams. Each path's sound id is
 * cached, so a path loads only once until it is unloaded. Every started stream id is kept, so
 * stopAllEffects and setEffectsVolume can reach them. end releases the pool and forgets all ids.
 */
package com.lanmerix.fortress;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

// 音效：路径为 assets 中的文件，以 "/" 开头时为磁盘上的文件
public class ecSound {

	private final Context mContext;
	private final SoundPool mPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> mSounds = new HashMap<String, Integer>();
	private final ArrayList<Integer> mStreams = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public ecSound(Context context) {
		mContext = context;
	}

	public void preloadEffect(String path) {
		load(path);
	}

	private int load(String path) {
		Integer id = mSounds.get(path);
		if (id == null) {
			try {
				id = path.startsWith("/") ? mPool.load(path, 1)
						: mPool.load(mContext.getAssets().openFd(path), 1);
			} catch (Exception e) {
				Log.e("ecSound", "can not load " + path, e);
				// A failed path is not cached, so a later call tries to load it again.
				return 0;
			}
			mSounds.put(path, id);
		}
		return id;
	}

	public int playEffect(String path) {
		int stream = mPool.play(load(path), mVolume, mVolume, 1, 0, 1.0f);
		// A stream id of 0 means the pool did not play, so it is not tracked.
		if (stream != 0) {
			mStreams.add(stream);
		}
		return stream;
	}

	public void unloadEffect(String path) {
		Integer id = mSounds.remove(path);
		if (id != null) {
			mPool.unload(id);
		}
	}

	public void stopAllEffects() {
		for (int stream : mStreams) {
			mPool.stop(stream);
		}
		// After this, volume changes reach only streams started later.
		mStreams.clear();
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int stream : mStreams) {
			mPool.setVolume(stream, mVolume, mVolume);
		}
	}

	public void end() {
		mPool.release();
		mSounds.clear();
		mStreams.clear();
	}
}
