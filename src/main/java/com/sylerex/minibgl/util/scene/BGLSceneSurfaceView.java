/*
 * Relays input and lifecycle calls from the view to the render thread. Touch and key events are
 * wrapped in the renderer's own event types and posted with queueEvent. Pause, resume and destroy
 * are posted as runnables that call the matching renderer method. The renderer is held through a
 * weak reference, so each method checks that it is still reachable, and mRender is cleared after
 * the renderer's onDestroy runs.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.MiniBGLSurfaceView;

import java.lang.ref.WeakReference;

public class BGLSceneSurfaceView extends MiniBGLSurfaceView {
	/**
	 * Weak so the view does not keep the renderer alive; it stays null until a setRenderer
	 * overload is called.
	 */
	private WeakReference<BGLScenesRender> mRender = null;
	private Context mContext;

	public BGLSceneSurfaceView(Context context) {
		super(context);

		mContext = context;
	}

	public BGLSceneSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public void setRenderer(BGLScenesRender renderer) {
		mRender = new WeakReference<BGLScenesRender>(renderer);
		super.setRenderer(renderer);
	}

	public void setRenderer(BGLScenesRender renderer, int msaa, boolean trueColorEnable) {
		mRender = new WeakReference<BGLScenesRender>(renderer);
		super.setRenderer(renderer, msaa, trueColorEnable);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (mRender != null) {
			final BGLScenesRender render = mRender.get();
			// Returns false when there is no renderer or touch is disabled, so the touch falls
			// back to normal view handling.
			if (render != null && render.isTouchEnabled()) {
				// A copy is queued because the framework may recycle the original event once this
				// method returns, before the render thread handles it.
				MotionEvent copyEvent = MotionEvent.obtain(event);
				queueEvent(render.new TouchEvent(copyEvent));
				return true;
			}
		}
		return false;
	}

	public boolean onKeyEvent(final KeyEvent keyEvent) {
		if (mRender != null) {
			final BGLScenesRender render = mRender.get();
			if (render != null) {
				queueEvent(render.new HardKeyEvent(keyEvent));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPause(final boolean isFinishing) {
		boolean queued = cancelQueuedRunPass();
		if (mRender != null) {
			final BGLScenesRender render = mRender.get();
			if (render != null) {
				queueEvent(new Runnable() {
					public void run() {
						render.onPause();
					}
				});
				// When finishing, destroy is queued right after pause, and mRender is cleared on
				// the render thread once the renderer is destroyed.
				if (isFinishing) {
					queueEvent(new Runnable() {
						public void run() {
							render.onDestroy();
							mRender = null;
						}
					});
				}
			}
		}
		if (queued) {
			requeueRunPass();
		}
		super.onPause(isFinishing);
	}

	@Override
	public void onDestroy() {
		final BGLScenesRender render = mRender != null ? mRender.get() : null;
		if (!isFinishing && render != null) {
			boolean queued = cancelQueuedRunPass();
			queueEvent(new Runnable() {
				public void run() {
					render.onDestroy();
					mRender = null;
				}
			});
			if (queued) {
				requeueRunPass();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (mRender != null) {
			final BGLScenesRender render = mRender.get();
			if (render != null) {
				queueEvent(new Runnable() {
					public void run() {
						render.onResume();
					}
				});
			}
		}
		super.onResume();
	}
}
