/*
 * Robolectric tests that start FortressActivity and check, from the engine's recorded calls, what
 * reaches native code and on which thread. launch drains earlier records so each read covers only
 * the current start. engineCalls waits until the GL thread has run everything queued before
 * reading. The tests also cover the screen-mode toast, a menu toggle that takes effect on the next
 * launch, the back key, pause and resume, the website intent and the keyguard lock state.
 */
package com.lanmerix.fortress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanmerix.enginestub.EngineCalls;

@RunWith(RobolectricTestRunner.class)
public class FortressActivityTest {

	static ActivityController<FortressActivity> launch() {
		// Taking the record here discards calls left from earlier tests and launches.
		EngineCalls.take();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(FortressActivity.class, intent).setup();
	}

	static DemoGLSurfaceView glView(FortressActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Expects the GL view as the first child of the content frame; the cast fails otherwise.
		return (DemoGLSurfaceView) content.getChildAt(0);
	}

	/** Waits until the GL thread has run what was queued before, then gives the engine's calls. */
	static String engineCalls(FortressActivity activity) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// GL events run in queue order, so when the latch counts down, every touch or call queued
		// earlier has been handled.
		glView(activity).queueEvent(done::countDown);
		// The ten-second bound makes a stalled GL thread fail the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return EngineCalls.take();
	}

	static void touch(FortressActivity activity, float x, float y) {
		glView(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void press(FortressActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void startHandsTheEnginePathsAndShowsTheGame() throws Exception {
		FortressActivity activity = launch().get();
		ApplicationInfo info = activity.getApplicationInfo();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前屏幕为“全屏”"));
		assertTrue(engineCalls(activity).contains(
				"nativeSetPaths(" + info.sourceDir + ", " + info.dataDir + ", zh_CN.lproj)"));
		assertEquals(800, FortressActivity.display_w);
		assertTrue(glView(activity).isAttachedToWindow());
	}

	@Test
	public void menuKeySwitchesScreenModeForNextStart() throws Exception {
		press(launch().get(), KeyEvent.KEYCODE_MENU);
		assertEquals("更改屏幕设置为“保持比例”,重启应用生效", ShadowToast.getTextOfLatestToast());

		FortressActivity activity = launch().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前屏幕为“保持比例”"));
		// Keep-ratio mode narrows the game area to 720, so the touch at x 140 arrives as 100 after
		// the 40 margin is removed.
		assertEquals(720, FortressActivity.display_w);
		touch(activity, 140, 50);
		assertTrue(engineCalls(activity).contains("nativeTouch(0, 100.0, 50.0) on GLThread"));

		press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals("更改屏幕设置为“全屏”,重启应用生效", ShadowToast.getTextOfLatestToast());
		// Launching once more applies the full-screen choice made by the second menu press.
		launch();
		assertEquals(800, FortressActivity.display_w);
	}

	@Test
	public void touchReachesEngineOnGlThread() throws Exception {
		FortressActivity activity = launch().get();
		touch(activity, 140, 50);
		assertTrue(engineCalls(activity).contains("nativeTouch(0, 140.0, 50.0) on GLThread"));
	}

	@Test
	public void backKeyCallsNativeExitOnGlThread() throws Exception {
		FortressActivity activity = launch().get();
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(engineCalls(activity).contains("CallNativeExit() on GLThread"));
	}

	@Test
	public void pauseAndResumeReachEngineOnGlThread() throws Exception {
		ActivityController<FortressActivity> game = launch();
		// This first read drains the start-up calls so the match below sees only pause and resume.
		engineCalls(game.get());
		game.pause().resume();
		String calls = engineCalls(game.get());
		// (?s) lets .* cross newlines, so other calls may fall between them, but pause must come
		// before resume.
		assertTrue(calls.matches("(?s)nativePause\\(\\) on GLThread.*\nnativeResume\\(\\) on GLThread.*"));
	}

	@Test
	public void showWebsiteOpensViewIntent() {
		FortressActivity activity = launch().get();
		FortressActivity.showWebsite("http://localhost/fortress");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/fortress", intent.getDataString());
	}

	@Test
	public void lockScreenFollowsKeyguard() {
		FortressActivity activity = launch().get();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// The lock state must follow the keyguard's restricted input mode both on and off.
		shadowOf(keyguard).setInRestrictedInputMode(true);
		assertTrue(activity.isLockScreenOn());
		shadowOf(keyguard).setInRestrictedInputMode(false);
		assertFalse(activity.isLockScreenOn());
	}
}
