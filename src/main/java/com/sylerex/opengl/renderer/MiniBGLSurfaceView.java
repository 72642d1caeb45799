package com.sylerex.opengl.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sylerex.util.FPSController;

/**
 * A SurfaceView that draws a Renderer with the native renderer on the same kind of GL thread as
 * the wallpaper engines. Its Activity drives it through onResume, onPause and onDestroy.
 */
public class MiniBGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		MiniBGLWallpaperService.GLHost {
	private MiniBGLWallpaperService.GLThread mGLThread;
	private GLSurfaceView.EGLConfigChooser mConfigChooser;
	/** Set by onPause: true when that pause also ends the scenes. */
	protected boolean isFinishing = false;

	public MiniBGLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public MiniBGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		mConfigChooser = new SimpleEGLConfigChooser(true);
		mGLThread = new MiniBGLWallpaperService.GLThread(this, renderer, true);
	}

	public void setRenderer(Renderer renderer, int samples, boolean trueColor) {
		mConfigChooser = new SimpleEGLConfigChooser(true, samples, trueColor);
		mGLThread = new MiniBGLWallpaperService.GLThread(this, renderer, trueColor);
	}

	public void setFpsControl(int fps) {
		mGLThread.setFps(fps);
	}

	public void setTickListener(FPSController.TickListener l) {
		mGLThread.mTickListener = l;
	}

	public void queueEvent(Runnable r) {
		mGLThread.queueEvent(r);
	}

	/**
	 * Also takes the runnable out of the GL thread's queue, where queueEvent put it.
	 */
	@Override
	public boolean removeCallbacks(Runnable action) {
		if (mGLThread != null) {
			mGLThread.mHandler.removeCallbacks(action);
		}
		return super.removeCallbacks(action);
	}

	public boolean cancelQueuedRunPass() {
		return mGLThread.cancelQueuedRunPass();
	}

	public void requeueRunPass() {
		mGLThread.requeueRunPass();
	}

	public void onResume() {
		mGLThread.onResume();
	}

	public void onPause(boolean isFinishing) {
		this.isFinishing = isFinishing;
		mGLThread.onPause();
	}

	public void onDestroy() {
		mGLThread.requestExit();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.surfaceCreated();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mGLThread.onWindowResize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mGLThread.surfaceDestroyed();
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}

	@Override
	public GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
		return mConfigChooser;
	}
}
