/*
 * Robolectric tests that drive music and effects through FortressActivity's static calls and check
 * the shadowed MediaPlayer and SoundPool. Before each test, every MediaPlayer is given a length of
 * 5000 ms so prepare succeeds, and the create listener keeps the latest player in a field for the
 * checks. Both paths start with "/", so both classes load them as disk files.
 */
package com.lanmerix.fortress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import android.media.MediaPlayer;
import android.media.SoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static final String MUSIC = "/sdcard/theme.ogg";
	private static final String EFFECT = "/sdcard/hit.ogg";
	private MediaPlayer player;

	@Before
	public void startGame() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The latest created player wins, which is the music player once preload has run.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		FortressActivityTest.launch();
	}

	/**
	 * Reads a private field by reflection; owner is null for a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void musicPlaysPausesResumesStopsAndEnds() {
		FortressActivity.setBackgroundMusicVolume(0.3f);
		FortressActivity.preloadBackgroundMusic(MUSIC);
		assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);
		FortressActivity.playBackgroundMusic(true);
		assertTrue(player.isPlaying() && player.isLooping());
		FortressActivity.setBackgroundMusicVolume(0.6f);
		assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0);
		assertEquals(0.6f, FortressActivity.getBackgroundMusicVolume(), 0);

		FortressActivity.pauseBackgroundMusic();
		assertFalse(player.isPlaying());
		FortressActivity.resumeBackgroundMusic();
		assertTrue(player.isPlaying());

		shadowOf(player).setCurrentPosition(2000);
		FortressActivity.stopBackgroundMusic(true);
		assertFalse(player.isPlaying());
		// Idling the main looper runs anything the stop posted before music plays again.
		shadowOf(getMainLooper()).idle();
		FortressActivity.playBackgroundMusic(false);
		// The position was set to 2000 before the stop; playing again starts from 0.
		assertEquals(0, player.getCurrentPosition());
		assertFalse(player.isLooping());

		FortressActivity.end();
		// end releases the player, which puts its shadow in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void pauseAndResumeStartNoMusicThatWasNotPlaying() {
		// With nothing loaded, pause and resume do nothing; after preload the player has never
		// started, so pause sets no flag and resume must not start it.
		FortressActivity.pauseBackgroundMusic();
		FortressActivity.resumeBackgroundMusic();
		FortressActivity.preloadBackgroundMusic(MUSIC);
		FortressActivity.pauseBackgroundMusic();
		FortressActivity.resumeBackgroundMusic();
		assertFalse(player.isPlaying());
	}

	@Test
	public void effectsPlayAtTheirVolumeAndLoadAgainAfterUnload() throws Exception {
		// soundPlayer is static, so the owner is null.
		Object sound = field(FortressActivity.class, null, "soundPlayer");
		SoundPool pool = (SoundPool) field(ecSound.class, sound, "mPool");
		FortressActivity.preloadEffect(EFFECT);
		FortressActivity.setEffectsVolume(0.4f);
		assertTrue(FortressActivity.playEffect(EFFECT) != 0);
		FortressActivity.stopAllEffects();
		FortressActivity.unloadEffect(EFFECT);
		FortressActivity.playEffect(EFFECT);

		List<Playback> plays = shadowOf(pool).getPathPlaybacks(EFFECT);
		// The first play uses sound id 1 at the 0.4 volume set before it, with priority 1, no loop
		// and rate 1.0.
		assertEquals(new Playback(1, 0.4f, 0.4f, 1, 0, 1.0f), plays.get(0));
		// After unload the path loads again and gets a new id, 2.
		assertEquals(2, plays.get(1).soundId);
		assertEquals(0.4f, FortressActivity.getEffectsVolume(), 0);
	}
}
