/*
 * Runs the game's GL surface and sends its frames and touches into native code. Touches come in on
 * the UI thread, are shifted left by the centring margin, and are buffered in a list guarded by
 * its own lock. A queued event and every frame both drain that list on the GL thread, so
 * nativeTouch runs only there. On each surface change the renderer limits the viewport to the game
 * area and calls nativeInit; each frame sends pending touches before nativeRender.
 */
package com.lanmerix.fortress;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class DemoGLSurfaceView extends GLSurfaceView {

	// 游戏区域左边距（“保持比例”时居中）
	private final int left;
	private final ArrayList<_list_touch> touches = new ArrayList<_list_touch>();

	public DemoGLSurfaceView(Context context, int width, int height) {
		super(context);
		// Half the spare width: a view 800 wide with display_w 720 gives 40, so a touch at x 140
		// reaches the engine as 100.
		left = (width - FortressActivity.display_w) / 2;
		setRenderer(new DemoRenderer());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_list_touch touch = new _list_touch();
		touch.event_action = event.getAction();
		touch.point_x = event.getX() - left;
		touch.point_y = event.getY();
		synchronized (touches) {
			touches.add(touch);
		}
		queueEvent(new Runnable() {

			public void run() {
				sendTouches();
			}
		});
		return true;
	}

	// 在 GL 线程中把触摸交给引擎
	private void sendTouches() {
		synchronized (touches) {
			for (_list_touch touch : touches) {
				nativeTouch(touch.event_action, touch.point_x, touch.point_y);
			}
			touches.clear();
		}
	}

	private class DemoRenderer implements GLSurfaceView.Renderer {

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			gl.glViewport(left, 0, FortressActivity.display_w, FortressActivity.screen_h);
			nativeInit(FortressActivity.display_w, FortressActivity.screen_h);
		}

		public void onDrawFrame(GL10 gl) {
			sendTouches();
			nativeRender();
		}
	}

	private static native void nativeInit(int w, int h);

	private static native void nativeRender();

	private static native void nativeTouch(int action, float x, float y);
}
