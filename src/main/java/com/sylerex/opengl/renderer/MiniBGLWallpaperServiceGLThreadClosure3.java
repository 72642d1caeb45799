package com.sylerex.opengl.renderer;

import com.sylerex.opengles.MiniBgl;

class MiniBGLWallpaperServiceGLThreadClosure3 implements Runnable {
	final MiniBGLWallpaperService.GLThread glThread;

	MiniBGLWallpaperServiceGLThreadClosure3(MiniBGLWallpaperService.GLThread thread) {
		glThread = thread;
	}

	@Override
	public void run() {
		glThread.mRenderer.onSurfaceLost();
		MiniBgl.bglReleaseTextures();
		MiniBgl.bglReleaseShaders();
	}
}
