/*
 * Runs a stack of scene controllers on the GL render thread, and owns the named cameras and worlds
 * those scenes draw with. A controller is found on the stack, reused from a soft-reference pool,
 * or built by reflection or by the scene inflater. Starting one pauses the current controller and
 * pushes it onto the stack; finishing pops back and passes the finisher's request code and data to
 * the controller below. Calls that arrive off the GL looper, or during a frame, are queued to
 * handler H. The expected order is constructor, onInitialize on the GL thread, onControlAndDraw
 * once per frame, then onDestroy, which resets the state so a later onInitialize sets everything
 * up again.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BGTAssetManager;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

public class BGLScenesSwitcher implements BGLScenesConductor {

	/**
	 * Message codes for H. arg1 holds the requested id, arg2 the request code, obj the scene class
	 * or class name, and the Bundle data the extras.
	 */
	private static final int LAUNCH_CONTROLLER_BY_CLASS = 0x10;
	private static final int LAUNCH_CONTROLLER_BY_NAME = 0x11;
	
	/**
	 * Built on the GL looper in onInitialize. Queued launches therefore run on the render thread
	 * between frames, never inside onControlAndDraw.
	 */
	final class H extends Handler {
		public H(Looper glLooper) {
			super(glLooper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Unpacks the fields in the same layout that both startControllerForResult overloads
			// use when they pack a message.
			int requestedId = msg.arg1;
			int requestCode = msg.arg2;
			Bundle data = msg.getData();
			switch (msg.what) {
			case LAUNCH_CONTROLLER_BY_CLASS: {
				@SuppressWarnings("unchecked")
				Class<? extends BGLScene> clazz = (Class<? extends BGLScene>) msg.obj;
				launchController(clazz, requestedId, requestCode, data);
				break;
			}
			case LAUNCH_CONTROLLER_BY_NAME: {
				String className = (String) msg.obj;
				launchController(className, requestedId, requestCode, data);
				break;
			}
			}
		}

	}

	/**
	 * The focused controller. launchControllerForResult removes it from mControllerStack, so it is
	 * not also stacked while it is current.
	 */
	protected BGLScene mController = null;

	/**
	 * At most one of mRootControlClazz and mRootXmlId is set, because each setRootController
	 * overload clears the other.
	 */
	private Class<? extends BGLScene> mRootControlClazz = null;
	
	private int mRootXmlId = 0;
	
	/**
	 * Paused controllers under the current one. Index 0 is the root (see isRootController), and
	 * the top is the one that regains focus on finish.
	 */
	private Stack<BGLScene> mControllerStack = new Stack<BGLScene>();

	/**
	 * Guards changes to mControllerStack and mController during launch and finish. The pool is
	 * guarded separately by synchronizing on mControllerPool.
	 */
	private Object mLock = new Object();
	
	/**
	 * Finished controllers kept for reuse. Soft references let the collector reclaim them when
	 * memory runs low.
	 */
	private ArrayList<SoftReference<BGLScene>> mControllerPool = new ArrayList<SoftReference<BGLScene>>();
	
	/**
	 * Keyed by camera name. Each initCamera overload returns the existing entry for a name and
	 * ignores its other arguments.
	 */
	HashMap<String, BGLCamera> mCameras = new HashMap<String, BGLCamera>();
	
	HashMap<String, BGLWorld> mWorlds = new HashMap<String, BGLWorld>();
	
	/**
	 * World to camera pairs used for per-frame control and rendering. The keys are held weakly.
	 */
	WeakHashMap<BGLWorld, BGLCamera> mRenderBinding = new WeakHashMap<BGLWorld, BGLCamera>();
	
	/**
	 * Keyed by world handle. SparseBooleanArray.get returns false for a handle that was never put,
	 * so such a world is not drawn.
	 */
	SparseBooleanArray mBindingVisibility = new SparseBooleanArray();
	
	/**
	 * Worlds that receive touch, each paired with its bound camera or an empty BGLCamera. Exposed
	 * unchanged through getDispatchMap.
	 */
	WeakHashMap<BGLWorld, BGLCamera> mDispatchPairs = new WeakHashMap<BGLWorld, BGLCamera>();
	
	/**
	 * Snapshot of mWorlds iterated each frame. checkWorlds rebuilds it only after initWorld or
	 * destroyWorld sets shouldCheckWorlds.
	 */
	BGLWorld[] mRenderWorlds = null;
	
	private Configuration mConfiguration = new Configuration();

	/**
	 * True while onControlAndDraw runs. Start requests made during a frame are then queued to H
	 * instead of replacing mController mid-frame.
	 */
	boolean inControl = false;
	
	private boolean shouldCheckWorlds = false;
	
	/**
	 * Static, so every switcher shares it. It is created lazily in getCombineManager and destroyed
	 * by any instance's onDestroy.
	 */
	private static ResCombineManager sResourceManager = null;
	
	private BGTAssetManager mAssets = null;
	
	private BGLObjectInflater mInflater = null;

	private BGLSceneInflater mSceneInflater = null;
	
	private H mH;
	private BGLWorld mDummyWorld;
	private ClassLoader mClassLoader;
	/**
	 * True after construction and after onDestroy. onInitialize does its setup only then, and
	 * setRootController starts a scene immediately only when it is false.
	 */
	private boolean mJustCreated;

	protected BGLScenesConductor mMainControl;

	/**
	 * mMainControl is assigned first because getResources reaches the context through it. The
	 * configuration is copied into mConfiguration rather than referenced.
	 */
	public BGLScenesSwitcher(BGLScenesConductor main) {
		mMainControl = main;
		mClassLoader = main.getContext().getClassLoader();
		mJustCreated = true;
		mConfiguration.updateFrom(getResources().getConfiguration());
	}

	/**
	 * Looks in the stack first, then the pool, and creates a controller only if both miss. With a
	 * null class, requestedId must be an app resource id. Example: 0x7f0a0001 >>> 24 = 0x7f is
	 * accepted, while ids whose top byte is 0x00 or 0x01 (the Android framework package) throw.
	 */
	private BGLScene loadSceneController(Class<? extends BGLScene> clazz, int requestedId) {
		BGLScene controller = getControllerFromStack(clazz, requestedId);
		if (controller == null) {
			controller = getControllerFromCache(clazz, requestedId);
			if (controller == null) {
				if (clazz == null) {
					int packageId = requestedId >>> 24;
					if (packageId < 2) {
						throw new IllegalArgumentException(
								"The key must be an application-specific resource id.");
					}
					BGLSceneInflater inflater = getSceneInflater();
					controller = inflater.inflateScene(requestedId);
				} else {
					controller = newControllerOfClass(clazz);
				}
				if (controller != null) {
					// Tags a newly built controller with requestedId so that later stack and pool
					// lookups by id can find it. A class launch with id 0 leaves the id at 0.
					controller.setId(requestedId);
				}
			}
		}
		return controller;
	}

	public BGLScene getFocusController() {
		return mController;
	}

	/**
	 * True for the bottom of the stack, or for the current controller when the stack is empty.
	 */
	public boolean isRootController(BGLScene controller) {
		boolean result;
		if (mControllerStack.isEmpty()) {
			result = (controller == mController);
		} else {
			result = (mControllerStack.get(0) == controller);
		}
		return result;
	}

	/**
	 * A null class matches by id alone. A class matches only the exact runtime class, not
	 * subclasses, and id 0 accepts any id. Stack iteration starts at index 0, so the lowest match
	 * wins.
	 */
	private BGLScene getControllerFromStack(Class<? extends BGLScene> clazz, int requestedId) {
		BGLScene controller = null;
		synchronized (mLock) {
			Iterator<BGLScene> iterator = mControllerStack.iterator();
			while (iterator.hasNext()) {
				controller = iterator.next();
				if (clazz == null) {
					if (controller.getId() == requestedId) {
						return controller;
					}
				} else {
					Class<? extends BGLScene> controlClazz = controller.getClass();
					if (controlClazz == clazz)
						if (requestedId == 0 || controller.getId() == requestedId) {
							return controller;
						}
				}
			}
			// Cleared because the variable still holds the last element iterated when nothing
			// matched.
			controller = null;
		}
		return controller;
	}

	/**
	 * Entries whose referent has been collected are skipped, not removed; a reused controller
	 * leaves the pool, so a pooled one is never also the current one or in the stack.
	 */
	private BGLScene getControllerFromCache(Class<? extends BGLScene> clazz, int requestedId) {
		synchronized (mControllerPool) {
			BGLScene result = null;
			for (SoftReference<BGLScene> ref : mControllerPool) {
				if(ref == null) continue;
				BGLScene controller = ref.get();
				if (controller == null) {
					continue;
				}
				if (clazz == null) {
					if (controller.getId() == requestedId) {
						// Removing during the for-each is followed at once by a return, so the
						// iteration never resumes on the modified list.
						mControllerPool.remove(ref);
						return controller;
					}
				} else {
					Class<? extends BGLScene> controlClazz = controller
							.getClass();
					if (controlClazz == clazz) {
						if (requestedId == 0
								|| controller.getId() == requestedId) {
							mControllerPool.remove(ref);
							return controller;
						}
					}
					continue;
				}
			}
			return result;
		}
	}

	/**
	 * Requires a public constructor that takes a BGLScenesConductor, and passes this switcher to
	 * it. Any reflective failure is printed and yields null, which launchController treats as
	 * nothing to launch.
	 */
	private BGLScene newControllerOfClass(Class<? extends BGLScene> clazz) {
		try {
			Constructor<? extends BGLScene> constructor = clazz
					.getConstructor(BGLScenesConductor.class);
			return constructor.newInstance(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void startController(int xmlId, Bundle extras) {
		// A null class makes xmlId be treated as a scene resource id by loadSceneController.
		startController((Class<? extends BGLScene>) null, xmlId, extras);
	}

	@Override
	public void startControllerForResult(int xmlId, int requestCode,
			Bundle extras) {
		startControllerForResult((Class<? extends BGLScene>) null, xmlId, requestCode, extras);

	}

	@Override
	public void startController(Class<? extends BGLScene> clazz, Integer requestedId,
			Bundle extras) {
		int xmlId = 0;
		if (requestedId != null) {
			xmlId = requestedId.intValue();
		}
		// Request code 0 means the controller below never gets onControllerResult, because the
		// finish paths deliver a result only when the code is > 0.
		startControllerForResult(clazz, xmlId, 0, extras);
	}

	@Override
	public void startController(String className, Integer requestedId, Bundle extras) {
		int xmlId = 0;
		if(requestedId != null) {
			xmlId = requestedId.intValue();
		}
		startControllerForResult(className, xmlId, 0, extras);
	}

	@Override
	public void startControllerForResult(Class<? extends BGLScene> clazz, int requestedId,
			int requestCode, Bundle extras) {
		// With no GL looper yet, the request is dropped silently.
		if (GLLooper.getLooper() == null)
			return;
		// Queued when called from another thread or during a frame; otherwise launched right away
		// on the GL thread.
		if (GLLooper.getLooper() != Looper.myLooper() || inControl) {
			Message msg = mH.obtainMessage();
			msg.what = LAUNCH_CONTROLLER_BY_CLASS;
			msg.arg1 = requestedId;
			msg.arg2 = requestCode;
			msg.obj = clazz;
			msg.setData(extras);
			mH.sendMessage(msg);
		} else {
			launchController(clazz, requestedId, requestCode, extras);
		}
	}

	@Override
	public void startControllerForResult(String className, int requestedId, int requestCode,
			Bundle extras) {
		if (GLLooper.getLooper() == null)
			return;
		if (GLLooper.getLooper() != Looper.myLooper() || inControl) {
			Message msg = mH.obtainMessage();
			msg.what = LAUNCH_CONTROLLER_BY_NAME;
			msg.arg1 = requestedId;
			msg.arg2 = requestCode;
			msg.obj = className;
			msg.setData(extras);
			mH.sendMessage(msg);
		} else {
			launchController(className, requestedId, requestCode, extras);
		}
	}

	/**
	 * Brings controller to the front: the old current controller is paused and stacked, extras and
	 * request code are set, any initialization and creation it still needs is done, then it
	 * becomes current and is resumed.
	 */
	private void launchControllerForResult(BGLScene controller,
			int requestCode, Bundle extras) {
		if (controller != null) {
			if (mControllerStack == null) {
				mControllerStack = new Stack<BGLScene>();
			}
			synchronized (mLock) {
				// A created current controller, focused or already paused, is paused and pushed;
				// removing it first keeps each controller in the stack at most once, on top.
				if (mController != null && mController.isSceneCreated()) {
					mController.performPause();
					if (mControllerStack.contains(mController)) {
						mControllerStack.remove(mController);
					}
					mControllerStack.push(mController);
				}
				if (mControllerStack.contains(controller))
					mControllerStack.remove(controller);
			}
			controller.setExtra(extras);
			controller.setResult(requestCode, null);
			// These run only for a controller that has not done them yet, so a controller reused
			// from the stack or pool skips them.
			if (!controller.isInitialized()) {
				controller.prepareInitialization();
			}
			if (!controller.isSceneCreated()) {
				controller.prepareCreate();
			}
			
			this.mController = controller;
			// Resume is skipped when the controller already has focus, which avoids a second
			// resume.
			if (!controller.hasFocus())
				controller.performResume();
		}
	}

	@Override
	public boolean finishToPreviousController() {
		boolean result = true;
		if (mController != null) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					if (mController != null) {
						int resultCode = 0;
						Bundle data = null;
						synchronized (mLock) {
							resultCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.performDestroy(false, null);
							// The finished controller goes to the pool instead of being finalized,
							// so a later launch of the same class or id can reuse it.
							recycle(mController);
							if (!mControllerStack.isEmpty()) {
								mController = mControllerStack.pop();
							} else
								mController = null;
						}
						if (mController != null) {
							if (!mController.isInitialized()) {
								mController.prepareInitialization();
							}
							if (!mController.isSceneCreated()) {
								mController.prepareCreate();
							}

							if (resultCode > 0) {
								mController.onControllerResult(resultCode, data);
							}
							if (!mController.hasFocus())
								mController.performResume();
						}
					}
				}
			});

		} else {
			result = false;
		}
		return result;
	}

	private void recycle(BGLScene controller) {
		synchronized (mControllerPool) {
			mControllerPool.add(new SoftReference<BGLScene>(controller));
		}
	}

	@Override
	public boolean finishToControllerFromStack(Class<? extends BGLScene> clazz) {
		boolean result = false;
		if (mController != null) {
			if (clazz == null)
				return result;
			Iterator<BGLScene> iterator = mControllerStack.iterator();
			while (iterator.hasNext()) {
				BGLScene controller = iterator.next();
				if (controller.getClass() == clazz) {
					finishBackToController(controller);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike finishBackToController, nothing here is pooled: each controller is finalized. Walking
	 * from the top down, each created controller receives the previous one's request code and
	 * data. Example: a top controller launched with code 3 makes the next one get
	 * onControllerResult(3, data).
	 */
	private void finishAllControllers() {
		Log.e("debug", "finish all controllers");
		synchronized (mLock) {
			int requestCode = 0;
			Bundle data = null;
			if (mController != null && mController.isSceneCreated()) {
				requestCode = mController.getRequestCode();
				data = mController.getResultData();
				mController.performDestroy(true, null);
				mController.performFinalization();
			}
			// The assignment inside the condition makes each popped controller current while it is
			// processed. mController is nulled after the loop.
			while (!mControllerStack.isEmpty() && (mController = mControllerStack.pop()) != null) {
				if (mController.isSceneCreated()) {
					if (requestCode > 0)
						mController.onControllerResult(requestCode, data);
					mController.onFinishThroughToController(null);

					requestCode = mController.getRequestCode();
					data = mController.getResultData();
					mController.prepareDestroy();

					mController.performFinalization();
				}

			}
			mController = null;
		}
	}

	/**
	 * Destroys and pools the current controller and every stacked controller above target. Each
	 * destroyed controller's request code and data pass to the next one down. The target then
	 * becomes current.
	 */
	private void finishBackToController(final BGLScene controller) {
		mH.post(new Runnable() {

			@Override
			public void run() {
				int requestCode = 0;
				Bundle data = null;
				synchronized (mLock) {
					if (mController != null && mController.isSceneCreated()) {
						requestCode = mController.getRequestCode();
						data = mController.getResultData();
						mController.performDestroy(true, controller.getClass());
						recycle(mController);
					}
					while (!mControllerStack.isEmpty()) {
						mController = mControllerStack.pop();
						// Stops before processing the target so it is not destroyed. It gets the
						// last carried result below instead.
						if(mController == controller) break;
						if (mController.isSceneCreated()) {
							if (requestCode > 0)
								mController.onControllerResult(requestCode,
										data);
							mController.onFinishThroughToController(controller
									.getClass());

							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.prepareDestroy();
							recycle(mController);
						}
					}
				}
				// Runs only when target was reached. If target was no longer stacked, the loop
				// empties the stack and no controller is resumed.
				if (mController == controller) {
					if (!mController.isInitialized()) {
						mController.prepareInitialization();
					}
					if (!mController.isSceneCreated()) {
						mController.prepareCreate();
					}

					if (requestCode > 0)
						mController.onControllerResult(requestCode, data);
					if (!mController.hasFocus())
						mController.performResume();
				}
			}
		});
	}

	/**
	 * Used only for pooled controllers during onDestroy: destroy, then finalize.
	 */
	private void releaseController(BGLScene controller) {
		controller.performDestroy(false, null);

		controller.performFinalization();
	}

	/**
	 * Per frame: cameras of visible bound worlds are controlled, then the controller's logic and
	 * background image, then those worlds are rendered with their cameras, and last the
	 * controller's 3D and image layers.
	 */
	public void onControlAndDraw() {
		inControl = true;
		this.checkWorlds();
		if(mRenderWorlds != null) {
			int N = mRenderWorlds.length;
			for (int i = 0; i < N; i++) {
				BGLWorld world = mRenderWorlds[i];
				// Only worlds that have a binding marked visible are controlled or drawn; a world
				// marked visible before it is bound waits for its binding.
				if (mBindingVisibility.get(world.getHandle()) && mRenderBinding.containsKey(world)) {
					// A camera bound to several visible worlds has control() called once per world
					// each frame.
					mRenderBinding.get(world).control();
				}
			}
		}
		if(mController != null) {
			mController.control();
			mController.renderBackgroundImage();
		}
		if(mRenderWorlds != null) {
			int N = mRenderWorlds.length;
			for (int i = 0; i < N; i++) {
				BGLWorld world = mRenderWorlds[i];
				if (mBindingVisibility.get(world.getHandle()) && mRenderBinding.containsKey(world)) {
					BGLCamera camera = mRenderBinding.get(world);
					world.render(camera);
				}
			}
		}
		if(mController != null) {
			mController.render3D();
			mController.renderImage();
		}
		inControl = false;
	}

	public void runOnMainThread(Runnable r) {
		mMainControl.runOnMainThread(r);
	}
	
	public void runOnRenderThread(Runnable r) {
		mMainControl.runOnRenderThread(r);
	}

	/**
	 * Releases the current controller first, then the stacked ones from bottom to top.
	 */
	public void onReleaseResources() {

		if (mController != null) {
			mController.releaseResources();
		}

		for (BGLScene ctrl : mControllerStack) {
			ctrl.releaseResources();
		}
	}

	public void onRestoreResources() {
		// Restores in the other order: the stacked controllers first, the current one last.
		for (BGLScene ctrl : mControllerStack) {
			ctrl.restoreResources();
		}
		if (mController != null) {
			mController.restoreResources();
		}
	}

	/**
	 * Only the current controller is resumed; stacked ones stay paused.
	 */
	public void onResume() {
		if (mController != null) {
			mController.performResume();
		}
	}
	
	/**
	 * Every controller, current and stacked, is told of the change, so each stacked one is up to
	 * date when it regains focus.
	 */
	public void onConfigurationChanged(Configuration configs) {
		mConfiguration.updateFrom(configs);
		if(mController != null) {
			mController.dispatchConfigurationChanged(configs);
		}
		for(BGLScene ctrl : mControllerStack) {
			ctrl.dispatchConfigurationChanged(configs);
		}
	}

	public void onPause() {
		if (mController != null) {
			mController.performPause();
		}
	}

	/**
	 * Order matters: queued launches are dropped first so that none recreates a controller after
	 * finishAllControllers. Runnables posted by the finish methods are not removed by
	 * removeMessages with these codes.
	 */
	public void onDestroy() {
		if (mH != null) {
			mH.removeMessages(LAUNCH_CONTROLLER_BY_CLASS);
			mH.removeMessages(LAUNCH_CONTROLLER_BY_NAME);
		}

		finishAllControllers();

		if (mControllerPool != null) {
			synchronized (mControllerPool) {
				for (SoftReference<BGLScene> ref : mControllerPool) {
					BGLScene controller = ref.get();
					if (controller == null) continue;
					// Pooled controllers were only destroyed when they were pooled, so
					// finalization happens here.
					releaseController(controller);
					ref.clear();
				}
				mControllerPool.clear();
			}
		}
		
		// This also deletes the dummy world, since initWorld stored it in mWorlds; onInitialize
		// creates it again.
		for(BGLWorld world : mWorlds.values()) {
			world.delete();
		}
		mWorlds.clear();
		
		for(BGLCamera camera : mCameras.values()) {
			camera.delete();
		}
		mCameras.clear();
		
		mRenderBinding.clear();
		
		mDispatchPairs.clear();
		
		mBindingVisibility.clear();
		
		mRenderWorlds = null;
		
		if(mSceneInflater != null) {
			mSceneInflater = null;
		}
		if(mInflater != null) {
			mInflater = null;
		}
		// Destroying the static manager affects every instance sharing it. The next
		// getCombineManager call builds a new one.
		if(sResourceManager != null) {
			sResourceManager.destroy();
			sResourceManager = null;
		}
		
		System.gc();
		
		mJustCreated = true;
	}
	
	/**
	 * Creates the invisible dummy world that initCamera uses for loading, and the handler on the
	 * GL looper, then starts the root. Integer.MAX_VALUE is the id given to a root launched by
	 * class.
	 */
	public void onInitialize() {
		if(mJustCreated) {
			mDummyWorld = initWorld("_dummyWorld", false);
			mH = new H(GLLooper.getLooper());
			mJustCreated = false;
			if( mRootControlClazz != null ) {
				startController(mRootControlClazz, Integer.MAX_VALUE, null);
			}
			else if(mRootXmlId != 0) {
				startController(mRootXmlId, null);
			}
		}
	}
	
	public void dispatchTouchEvent(MotionEvent event) {
		// Touches go only to the current controller, and only while it has focus.
		if(mController != null && mController.hasFocus()) {
			mController.dispatchTouchEvent(event);
		}
	}

	/**
	 * Before onInitialize, this only records the root for onInitialize to start. After it, the
	 * root is started at once.
	 */
	public synchronized void setRootController(Class<? extends BGLScene> clazz) {
		mRootControlClazz = clazz;
		mRootXmlId = 0;
		if( !mJustCreated )
			startController(clazz, Integer.MAX_VALUE, null);
	}
	
	public synchronized void setRootController(int xmlId) {
		mRootXmlId = xmlId;
		mRootControlClazz = null;
		if( !mJustCreated )
			startController(xmlId, null);
	}

	@Override
	public BGLWindow getWindow() {
		return mMainControl.getWindow();
	}
	
	@Override
	public boolean doOnMainThread(Object target, String methodName, Object... params) {
		return mMainControl.doOnMainThread(target, methodName, params);
	}

	@Override
	public Context getContext() {
		return mMainControl.getContext();
	}

	void launchController(Class<? extends BGLScene> clazz, int requestedId, int requestCode,
			Bundle data) {
		// A null result (failed reflection or inflation) ends the launch quietly, with no pause or
		// stack change.
		BGLScene controller = loadSceneController(clazz, requestedId);
		if( controller != null )
		launchControllerForResult(controller, requestCode, data);
	}

	/**
	 * The name is resolved through the app context's class loader. If it is not found, the failure
	 * is printed and nothing is launched.
	 */
	void launchController(String name, int requestedId, int requestCode, Bundle data) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends BGLScene> clazz = (Class<? extends BGLScene>) mClassLoader.loadClass(name);
			launchController(clazz, requestedId, requestCode, data);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	class MethodPackage {
		Method method;
		Object[] params;
		Object target;
	}

	@Override
	public int getWindowWidth() {
		return mMainControl.getWindowWidth();
	}

	@Override
	public int getWindowHeight() {
		return mMainControl.getWindowHeight();
	}
	
	/**
	 * Returns the existing camera for cameraName without loading anything. Otherwise, if b3dName
	 * is not yet loaded, the resource file is selected: a name ending in .zip (any case) is
	 * prepared as an asset file, and when that gives no path, or the name is not a zip, the
	 * combine manager selects b3zFile.
	 */
	@Override
	public BGLCamera initCamera(String b3zFile, String b3dName, String cameraName, int width, int height) {
		BGLCamera camera = mCameras.get(cameraName);
		if( camera != null ) {
			return camera;
		}
		else {
			if(!BGLObject.hasObjectLoaded(b3dName)) {
				String assetPath = null;
				if(b3zFile.toLowerCase().endsWith(".zip")) {
					assetPath = getBGTAssets().prepareAssetFile(b3zFile);
				}
				if(assetPath != null) {
					MiniBgl.bglSelectResourceFile(assetPath);
				}
				else {
					this.getCombineManager().selectBglResourceFile(b3zFile);
				}
				// loading the object once makes its camera available
				BGLObject cameraObj = new BGLObject(mDummyWorld, b3dName, true);
				cameraObj.delete();
			}
			// The camera is created by name only after its object has been loaded.
			camera = new BGLCamera(cameraName, width, height);
			mCameras.put(cameraName, camera);
			return camera;
		}
	}

	@Override
	public BGLCamera initCamera(String cameraName, BglCamera bglCamera, int width, int height) {
		BGLCamera camera = mCameras.get(cameraName);
		if( camera != null ) {
			return camera;
		}
		else {
			// Unlike the file overload, this takes camera data directly and loads nothing.
			camera = new BGLCamera(cameraName, bglCamera, width, height);
			mCameras.put(cameraName, camera);
			return camera;
		}
	}

	@Override
	public BGLCamera initCamera(String cameraName, BGLCameraInfo info, int width, int height) {
		BGLCamera camera = mCameras.get(cameraName);
		if( camera != null ) {
			return camera;
		}
		else {
			camera = new BGLCamera(cameraName, info, width, height);
			mCameras.put(cameraName, camera);
			return camera;
		}
	}

	@Override
	public BGLCamera getCamera(String targetCamera) {
		return mCameras.get(targetCamera);
	}

	@Override
	public void destroyCamera(String targetCamera) {
		// Every world still bound to the removed camera loses its binding, then the camera is
		// deleted. The entry set is copied because removeWorldCameraBinding changes
		// mRenderBinding during the loop.
		BGLCamera camera = mCameras.remove(targetCamera);
		ArrayList<Entry<BGLWorld, BGLCamera>> list = new ArrayList<Entry<BGLWorld, BGLCamera>>(mRenderBinding.entrySet());
		for( Entry<BGLWorld, BGLCamera> entry : list ) {
			if(camera.equals(entry.getValue())) {
				removeWorldCameraBinding(entry.getKey().getName());
			}
		}
		camera.delete();
	}

	@Override
	public BGLWorld initWorld(String targetWorld, boolean visible) {
		BGLWorld world = mWorlds.get(targetWorld);
		if( world != null ) {
			return world;
		}
		else {
			world = new BGLWorld(targetWorld, visible);
			mWorlds.put(targetWorld, world);
			// The new world first appears in mRenderWorlds on the next onControlAndDraw.
			shouldCheckWorlds = true;
			return world;
		}
	}

	@Override
	public BGLWorld getWorld(String targetWorld) {
		return mWorlds.get(targetWorld);
	}
	
	@Override
	public void destroyWorld(String targetWorld) {
		BGLWorld world = mWorlds.get(targetWorld);
		// Deletion is refused with a BGLError while the world's touch count is nonzero.
		int touchCount = BGLLayer.sTouchWorldCount.get(world.getHandle());
		if( touchCount != 0 )
			throw new BGLError("the world that is to delete seems to have loaded objects handling touch event");
		// The world's visibility flag and dispatch pair are removed before the native world is
		// deleted.
		mBindingVisibility.delete(world.getHandle());
		mDispatchPairs.remove(world);
		world.delete();
		mWorlds.remove(targetWorld);
		shouldCheckWorlds = true;
	}

	/**
	 * The snapshot follows HashMap iteration order, so the draw order among worlds is not the
	 * order of creation.
	 */
	private void checkWorlds() {
		if (shouldCheckWorlds) {
			mRenderWorlds = new BGLWorld[mWorlds.size()];
			mWorlds.values().toArray(mRenderWorlds);
			shouldCheckWorlds = false;
		}
	}
	
	@Override
	public void setWorldCameraBinding(String targetWorld, String targetCamera) {
		BGLWorld world = mWorlds.get(targetWorld);
		BGLCamera camera = mCameras.get(targetCamera);
		if(world == null || camera == null) {
			throw new IllegalArgumentException("specified world or camera does not exist!!");
		}
		// The two-argument form always marks the world visible. A world already dispatching touch
		// is switched to the new camera, but binding alone does not enable dispatch.
		mRenderBinding.put(world, camera);
		mBindingVisibility.put(world.getHandle(), true);
		if( mDispatchPairs.containsKey(world) ) {
			mDispatchPairs.put(world, camera);
		}
	}
	
	@Override
	public void setWorldCameraBinding(String targetWorld, String targetCamera, boolean render) {
		BGLWorld world = mWorlds.get(targetWorld);
		BGLCamera camera = mCameras.get(targetCamera);
		if(world == null || camera == null) {
			throw new IllegalArgumentException("specified world or camera does not exist!!");
		}
		mRenderBinding.put(world, camera);
		// Same as the two-argument form, except that render sets the visibility flag.
		mBindingVisibility.put(world.getHandle(), render);
		if( mDispatchPairs.containsKey(world) ) {
			mDispatchPairs.put(world, camera);
		}
	}

	@Override
	public void removeWorldCameraBinding(String targetWorld) {
		BGLWorld world = mWorlds.get(targetWorld);
		// The world stops rendering. If it dispatches touch it stays in mDispatchPairs, paired
		// with an empty BGLCamera.
		mRenderBinding.remove(world);
		mBindingVisibility.delete(world.getHandle());
		if (mDispatchPairs.containsKey(world))
			mDispatchPairs.put(world, new BGLCamera());
	}

	@Override
	public void setWorldRendering(String targetWorld, boolean render) {
		BGLWorld world = mWorlds.get(targetWorld);
		// Only the flag changes. A world with no binding is still not drawn.
		mBindingVisibility.put(world.getHandle(), render);
	}

	@Override
	public void setTouchDispatchWorld(String targetWorld, boolean dispatch) {
		BGLWorld world = mWorlds.get(targetWorld);
		// Dispatch uses the world's bound camera when one exists, or else an empty BGLCamera.
		if(dispatch) {
			BGLCamera camera = mRenderBinding.get(world);
			if(camera == null) {
				camera = new BGLCamera();
			}
			mDispatchPairs.put(world, camera);
		}
		else {
			mDispatchPairs.remove(world);
		}
	}
	
	@Override
	public Map<BGLWorld, BGLCamera> getDispatchMap() {
		// Returns the live map, so callers see later binding and dispatch changes.
		return mDispatchPairs;
	}

	@Override
	public Resources getResources() {
		return getContext().getResources();
	}
	
	@Override
	public Configuration getConfiguration() {
		return mConfiguration;
	}
	
	/**
	 * Looks up the app's R class and its nested class named xml, then reads the static int
	 * resource_split as the manager's id. Without an xml class, the field is read on R itself. On
	 * any failure the manager stays null, and the next call tries again.
	 */
	@Override
	public ResCombineManager getCombineManager() {
		if(sResourceManager == null) {
			Context context = getContext();
			try {
				Class<?> rClazz = mClassLoader.loadClass(context.getPackageName()+".R");
				Class<?>[] cls = rClazz.getClasses();
				int N = cls.length;
				for(int i = 0; i < N; i++) {
					Class<?> ccls = cls[i];
					if(ccls.getSimpleName().equals("xml")) {
						rClazz = ccls;
						break;
					}
				}
				Field splitField = rClazz.getField("resource_split");
				int id = splitField.getInt(null);
				sResourceManager = ResCombineManager.initManager(context, id);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
			}
		}
		return sResourceManager;
	}
	

	@Override
	public BGTAssetManager getBGTAssets() {
		// Created on first use and kept, unlike the inflaters, which onDestroy drops.
		if(mAssets == null) {
			mAssets = new BGTAssetManager(getContext());
		}
		return mAssets;
	}

	@Override
	public BGLObjectInflater getObjectInflater() {
		if(mInflater == null) {
			// Built with the combine manager as it is at first use. A null manager at that point
			// is kept for this inflater's lifetime.
			mInflater = new BGLObjectInflater(getCombineManager(), getResources());
		}
		return mInflater;
	}
	
	@Override
	public BGLSceneInflater getSceneInflater() {
		// Passes this switcher, so inflated scenes are tied to this conductor.
		if(mSceneInflater == null) {
			mSceneInflater = new BGLSceneInflater(this);
		}
		return mSceneInflater;
	}

	@Override
	public GL10 getGL() {
		return mMainControl.getGL();
	}

}
