/*
 * Drives a live wallpaper's GL scene by turning renderer callbacks into work for an inner
 * switcher, which owns the scenes, worlds, cameras and listeners; most public methods just forward
 * to it. mJustCreated is the shared state that orders setup: whichever of onResume,
 * onSurfaceCreated or onSurfaceChanged first sees a positive width and height builds the
 * full-surface BGLWindow and initializes the switcher once. After that, surface recreation
 * restores resources instead, and onDestroy sets the flag again. Work crosses threads through a
 * main-looper Handler and the engine's queueEvent, with TouchEvent, OffsetsEvent and CommandEvent
 * as the queued Runnables.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.MiniBGLWallpaperService;
import com.sylerex.opengl.renderer.Renderer;
import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BGTAssetManager;
import com.sylerex.util.FPSController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BGLWallpaperScenesRender implements Renderer, BGLWallpaperScenesConductor, FPSController.TickListener {
	/**
	 * Message code for reflective calls posted by doOnMainThread; it is the only code mUICallback
	 * acts on.
	 */
	private static final int DO_METHOD_ON_UI_THREAD = 32;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean isTouchEnabled = true;
	private BGLWindow mWindow = null;

	private Handler mUIHandler = null;
	protected boolean mJustCreated;
	private FPSController.TickListener mTickListener = null;

	/**
	 * Runs on the main looper and returns true for every message, including unknown codes, so all
	 * of them count as handled.
	 */
	Handler.Callback mUICallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DO_METHOD_ON_UI_THREAD:
				performMethodOnUiThread(msg);
				break;
			}
			return true;
		}

		private void performMethodOnUiThread(Message msg) {
			MethodPackage p = (MethodPackage) msg.obj;
			try {
				// Any exception thrown by the invoked method arrives wrapped in
				// InvocationTargetException and is only printed, so the caller of doOnMainThread
				// never sees a failure at this stage.
				p.method.invoke(p.target, p.params);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	};

	private MiniBGLWallpaperService.MiniBGLEngine mEngine;
	private BGLWallpaperScenesSwitcher mControllerSwitcher;
	private WallpaperService mService;
	private GL10 mGL;

	public BGLWallpaperScenesRender(WallpaperService service, MiniBGLWallpaperService.MiniBGLEngine engine) {
		mEngine = engine;
		mService = service;
		mJustCreated = true;
		// Bound to the main looper, so posted work runs on the UI thread whatever thread builds
		// this renderer.
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);
		// The switcher receives this renderer as its conductor, so its callbacks come back through
		// the methods below.
		mControllerSwitcher = new BGLWallpaperScenesSwitcher(this);
	}

	public BGLWindow getWindow() {
		return mWindow;
	}

	public boolean isTouchEventsEnabled() {
		return isTouchEnabled;
	}

	public void onResume() {
		if (mControllerSwitcher != null) {
			// Width and height stay 0 until onSurfaceChanged first runs, so an earlier resume only
			// resumes the switcher and leaves setup to the surface callbacks.
			if (mJustCreated && (mWidth > 0) && (mHeight > 0)) {
				mJustCreated = false;
				mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
				mWindow.setActive();
				mControllerSwitcher.onInitialize();
			}
			mControllerSwitcher.onResume();
		}
	}

	public void onPause() {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onPause();
		}
	}

	public void onDestroy() {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onDestroy();
		}
		if (mWindow != null) {
			mWindow.delete();
			mWindow = null;
		}
		mJustCreated = true;
	}

	public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

		return null;
	}

	public void releaseResources() {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onReleaseResources();
		}
	}

	public void restoreResources() {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onRestoreResources();
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// With an unknown size nothing happens here and onSurfaceChanged performs the first setup.
		// Later creations restore what onSurfaceLost released.
		if ((mWidth > 0) && (mHeight > 0)) {
			if (mJustCreated) {
				mJustCreated = false;
				mGL = gl;
				MiniBgl.bglHint(4, 1);
				mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
				mWindow.setActive();
				mControllerSwitcher.onInitialize();
			} else {
				restoreResources();
			}
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The previous size is kept only to compare orientations after the fields are overwritten.
		int oldWidth = mWidth;
		int oldHeight = mHeight;
		mWidth = width;
		mHeight = height;

		if ((mWidth > 0) && (mHeight > 0)) {
			if (mJustCreated) {
				mJustCreated = false;
				mGL = gl;
				MiniBgl.bglHint(4, 1);
				mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
				mWindow.setActive();
				mControllerSwitcher.onInitialize();
			} else {
				// The replacement window is made active before the old one is deleted, so an
				// active window is switched to directly rather than left empty.
				MiniBgl.bglOrientationChange(width, height);

				BGLWindow oldWindow = mWindow;
				mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
				mWindow.setActive();
				if (oldWindow != null) {
					oldWindow.delete();
				}

				// The comparison is strict, so a square surface counts as portrait. Going from
				// 1080x1920 to 1920x1080 changes portrait to landscape and dispatches the current
				// configuration. Going from 1080x1920 to 1080x1800 stays portrait and sends
				// nothing.
				int oldOrientation = (oldWidth > oldHeight) ? Configuration.ORIENTATION_LANDSCAPE
						: Configuration.ORIENTATION_PORTRAIT;
				int newOrientation = (width > height) ? Configuration.ORIENTATION_LANDSCAPE
						: Configuration.ORIENTATION_PORTRAIT;
				if (oldOrientation != newOrientation) {
					onConfigurationChanged(getResources().getConfiguration());
				}
			}
		}
	}

	public void onConfigurationChanged(Configuration configs) {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onConfigurationChanged(configs);
		}
	}

	public void onDrawFrame(GL10 gl) {
		// The buffer is cleared on every frame, even when there is no switcher to draw.
		MiniBgl.bglClearRenderBuffer(0, 0, 0, 255);
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onControlAndDraw();
		}
	}

	public void setRootController(Class<? extends BGLScene> clazz) {
		mControllerSwitcher.setRootController(clazz);
	}

	public void setRootController(int xmlId) {
		mControllerSwitcher.setRootController(xmlId);
	}

	public void startController(int xmlId, Bundle extras) {
		// A null class cast to the typed overload, together with the boxed xml id, picks the
		// id-based start.
		mControllerSwitcher.startController((Class<? extends BGLScene>) null, Integer.valueOf(xmlId), extras);
	}

	public void startControllerForResult(int xmlId, int requestCode, Bundle extras) {
		mControllerSwitcher.startControllerForResult((Class<? extends BGLScene>) null, xmlId, requestCode, extras);
	}

	public void startController(Class<? extends BGLScene> clazz, Integer id, Bundle extras) {
		mControllerSwitcher.startController(clazz, id, extras);
	}

	public void startController(String className, Integer id, Bundle extras) {
		mControllerSwitcher.startController(className, id, extras);
	}

	public void startControllerForResult(Class<? extends BGLScene> clazz, int id, int requestCode, Bundle extras) {
		mControllerSwitcher.startControllerForResult(clazz, id, requestCode, extras);
	}

	public void startControllerForResult(String className, int id, int requestCode, Bundle extras) {
		mControllerSwitcher.startControllerForResult(className, id, requestCode, extras);
	}

	public boolean finishToPreviousController() {
		return mControllerSwitcher.finishToPreviousController();
	}

	public boolean finishToControllerFromStack(Class<? extends BGLScene> clazz) {
		return mControllerSwitcher.finishToControllerFromStack(clazz);
	}

	public BGLScene getFocusController() {
		return mControllerSwitcher.getFocusController();
	}

	public boolean isRootController(BGLScene controller) {
		return mControllerSwitcher.isRootController(controller);
	}

	/**
	 * Runnables run later on the main thread in posting order; this method does not wait for them.
	 */
	public void runOnMainThread(Runnable r) {
		if (mUIHandler != null) {
			mUIHandler.post(r);
		}
	}

	@Override
	public boolean doOnMainThread(Object target, String methodName, Object... params) {
		// Parameter types come from each argument's runtime class, so getMethod needs a public
		// method whose declared types match exactly. A method taking int will not match an Integer
		// argument; the lookup then fails and false is returned. A null element in params throws
		// NullPointerException here. A true result means only that the call was queued, not that
		// it has run.
		Class<?> c = target.getClass();
		Class<?>[] types = null;
		if (params != null) {
			types = new Class<?>[params.length];
			for (int i = 0; i < params.length; i++) {
				types[i] = params[i].getClass();
			}
		}
		try {
			MethodPackage p = new MethodPackage();
			p.method = c.getMethod(methodName, types);
			p.target = target;
			p.params = params;
			mUIHandler.sendMessage(mUIHandler.obtainMessage(DO_METHOD_ON_UI_THREAD, p));
			return true;
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Carries the resolved method, its target and its arguments to the main thread as Message.obj.
	 */
	class MethodPackage {
		Method method;
		Object target;
		Object[] params;
	}

	public void runOnRenderThread(Runnable r) {
		// Null runnables are ignored; the rest are handed to the engine's queueEvent.
		if (r != null) {
			mEngine.queueEvent(r);
		}
	}

	public Context getContext() {
		return mService;
	}

	public WallpaperService getWallpaperService() {
		return mService;
	}

	/**
	 * Reports the current surface size, which stays 0 until onSurfaceChanged has run.
	 */
	public int getWindowWidth() {
		return getWidth();
	}

	public int getWindowHeight() {
		return getHeight();
	}

	public BGLCamera initCamera(String b3zFile, String b3dName, String cameraName, int width, int height) {
		return mControllerSwitcher.initCamera(b3zFile, b3dName, cameraName, width, height);
	}

	public BGLCamera initCamera(String cameraName, BglCamera camera, int width, int height) {
		return mControllerSwitcher.initCamera(cameraName, camera, width, height);
	}

	@Override
	public BGLCamera initCamera(String cameraName, BGLCameraInfo info, int width, int height) {
		return mControllerSwitcher.initCamera(cameraName, info, width, height);
	}

	public BGLCamera getCamera(String cameraName) {
		return mControllerSwitcher.getCamera(cameraName);
	}

	public BGLWorld initWorld(String worldName, boolean visible) {
		return mControllerSwitcher.initWorld(worldName, visible);
	}

	public BGLWorld getWorld(String worldName) {
		return mControllerSwitcher.getWorld(worldName);
	}

	public void setWorldCameraBinding(String worldName, String cameraName) {
		mControllerSwitcher.setWorldCameraBinding(worldName, cameraName);
	}

	public void setWorldCameraBinding(String worldName, String cameraName, boolean render) {
		mControllerSwitcher.setWorldCameraBinding(worldName, cameraName, render);
	}

	public void removeWorldCameraBinding(String worldName) {
		mControllerSwitcher.removeWorldCameraBinding(worldName);
	}

	public void setWorldRendering(String worldName, boolean enable) {
		mControllerSwitcher.setWorldRendering(worldName, enable);
	}

	public void setTouchDispatchWorld(String worldName, boolean enable) {
		mControllerSwitcher.setTouchDispatchWorld(worldName, enable);
	}

	public Map<BGLWorld, BGLCamera> getDispatchMap() {
		return mControllerSwitcher.getDispatchMap();
	}

	public void setCommandListener(String action, OnCommandListener listener) {
		mControllerSwitcher.setCommandListener(action, listener);
	}

	/**
	 * Adds wallpaper-specific routing to the base switcher: command listeners keyed by action, and
	 * offset listeners kept in a list with a cached array snapshot that dispatch reads.
	 */
	class BGLWallpaperScenesSwitcher extends BGLScenesSwitcher implements BGLWallpaperScenesConductor {
		private BGLWallpaperScenesConductor mWallpaperControl;
		/**
		 * A Hashtable rejects null keys and values, which is why setCommandListener checks both
		 * before put.
		 */
		private Hashtable<String, OnCommandListener> mListeners = new Hashtable<String, BGLWallpaperScenesConductor.OnCommandListener>();
		private ArrayList<OnOffsetsChangedListener> mOffsetListeners = new ArrayList<OnOffsetsChangedListener>();
		private OnOffsetsChangedListener[] mOffsetListenerArray;
		private boolean shouldCheckOffsetsListeners = false;

		public BGLWallpaperScenesSwitcher(BGLWallpaperScenesConductor main) {
			super(main);
			mWallpaperControl = main;
		}

		@Override
		public WallpaperService getWallpaperService() {
			return mWallpaperControl.getWallpaperService();
		}

		public void onDestroy() {
			super.onDestroy();
		}

		public void setCommandListener(String action, OnCommandListener listener) {
			// A null action is ignored, a null listener removes the mapping for that action, and a
			// new listener replaces any earlier one for the same action.
			if (action != null)
				if (listener != null)
					mListeners.put(action, listener);
				else
					mListeners.remove(action);
		}

		public Bundle dispatchCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			// Returns null when the action is null, when no listener is registered for it, or when
			// the listener itself returns null.
			if (action != null) {
				OnCommandListener l = mListeners.get(action);
				if (l != null) {
					return l.onCommand(action, x, y, z, extras, resultRequested);
				}
			}
			return null;
		}

		public void dispatchOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// The snapshot is refreshed first, so additions and removals made since the last
			// dispatch take effect now. Iterating the array means a listener that removes itself
			// during its callback changes only the next dispatch.
			checkOffsetsListeners();
			if (mOffsetListenerArray != null) {
				final int N = mOffsetListenerArray.length;
				for (int i = 0; i < N; i++) {
					OnOffsetsChangedListener l = mOffsetListenerArray[i];
					l.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
				}
			}
		}

		public void addOffsetsChangedListener(OnOffsetsChangedListener listener) {
			// Duplicates, judged by equals, are ignored, so a listener is called once per
			// dispatch.
			if (!mOffsetListeners.contains(listener)) {
				mOffsetListeners.add(listener);
				shouldCheckOffsetsListeners = true;
			}
		}

		public void removeOffsetsChangedListener(OnOffsetsChangedListener listener) {
			int index = mOffsetListeners.indexOf(listener);
			if (index != -1) {
				mOffsetListeners.remove(index);
				shouldCheckOffsetsListeners = true;
			}
		}

		private void checkOffsetsListeners() {
			// The array is rebuilt only after a change. An empty list leaves it null, and dispatch
			// then skips the loop.
			if (shouldCheckOffsetsListeners) {
				shouldCheckOffsetsListeners = false;
				mOffsetListenerArray = null;
				if (!mOffsetListeners.isEmpty()) {
					mOffsetListenerArray = new OnOffsetsChangedListener[mOffsetListeners.size()];
					mOffsetListeners.toArray(mOffsetListenerArray);
				}
			}
		}

		public void setTouchEventsEnabled(boolean enabled) {
			// Goes through the outer renderer, which stores the flag and also updates the engine.
			mWallpaperControl.setTouchEventsEnabled(enabled);
		}
	}

	public class TouchEvent implements Runnable {
		private MotionEvent mEvent;

		public TouchEvent(MotionEvent event) {
			mEvent = event;
		}

		public void run() {
			// The event is dispatched only while touch is enabled and a switcher exists. After
			// dispatch it is recycled and the field cleared, so each instance delivers its event
			// at most once.
			if (mControllerSwitcher != null && isTouchEnabled) {
				mControllerSwitcher.dispatchTouchEvent(mEvent);
				mEvent.recycle();
				mEvent = null;
			}
		}
	}

	public class OffsetsEvent implements Runnable {
		/**
		 * Values are captured when the event is built, so a queued event delivers the offsets from
		 * the moment it was created, not later ones.
		 */
		private final float xOffset;
		private final float yOffset;
		private final float xOffsetStep;
		private final float yOffsetStep;
		private final int xPixelOffset;
		private final int yPixelOffset;

		public OffsetsEvent(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			this.xOffsetStep = xOffsetStep;
			this.yOffsetStep = yOffsetStep;
			this.xPixelOffset = xPixelOffset;
			this.yPixelOffset = yPixelOffset;
		}

		public void run() {
			if (mControllerSwitcher != null) {
				mControllerSwitcher.dispatchOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
						yPixelOffset);
			}
		}
	}

	public class CommandEvent implements Runnable {
		String action;
		int x;
		int y;
		int z;
		Bundle extras;
		boolean resultRequested;

		/**
		 * Set only when resultRequested is true; otherwise it stays null.
		 */
		public Bundle result;

		public CommandEvent(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			super();
			this.action = action;
			this.x = x;
			this.y = y;
			this.z = z;
			this.extras = extras;
			this.resultRequested = resultRequested;
		}

		@Override
		public void run() {
			Bundle result = null;
			if (mControllerSwitcher != null) {
				result = mControllerSwitcher.dispatchCommand(action, x, y, z, extras, resultRequested);
			}
			if (resultRequested) {
				// Storing and notifying under this instance's monitor lets a thread waiting on the
				// same instance wake up and read result. Without a result request, nobody is
				// notified.
				synchronized (this) {
					this.result = result;
					notify();
				}
			}
		}

	}

	@Override
	public void onTick(int fps) {
		if (mTickListener != null) {
			mTickListener.onTick(fps);
		}
	}

	@Override
	public void destroyCamera(String b3dCameraName) {
		mControllerSwitcher.destroyCamera(b3dCameraName);
	}

	@Override
	public void destroyWorld(String worldName) {
		mControllerSwitcher.destroyWorld(worldName);
	}

	@Override
	public Resources getResources() {
		return mService.getResources();
	}

	@Override
	public Configuration getConfiguration() {
		return mControllerSwitcher.getConfiguration();
	}

	@Override
	public ResCombineManager getCombineManager() {
		return mControllerSwitcher.getCombineManager();
	}

	@Override
	public BGTAssetManager getBGTAssets() {
		return mControllerSwitcher.getBGTAssets();
	}

	@Override
	public BGLObjectInflater getObjectInflater() {
		return mControllerSwitcher.getObjectInflater();
	}

	@Override
	public BGLSceneInflater getSceneInflater() {
		return mControllerSwitcher.getSceneInflater();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void onSurfaceLost() {
		// Resources are released only after setup has run; onSurfaceCreated later restores them
		// through restoreResources.
		if (!mJustCreated) {
			releaseResources();
		}
	}

	public GL10 getGL() {
		return mGL;
	}

	@Override
	public void addOffsetsChangedListener(OnOffsetsChangedListener listener) {
		mControllerSwitcher.addOffsetsChangedListener(listener);
	}

	@Override
	public void removeOffsetsChangedListener(OnOffsetsChangedListener listener) {
		mControllerSwitcher.removeOffsetsChangedListener(listener);
	}

	public void setTouchEventsEnabled(boolean enabled) {
		// The flag stored here is checked by TouchEvent.run and returned by isTouchEventsEnabled,
		// and the engine is told as well.
		isTouchEnabled = enabled;
		mEngine.setTouchEventsEnabled(enabled);
	}
}
