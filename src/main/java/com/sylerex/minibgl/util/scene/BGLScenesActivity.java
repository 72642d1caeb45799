/*
 * Activity base that wires a BGLSceneSurfaceView to a BGLScenesRender. A subclass calls one init
 * overload after setting its content view, naming the root scene either by class or by XML
 * resource. The activity then forwards pause, resume, destroy, configuration changes and accepted
 * key events to the view, which relays them to the render thread.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.sylerex.util.FPSController;

/**
 * BGLScenesActivity is an Activity manages BGLSceneSurfaceView and BGLScenesRender. It also performs Activity life cycle, such as onPause, onResume, and
 * onDestroy.
 */
public abstract class BGLScenesActivity extends Activity {
	private BGLSceneSurfaceView mGLView;
	private BGLScenesRender mRender;
	private ViewGroup mMainLayout = null;
	/**
	 * Holds the last configuration task handed to the view, so it can be passed to removeCallbacks
	 * before a newer one is queued.
	 */
	Runnable mConfigurationChangedTask = null;

	/**
	 * Uses msaa 1 and true color off.
	 */
	protected final void init(int mainLayoutID, int surfaceViewID, Class<? extends BGLScene> rootControllerClass) {
		init(mainLayoutID, surfaceViewID, rootControllerClass, 1, false);
	}

	/**
	 * Both views are looked up by id, so the content view must already be set, and surfaceViewID
	 * must name a BGLSceneSurfaceView. The root controller is set before the renderer is attached
	 * to the view.
	 */
	protected final void init(int mainLayoutID, int surfaceViewID, Class<? extends BGLScene> rootControllerClass, int msaa,
			boolean trueColorEnable) {
		mMainLayout = (ViewGroup) findViewById(mainLayoutID);
		mGLView = (BGLSceneSurfaceView) findViewById(surfaceViewID);
		final BGLScenesRender render = new BGLScenesRender(this, mMainLayout, surfaceViewID);
		render.setRootController(rootControllerClass);
		mRender = render;
		mGLView.setRenderer(render, msaa, trueColorEnable);
	}

	/**
	 * Same as the class variant, with the root scene given as an XML resource; uses msaa 1 and
	 * true color off.
	 */
	protected final void init(int mainLayoutID, int surfaceViewID, int rootControllerResID) {
		init(mainLayoutID, surfaceViewID, rootControllerResID, 1, false);
	}

	protected final void init(int mainLayoutID, int surfaceViewID, int rootControllerResID, int msaa,
			boolean trueColorEnable) {
		mMainLayout = (ViewGroup) findViewById(mainLayoutID);
		mGLView = (BGLSceneSurfaceView) findViewById(surfaceViewID);
		final BGLScenesRender render = new BGLScenesRender(this, mMainLayout, surfaceViewID);
		render.setRootController(rootControllerResID);
		mRender = render;
		mGLView.setRenderer(render, msaa, trueColorEnable);
	}

	public void setFpsControl(int fps) {
		mGLView.setFpsControl(fps);
	}

	public void setTickListener(FPSController.TickListener l) {
		mGLView.setTickListener(l);
	}

	protected BGLScenesRender getRender() {
		return mRender;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause(isFinishing());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (mGLView != null) {
			mGLView.onDestroy();
		}
		if (mMainLayout != null) {
			// Views are released in a task posted to the layout, which runs after this method and
			// super.onDestroy have returned.
			mMainLayout.post(new Runnable() {
				@Override
				public void run() {
					mMainLayout.removeAllViews();
					mMainLayout = null;
					mGLView = null;
					System.gc();
				}
			});
		}
		mRender = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mGLView != null) {
			if (mConfigurationChangedTask != null) {
				mGLView.removeCallbacks(mConfigurationChangedTask);
			}
			// Captured in a local so the task uses the renderer present when the change arrived,
			// even if mRender is cleared before the task runs.
			final BGLScenesRender render = mRender;
			mConfigurationChangedTask = new Runnable() {
				@Override
				public void run() {
					render.onConfigurationChanged(newConfig);
				}
			};
			mGLView.queueEvent(mConfigurationChangedTask);
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// A key goes to the scenes only when the subclass accepts it; otherwise normal activity
		// dispatch handles it.
		if (mGLView != null && dispatchKeyEventToScenes(event)) {
			return mGLView.onKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Lets the subclass choose which key events are routed to the scenes.
	 */
	protected abstract boolean dispatchKeyEventToScenes(final KeyEvent event);
}
