/*
 * Hosts a game that draws through a DemoGLSurfaceView and runs its logic in a native library,
 * forwarding lifecycle, key and purchase events to native code on the GL thread via queueEvent.
 * onCreate reads the saved screen mode, sizes the display fields from it, creates the music and
 * sound players and the GL view, then starts a 300 ms polling loop on the main handler. Native
 * code can use the static methods to play audio, open a URL or start a purchase. InAppPurchase
 * only raises a flag, and the polling loop opens Login on the UI thread. After a verified payment,
 * Login calls ResPurchase, which reports Purchas_Index back to native code.
 */
package com.lanmerix.fortress;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.Toast;

import com.baifubao.mpay.ifmgr.SDKApi;

public class FortressActivity extends Activity {
	public static String Lang_able;
	private static final String TAG = "LANMERIX";
	// 构建类型，为 "Dev" 时直接视为购买成功
	private static final String BUILD_TYPE = "Dev1";
	// 屏幕宽度
	public static int display_w = 0;
	/**
	 * Raw display size in pixels, set in onCreate; display_w differs from screen_w only in the
	 * aspect-preserving mode.
	 */
	public static int screen_w = 0;
	public static int screen_h = 0;
	/**
	 * Screen mode read from the preference key "Screen": 0 is full screen and any other value
	 * keeps a 3:2 ratio. The initial 2 is overwritten in onCreate.
	 */
	public static int screenstate_string = 2;
	public static String Back_Msg_State = "Hide";
	public static String Egame_State = "Hide";
	public static String Exit_Msg_State = "Hide";
	public static String Show_About_State = "Hide";
	public static String Cancel_SMS_State = "Hide";
	public static String Listen_HOME_State = "Hide";
	/**
	 * Index of the item being bought. InAppPurchase sets it, Login.startPay reads it to pick the
	 * price, and ResPurchase reports it back; -1 means no purchase yet.
	 */
	public static int Purchas_Index = -1;
	/**
	 * Set to 1 by InAppPurchase and cleared by the polling runnable right after it starts Login,
	 * so each request opens Login once.
	 */
	private static int Purchase_Clicck = 0;

