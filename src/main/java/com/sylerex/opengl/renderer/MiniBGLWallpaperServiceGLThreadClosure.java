package com.sylerex.opengl.renderer;

import android.util.Log;

class MiniBGLWallpaperServiceGLThreadClosure implements Runnable {
	final MiniBGLWallpaperService.GLThread glThread;

	MiniBGLWallpaperServiceGLThreadClosure(MiniBGLWallpaperService.GLThread thread) {
		glThread = thread;
	}

	@Override
	public void run() {
		glThread.mEglHelper = new MiniBGLWallpaperService.EglHelper(glThread.mEngine);
		Log.e("debug","start");
	}
}
