package com.sylerex.opengl.renderer;

import android.util.Log;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.MiniBgl;

class MiniBGLWallpaperServiceGLThreadClosure2 implements Runnable {
	final MiniBGLWallpaperService.GLThread glThread;

	MiniBGLWallpaperServiceGLThreadClosure2(MiniBGLWallpaperService.GLThread thread) {
		glThread = thread;
	}

	@Override
	public void run() {
		glThread.mGL = null;
		synchronized (MiniBGLWallpaperService.sGLThreadManager) {
			Log.e("debug","bgl close");
			BGLObject.clearLoadedRecord();
			MiniBgl.bglClose();
			glThread.stopEglLocked();
			Log.e("debug","egl helper finish");
			glThread.mEglHelper.finish();
			MiniBGLWallpaperService.sEngineCounts--;
			MiniBGLWallpaperService.sGLThreadManager.notifyAll();
		}
		glThread.quit();
	}
}
