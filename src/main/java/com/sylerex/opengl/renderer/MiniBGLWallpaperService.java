package com.sylerex.opengl.renderer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.FPSController;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw a Renderer with the native renderer, each on a GL thread
 * of its own. Subclasses give the engine, its renderer and the EGL config.
 */
public abstract class MiniBGLWallpaperService extends WallpaperService {

	/**
	 * Lock of the native library and of the GL threads' surface state. The library keeps one state
	 * per process, so one GL thread at a time owns it: a new thread waits until sEngineCounts is
	 * back to 0, and a thread's teardown counts itself out and wakes the waiting ones.
	 */
	static final Object sGLThreadManager = new Object();
	static int sEngineCounts = 0;

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	private static final EGLContextFactory sContextFactory = new EGLContextFactory() {

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig, int[] attribList) {
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	};

	public abstract MiniBGLEngine onCreateCustomizedEngine();

	public abstract Renderer onCreateRenderer(MiniBGLEngine customizedEngine);

	public abstract int getSamplesConfig();

	public abstract boolean isTrueColor();

	@Override
	public Engine onCreateEngine() {
		MiniBGLEngine engine = onCreateCustomizedEngine();
		engine.setRenderer(onCreateRenderer(engine), getSamplesConfig(), isTrueColor());
		return engine;
	}

	/**
	 * What a GL thread needs from its host, an engine or a view: the surface and the EGL config.
	 */
	interface GLHost {
		SurfaceHolder getSurfaceHolder();

		GLSurfaceView.EGLConfigChooser getEGLConfigChooser();
	}

	/**
	 * Draws while visible. Hidden, it pauses; the queued events still run.
	 */
	public class MiniBGLEngine extends Engine implements GLHost {
		private GLThread mGLThread;
		private GLSurfaceView.EGLConfigChooser mConfigChooser;
		/** Set by onPause: true when that pause also ends the scenes. */
		protected boolean isFinishing = false;

		public void setRenderer(Renderer renderer, int samplesConfig, boolean isTrueColor) {
			mConfigChooser = new SimpleEGLConfigChooser(true, samplesConfig, isTrueColor);
			mGLThread = new GLThread(this, renderer, isTrueColor);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				onResume();
			} else {
				onPause(false);
			}
		}

		public void onResume() {
			mGLThread.onResume();
		}

		public void onPause(boolean isFinishing) {
			this.isFinishing = isFinishing;
			mGLThread.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLThread.requestExit();
		}

		public void queueEvent(Runnable r) {
			mGLThread.queueEvent(r);
		}

		public boolean cancelQueuedRunPass() {
			return mGLThread.cancelQueuedRunPass();
		}

		public void requeueRunPass() {
			mGLThread.requeueRunPass();
		}