	private Handler handler = new Handler();
	/**
	 * Polls every 300 ms for a pending purchase request so that Login is started from the main
	 * handler; it re-posts itself each time and never stops.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			if (Purchase_Clicck == 1) {
				BeginPurchase();
				Purchase_Clicck = 0;
			}
			handler.postDelayed(runnable, 300);
		}

	};

	private void BeginPurchase() {
		Intent intent = new Intent(FortressActivity.this, Login.class);
		startActivity(intent);
	}

	/**
	 * Queues the native success callback on the GL thread with the index saved by InAppPurchase.
	 */
	public static void ResPurchase() {
		mGLView.queueEvent(new Runnable() {

			public void run() {

				PurchaseSuccess(Purchas_Index);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing preference defaults to 0, so a first launch uses full screen.
		screenstate_string = getPreferences(MODE_PRIVATE).getInt("Screen", 0);
		if (screenstate_string == 0) {
			Toast.makeText(this, "当前屏幕为“全屏”,点击“Menu”菜单可以更改", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "当前屏幕为“保持比例”,点击“Menu”菜单可以更改", Toast.LENGTH_LONG).show();
		}

		// Gives native code the APK, data directory and language folder before the GL view is
		// created.
		setPackageName(getApplication().getPackageName());

		Display display = getWindowManager().getDefaultDisplay();
		int width, height;

		int Orientation = getWindowManager().getDefaultDisplay()
				.getOrientation();
		// Both orientation branches compute the same values. In the ratio mode, display_w is 1.5
		// times the height: a 1280x720 screen gives display_w 1080, while screen_w stays 1280.
		if (Orientation != Surface.ROTATION_0 && Orientation != Surface.ROTATION_180) {
			width = display.getWidth();
			height = display.getHeight();

			if (screenstate_string == 0) {
				display_w = width;
				screen_w = display.getWidth();
				screen_h = display.getHeight();
			} else {
				screen_w = display.getWidth();
				screen_h = display.getHeight();
				display_w = (int) (height * 1.5);
			}
		} else {
			width = display.getWidth();
			height = display.getHeight();

			if (screenstate_string == 0) {
				display_w = width;
				screen_w = display.getWidth();
				screen_h = display.getHeight();
			} else {
				screen_w = display.getWidth();
				screen_h = display.getHeight();
				display_w = (int) (height * 1.5);
			}
		}

		// The static audio methods go through these players, so they cannot be used before
		// onCreate has assigned them.
		backgroundMusicPlayer = new ecMusic(this);
		soundPlayer = new ecSound(this);

		// Saved so that the static showWebsite can start activities.
		Main_context = this;
		mGLView = new DemoGLSurfaceView(this, width, height);

		setContentView(mGLView);

		this.handler.post(this.runnable);
		SDKApi.init(this, 0, "YOUR_APP_ID");

	}

	/**
	 * Flips the stored screen mode between 0 and 1. The running layout does not change, because
	 * sizes are only computed in onCreate, and the toast tells the user to restart.
	 */
	public void ChangScreen() {

		// 先确定状态
		screenstate_string = getPreferences(MODE_PRIVATE).getInt("Screen", 0);

		SharedPreferences screenstate = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = screenstate.edit();

		if (screenstate_string == 0) {
			editor.putInt("Screen", 1);
			Toast.makeText(FortressActivity.this, "更改屏幕设置为“保持比例”,重启应用生效",
					Toast.LENGTH_SHORT).show();
			editor.commit();
		} else {
			editor.putInt("Screen", 0);
			Toast.makeText(FortressActivity.this, "更改屏幕设置为“全屏”,重启应用生效",
					Toast.LENGTH_SHORT).show();
			editor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back are always consumed. Back hands exit handling to native code on the GL
		// thread instead of finishing the activity.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			ChangScreen();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mGLView.queueEvent(new Runnable() {

				public void run() {
					CallNativeExit();
				}
			});
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * Tears down native state, then ends the whole process.
	 */
	public static void JavaExit() {
		nativeDone();
		System.exit(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the process whenever the activity is destroyed, which also discards every static
		// field here.
		System.exit(0);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

	/**
	 * Records the item index. Indexes 0 to 4 raise the polling flag so Login opens within about
	 * 300 ms; 5 and any other value only store the index.
	 */
	public static void InAppPurchase(int Purchase_Index) {

		Purchas_Index = Purchase_Index;

		if (BUILD_TYPE == "Dev") {
			PurchaseSuccess(Purchas_Index);
		} else {

			switch (Purchas_Index) {
			case 0:
				Purchase_Clicck = 1;

				break;
			case 1:
				Purchase_Clicck = 1;

				break;
			case 2:
				Purchase_Clicck = 1;

				break;
			case 3:
				Purchase_Clicck = 1;

				break;
			case 4:
				Purchase_Clicck = 1;

				break;
			case 5:

				break;
			}
		}
	}

	/**
	 * Opens the given URL with an ACTION_VIEW intent from the saved activity context.
	 */
	public static void showWebsite(String sWeb) {
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		Uri u = Uri.parse(sWeb);
		i.setData(u);
		Main_context.startActivity(i);
	}

	public static void preloadBackgroundMusic(String path) {
		backgroundMusicPlayer.preloadBackgroundMusic(path);
	}

	public static void playBackgroundMusic(boolean isLoop) {
		backgroundMusicPlayer.playBackgroundMusic(isLoop);
	}

	public static void stopBackgroundMusic(boolean isLoop) {
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static int playEffect(String path) {
		return soundPlayer.playEffect(path);
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}

	public static void preloadEffect(String path) {
		soundPlayer.preloadEffect(path);
	}

	public static void unloadEffect(String path) {
		soundPlayer.unloadEffect(path);
	}

	public static void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}

	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}

	/**
	 * True while the keyguard restricts input, for example while the lock screen is showing.
	 */
	public boolean isLockScreenOn() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music pauses on the UI thread while the native pause is queued to the GL thread;
		// onResume mirrors this order.
		pauseBackgroundMusic();
		mGLView.queueEvent(new Runnable() {

			public void run() {
				nativePause();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeBackgroundMusic();
		mGLView.queueEvent(new Runnable() {

			public void run() {
				nativeResume();
			}
		});
	}

	/**
	 * Looks up this package for its APK path and data directory, picks the language folder from
	 * the locale country, and passes all three to native code. Every country currently maps to
	 * zh_CN.lproj, and a missing package aborts with a RuntimeException.
	 */
	protected void setPackageName(String packageName) {
		mPackageName = packageName;
		PackageManager pm = getApplication().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(
					"Unable to locate assets, aborting...");
		}
		String FilePath = ai.dataDir;
		String apkFilePath = ai.sourceDir;
		Lang_able = this.getResources().getConfiguration().locale.getCountry();
		if (Lang_able.equals("CN")) {
			LangDir = "zh_CN.lproj";
		} else if (Lang_able.equals("TW")) {
			LangDir = "zh_CN.lproj";
		} else {
			LangDir = "zh_CN.lproj";
		}

		nativeSetPaths(apkFilePath, FilePath, LangDir);
	}

	private static ecMusic backgroundMusicPlayer;
	private static ecSound soundPlayer;

	private static DemoGLSurfaceView mGLView;
	String LangDir = "";
	static Context Main_context;
	private static Context context;
	public String mPackageName;

	static {
		System.loadLibrary("lanmerix");
	}

	private static native void CallNativeExit();

	private static native void nativeDone();

	private static native void nativePause();

	static native void nativeResume();

	private static native void nativeSetPaths(String apkPath, String dataPath,
			String Lang_able);

	private static native void PurchaseSuccess(int Subject);

}