		@Override
		public GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
			return mConfigChooser;
		}
	}

	/**
	 * A host's GL thread, a Looper thread. Each frame is a run pass queued like any event, so
	 * touches, commands and lifecycle calls run between frames, and still run while paused. It
	 * opens the native library on its first surface, releases GL resources when the surface goes
	 * and restores them on the next one.
	 */
	static class GLThread extends HandlerThread implements FPSController.TickListener {
		final GLHost mHost;
		final Renderer mRenderer;
		private final boolean mTrueColor;
		final Handler mHandler;
		EglHelper mEglHelper;
		GL10 mGL;
		private FPSController mFps = new FPSController(30);
		volatile FPSController.TickListener mTickListener;
		private boolean mOpened;
		// Guarded by sGLThreadManager.
		private boolean mPaused = true;
		private boolean mHasSurface;
		private boolean mHaveEgl;
		private boolean mSizeChanged;
		private int mWidth;
		private int mHeight;
		private boolean mRunPassQueued;

		private final Runnable mRunPass = new Runnable() {
			@Override
			public void run() {
				runPass();
			}
		};

		private final Runnable mLoseSurface = new Runnable() {
			@Override
			public void run() {
				loseSurface();
			}
		};

		GLThread(GLHost host, Renderer renderer, boolean trueColor) {
			super("GLThread");
			mHost = host;
			mRenderer = renderer;
			mTrueColor = trueColor;
			mFps.setTickListener(this);
			start();
			mHandler = new Handler(getLooper());
		}

		@Override
		protected void onLooperPrepared() {
			synchronized (sGLThreadManager) {
				while (sEngineCounts > 0) {
					try {
						sGLThreadManager.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sEngineCounts++;
			}
			GLLooper.setLooper(getLooper());
			new Startup().run();
		}

		void queueEvent(Runnable r) {
			mHandler.post(r);
		}

		boolean cancelQueuedRunPass() {
			synchronized (sGLThreadManager) {
				boolean queued = mRunPassQueued;
				mHandler.removeCallbacks(mRunPass);
				mRunPassQueued = false;
				return queued;
			}
		}

		void requeueRunPass() {
			scheduleRunPass(0);
		}

		private void scheduleRunPass(long delay) {
			synchronized (sGLThreadManager) {
				if (!mRunPassQueued) {
					mRunPassQueued = true;
					mHandler.postDelayed(mRunPass, delay);
				}
			}
		}

		void surfaceCreated() {
			synchronized (sGLThreadManager) {
				mHasSurface = true;
			}
			requeueRunPass();
		}

		void onWindowResize(int width, int height) {
			synchronized (sGLThreadManager) {
				mWidth = width;
				mHeight = height;
				mSizeChanged = true;
			}
			requeueRunPass();
		}

		/**
		 * Returns once this thread has let go of the surface.
		 */
		void surfaceDestroyed() {
			synchronized (sGLThreadManager) {
				mHasSurface = false;
				mHandler.post(mLoseSurface);
				while (mHaveEgl) {
					try {
						sGLThreadManager.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		void onPause() {
			synchronized (sGLThreadManager) {
				mPaused = true;
			}
		}

		void onResume() {
			synchronized (sGLThreadManager) {
				mPaused = false;
			}
			requeueRunPass();
		}

		/**
		 * Events queued before still run; then the teardown closes the library and ends the thread.
		 */
		void requestExit() {
			onPause();
			mHandler.post(new Teardown());
		}

		void setFps(final int fps) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mFps = new FPSController(fps);
					mFps.setTickListener(GLThread.this);
				}
			});
		}

		@Override
		public void onTick(int frame) {
			GLLooper.currentFps = frame;
			FPSController.TickListener l = mTickListener;
			if (l != null) {
				l.onTick(frame);
			}
		}

		private void runPass() {
			boolean created = false;
			boolean sizeChanged;
			int width;
			int height;
			synchronized (sGLThreadManager) {
				mRunPassQueued = false;
				if (mPaused || !mHasSurface || mWidth <= 0 || mHeight <= 0) {
					mFps.reset();
					return;
				}
				if (!mHaveEgl) {
					mGL = mEglHelper.createSurface();
					mHaveEgl = true;
					created = true;
				}
				sizeChanged = mSizeChanged || created;
				mSizeChanged = false;
				width = mWidth;
				height = mHeight;
			}
			if (created) {
				if (mOpened) {
					MiniBgl.bglRestoreTextures();
					MiniBgl.bglRestoreShaders();
				} else {
					MiniBgl.bglOpen(width, height, mTrueColor ? MiniBgl.BGL_COLORFMT_RGBA8888
							: MiniBgl.BGL_COLORFMT_RGB565, 0);
					mOpened = true;
				}
				mRenderer.onSurfaceCreated(mGL, mEglHelper.mEglConfig);
			}
			if (sizeChanged) {
				mRenderer.onSurfaceChanged(mGL, width, height);
			}
			mFps.preTick();
			mRenderer.onDrawFrame(mGL);
			if (!mEglHelper.swap()) {
				loseSurface();
			}
			GLLooper.uptimeFrames++;
			scheduleRunPass(mFps.postTickWithoutSleep() - SystemClock.elapsedRealtime());
		}

		/**
		 * On a surface or context loss the renderer and the library let go of their GL resources
		 * while the context is still current; then EGL is torn down.
		 */
		private void loseSurface() {
			if (mHaveEgl) {
				new GLResourceRelease().run();
				synchronized (sGLThreadManager) {
					stopEglLocked();
					mEglHelper.finish();
				}
			}
		}

		void stopEglLocked() {
			if (mHaveEgl) {
				mHaveEgl = false;
				mEglHelper.destroySurface();
				sGLThreadManager.notifyAll();
			}
		}

		/**
		 * The thread's first work once its Looper runs: it makes the EGL helper for the host.
		 */
		class Startup implements Runnable {
			@Override
			public void run() {
				mEglHelper = new EglHelper(mHost);
				Log.e("debug","start");
			}
		}

		/**
		 * The thread's last event: closes the library and EGL, counts the thread out, wakes the
		 * threads waiting for the library and ends the Looper.
		 */
		class Teardown implements Runnable {
			@Override
			public void run() {
				mGL = null;
				synchronized (sGLThreadManager) {
					Log.e("debug","bgl close");
					BGLObject.clearLoadedRecord();
					MiniBgl.bglClose();
					stopEglLocked();
					Log.e("debug","egl helper finish");
					mEglHelper.finish();
					sEngineCounts--;
					sGLThreadManager.notifyAll();
				}
				quit();
			}
		}

		/**
		 * The renderer and the library let go of their GL resources, while the context is current.
		 */
		class GLResourceRelease implements Runnable {
			@Override
			public void run() {
				mRenderer.onSurfaceLost();
				MiniBgl.bglReleaseTextures();
				MiniBgl.bglReleaseShaders();
			}
		}
	}

	/**
	 * EGL for a host's surface: a display, a context from the factory and a window surface.
	 */
	static class EglHelper {
		private static final int[] CONTEXT_ATTRIBS = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		private final GLHost mHost;
		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;
		EGLConfig mEglConfig;

		EglHelper(GLHost host) {
			mHost = host;
		}

		/**
		 * Makes a window surface on the host's holder current, first opening the display and a
		 * context if there are none, and returns its GL.
		 */
		GL10 createSurface() {
			if (mEglContext == null) {
				mEgl = (EGL10) EGLContext.getEGL();
				mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				check(mEgl.eglInitialize(mEglDisplay, new int[2]), "eglInitialize");
				mEglConfig = mHost.getEGLConfigChooser().chooseConfig(mEgl, mEglDisplay);
				mEglContext = sContextFactory.createContext(mEgl, mEglDisplay, mEglConfig, CONTEXT_ATTRIBS);
				check(mEglContext != null && mEglContext != EGL10.EGL_NO_CONTEXT, "eglCreateContext");
			}
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mHost.getSurfaceHolder(), null);
			check(mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE, "eglCreateWindowSurface");
			check(mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext), "eglMakeCurrent");
			return (GL10) mEglContext.getGL();
		}

		private void check(boolean ok, String call) {
			if (!ok) {
				throw new RuntimeException(call + " failed: " + mEgl.eglGetError());
			}
		}

		/**
		 * Presents the frame; false when the context was lost.
		 */
		boolean swap() {
			return mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)
					|| mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
		}

		void destroySurface() {
			if (mEglSurface != null) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEglSurface = null;
			}
		}

		void finish() {
			if (mEglContext != null) {
				sContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
				mEglContext = null;
			}
			if (mEglDisplay != null) {
				mEgl.eglTerminate(mEglDisplay);
				mEglDisplay = null;
			}
		}
	}
}
