/*
 * Hosts a scene stack on a GL surface view inside an activity layout and acts as the conductor
 * that scenes call into. The GL surface callbacks set up the native renderer and a full-screen
 * window once a real size is known. Later size changes rebuild the window, and scene resources are
 * released and restored when the surface is lost and recreated. Each frame clears the buffer, lets
 * the scene switcher control and draw, and then swaps. Scene, camera and world calls are all
 * forwarded to one switcher. Work meant for the UI goes through a main-looper handler, and work
 * meant for GL is queued on the surface view.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;
import com.sylerex.opengl.renderer.Renderer;
import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BGTAssetManager;
import com.sylerex.util.FPSController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * @hide
 *
 */
public class BGLScenesRender implements Renderer, BGLAppScenesConductor,
		FPSController.TickListener {

	/**
	 * Message codes handled by mUICallback; the handler is built on the main looper, so both kinds
	 * of message run on the main thread whichever thread sends them.
	 */
	private static final int DO_METHOD_ON_UI_THREAD = 0x20;

	private static final int SET_VIEW_VISIBILITY = 0x21;
	
	/**
	 * GL handle of the surface that first set up the scenes, kept for getGL.
	 */
	private GL10 mGL;
	
	/**
	 * Surface size, zero until onSurfaceChanged; surface setup is skipped while either value is
	 * zero or negative.
	 */
	private int mWidth = 0;

	private int mHeight = 0;

	private Activity mActivity;

	/**
	 * True until the first setup, and it decides whether a surface callback initializes or
	 * restores; the wallpaper engine also reads it to skip pause and destroy work before setup.
	 */
	protected boolean mJustCreated;

	private boolean isTouchEnabled = true;

	private ViewGroup mMainLayout;

	private MiniBGLSurfaceView mGLView;

	/**
	 * Full-screen window, rebuilt on each size change after the first.
	 */
	private BGLWindow mWindow = null;

	private BGLAppScenesSwitcher mControllerSwitcher;

	private Handler mUIHandler = null;

	private FPSController.TickListener mTickListener = null;

	// UI Updating Handler, run on main thread.
	Handler.Callback mUICallback = new Handler.Callback() {

		// Returns true for every code, so the handler treats all messages, even unknown ones, as
		// handled.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DO_METHOD_ON_UI_THREAD:
				performMethodOnUiThread(msg);
				break;
			case SET_VIEW_VISIBILITY:
				// The visibility arrives in arg1 and the view in obj, as packed by
				// setViewVisibility; a null view is ignored.
				View v = (View) msg.obj;
				if (v != null) {
					v.setVisibility(msg.arg1);
				}
				break;

			default:
				break;
			}

			return true;
		}
		
	    // Invokes the packaged method with the packaged arguments; reflection failures, including
	    // an exception thrown by the method itself, are printed and dropped, so the caller of
	    // doOnMainThread never sees them.
	    private void performMethodOnUiThread(Message msg) {
	    	MethodPackage p = (MethodPackage) msg.obj;
			try {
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

	/**
	 * The view with the given id must be a MiniBGLSurfaceView inside layout, or the cast throws;
	 * the switcher receives this object as its conductor.
	 */
	public BGLScenesRender(Activity activity, ViewGroup layout, int id) {
		mActivity = activity;
		mJustCreated = true;
		mMainLayout = layout;
		mGLView = (MiniBGLSurfaceView) mMainLayout.findViewById(id);
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);
		mControllerSwitcher = new BGLAppScenesSwitcher(this);
	}

	public Activity getActivity() {
		return mActivity;
	}

	public ViewGroup getMainLayout() {
		return mMainLayout;
	}

	public BGLWindow getWindow() {
		return mWindow;
	}

	public void setTouchEnable(boolean isTouchEnable) {
		this.isTouchEnabled = isTouchEnable;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}

	public void onResume() {
		if(mControllerSwitcher!=null){
			mControllerSwitcher.onResume();
		}
	}

	public void onPause() {
		if(mControllerSwitcher!=null){
			mControllerSwitcher.onPause();
		}
	}

	public void onDestroy() {
		if (mControllerSwitcher != null) {
			mControllerSwitcher.onDestroy();
		}
		// Cleared after the switcher is destroyed, so getContext then returns null and
		// getResources can no longer be used.
		mActivity = null;
	}
	
	/**
	 * Releases the resources held by the scenes.
	 * 
	 * Call restoreResources when you want to restore
	 */
	public void releaseResources(){
		if(mControllerSwitcher!=null){
			mControllerSwitcher.onReleaseResources();
		}
	}
	
	/**
	 * Do restore operation for releaseResources
	 */
	public void restoreResources(){
		if(mControllerSwitcher!=null){
			mControllerSwitcher.onRestoreResources();
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// No size is known yet, so nothing is done here and the first setup happens in
		// onSurfaceChanged instead.
		if(mWidth<=0||mHeight<=0){
			return;
		}
		
		// Any surface after the first means the old one was lost, so resources released in
		// onSurfaceLost are restored rather than the scenes being initialized again.
		if (mJustCreated) {
			mJustCreated = false;
			mGL = gl;

			MiniBgl.bglHint(4, 1);
			MiniBgl.bglOrientationChange(mWidth, mHeight);

			// All Screen Control
			mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
			mWindow.setActive();
			
			// Scenes are initialized only after the window exists and is active.
			mControllerSwitcher.onInitialize();

		} else {
			restoreResources();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		mWidth = width;
		mHeight = height;
		
		if(mWidth<=0 || mHeight<=0){
			return;
		}

		// This is the same first-time setup as in onSurfaceCreated; whichever callback first sees
		// a positive size runs it, and clearing mJustCreated keeps the other from repeating it.
		if (mJustCreated) {
			mJustCreated = false;
			mGL = gl;
			
			MiniBgl.bglHint(4, 1);
			MiniBgl.bglOrientationChange(mWidth, mHeight);

			// All Screen Control
			mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
			mWindow.setActive();
			
			mControllerSwitcher.onInitialize();

		} else {
			MiniBgl.bglOrientationChange(width, height);
			// The new window is created and made active before the old one is deleted. For
			// example, a rotation from 1080x1920 to 1920x1080 builds and activates a 1920x1080
			// window, then deletes the 1080x1920 one.
			BGLWindow old = mWindow;
			mWindow = new BGLWindow(0, 0, mWidth, mHeight, 0);
			mWindow.setActive();
			if (old != null) {
				old.delete();
			}
			
		}
	}
	
	public void onConfigurationChanged(Configuration configs){
		if(mControllerSwitcher!=null){
			mControllerSwitcher.onConfigurationChanged(configs);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Clears to black with alpha 255 before the scenes draw; the swap comes last, so a frame
		// is shown only after all drawing is done.
		MiniBgl.bglClearRenderBuffer(0, 0, 0, 255);

		if (mControllerSwitcher != null) {
			mControllerSwitcher.onControlAndDraw();
		}

		MiniBgl.bglSwapRenderBuffer();
	}
	
	/**
	 * Carries the method, receiver and arguments from doOnMainThread to the UI handler.
	 */
	class MethodPackage{
		Method method;
		Object target;
		Object[] params;
	}
	
	public void setRootController(Class<? extends BGLScene> controller) {
		mControllerSwitcher.setRootController(controller);
	}
	
	public void setRootController(int xmlId) {
		mControllerSwitcher.setRootController(xmlId);
	}
	
	@Override
	public void startController(int xmlId, Bundle args) {
		// The null is cast to Class to select the switcher's class-based overload, which leaves
		// the xml id to name the scene.
		mControllerSwitcher.startController((Class)null, xmlId, args);
	}

	@Override
	public void startControllerForResult(int xmlId, int requestCode, Bundle args) {
		mControllerSwitcher.startControllerForResult((Class)null, xmlId, requestCode, args);
	}

	@Override
	public void startController(Class<? extends BGLScene> controller, Integer id, Bundle args) {
		mControllerSwitcher.startController(controller, id, args);
	}
	
	public void startController(String strClass,Integer id,Bundle args){
		mControllerSwitcher.startController(strClass,id,args);
	}

	@Override
	public void startControllerForResult(Class<? extends BGLScene> controller, int id, int requestCode, Bundle args) {
		mControllerSwitcher.startControllerForResult(controller, id, requestCode, args);
	}
	
	public void startControllerForResult(String fullClassName,int id,int requestCode,Bundle args){
		mControllerSwitcher.startControllerForResult(fullClassName,id,requestCode,args);
	}

	@Override
	public boolean finishToPreviousController() {
		return mControllerSwitcher.finishToPreviousController();
	}
	
	@Override
	public boolean finishToControllerFromStack(Class<? extends BGLScene> controller) {
		return mControllerSwitcher.finishToControllerFromStack(controller);
	}

	@Override
	public BGLScene getFocusController() {
		return mControllerSwitcher.getFocusController();
	}
	
	@Override
	public boolean isRootController(BGLScene controller) {
		return mControllerSwitcher.isRootController(controller);
	}

	@Override
	public void runOnMainThread(Runnable r) {
		// The runnable is posted to the main looper; the handler is set in the constructor.
		if (mUIHandler != null) {
			mUIHandler.post(r);
		}
	}

	@Override
	public boolean doOnMainThread(Object target, String methodName,
			Object... params) {
		// Looks up a public method whose declared parameter types equal the arguments' runtime
		// classes exactly. Every argument must therefore be non-null, and a method declared with
		// int or with a supertype will not match an Integer or subclass argument. Returns true
		// once the call is queued and false if the lookup fails; the call itself runs later on the
		// main thread.
		Class<?> c = target.getClass();
		Class<?>[] paramTypes = null;
		if(params!=null){
			paramTypes = new Class<?>[params.length];
			for(int i=0;i<params.length;i++){
				paramTypes[i] = params[i].getClass();
			}
		}
		try {
			MethodPackage p = new MethodPackage();
			p.method = c.getMethod(methodName, paramTypes);
			p.target = target;
			p.params = params;
			mUIHandler.sendMessage(mUIHandler.obtainMessage(
					DO_METHOD_ON_UI_THREAD, p));
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setViewVisibility(View v, int visibility) {
		// The visibility goes in arg1 and the view in obj; the change takes effect later on the
		// main thread.
		mUIHandler.sendMessage(mUIHandler.obtainMessage(SET_VIEW_VISIBILITY,
				visibility, 0, v));
	}

	@Override
	public void runOnRenderThread(Runnable r) {
		if (r != null) {
			// Runs r on the GL thread through the surface view's event queue; a null runnable is
			// ignored.
			mGLView.queueEvent(r);
		}
	}

	@Override
	public Context getContext() {
		return mActivity;
	}

	@Override
	public int getWindowWidth() {
		return getWidth();
	}

	@Override
	public int getWindowHeight() {
		return getHeight();
	}

	@Override
	public BGLCamera initCamera(String b3zFile, String b3dName,
			String cameraName, int width, int height) {
		return mControllerSwitcher.initCamera(b3zFile, b3dName, cameraName,
				width, height);
	}

	@Override
	public BGLCamera initCamera(String cameraName, BglCamera bglCamera, int width,
			int height) {
		return mControllerSwitcher.initCamera(cameraName, bglCamera, width, height);
	}

	@Override
	public BGLCamera initCamera(String cameraName, BGLCameraInfo info, int width,
			int height) {
		return mControllerSwitcher.initCamera(cameraName, info, width, height);
	}

	@Override
	public BGLCamera getCamera(String cameraName) {
		return mControllerSwitcher.getCamera(cameraName);
	}

	@Override
	public BGLWorld initWorld(String worldName, boolean visible) {
		return mControllerSwitcher.initWorld(worldName, visible);
	}

	@Override
	public BGLWorld getWorld(String worldName) {
		return mControllerSwitcher.getWorld(worldName);
	}

	@Override
	public void setWorldCameraBinding(String worldName, String cameraName) {
		mControllerSwitcher.setWorldCameraBinding(worldName, cameraName);
	}
	
	@Override
	public void setWorldCameraBinding(String worldName, String cameraName, boolean render){
		mControllerSwitcher.setWorldCameraBinding(worldName, cameraName, render);
	}

	@Override
	public void removeWorldCameraBinding(String worldName) {
		mControllerSwitcher.removeWorldCameraBinding(worldName);
	}

	@Override
	public void setWorldRendering(String worldName, boolean enable) {
		mControllerSwitcher.setWorldRendering(worldName, enable);
	}

	@Override
	public void setTouchDispatchWorld(String worldName, boolean dispatch) {
		mControllerSwitcher.setTouchDispatchWorld(worldName, dispatch);
	}

	@Override
	public Map<BGLWorld, BGLCamera> getDispatchMap() {
		return mControllerSwitcher.getDispatchMap();
	}

	@Override
	public void onTick(int fps) {
		// Ticks are dropped while no tick listener has been set.
		if (mTickListener != null) {
			mTickListener.onTick(fps);
		}
	}

	@Override
	public void destroyCamera(String cameraName) {
		mControllerSwitcher.destroyCamera(cameraName);
	}

	@Override
	public void destroyWorld(String worldName) {
		mControllerSwitcher.destroyWorld(worldName);
	}

	@Override
	public Resources getResources() {
		// Needs the activity, so it cannot be used after onDestroy.
		return mActivity.getResources();
	}
	
	/**
	 * send event to delegate BGLScenesSwitch
	 * 
	 * @hide
	 *
	 */
	public class HardKeyEvent implements Runnable {

		/**
		 * Meant to run on the render thread; the key event reaches only a focused scene, and the
		 * reference is dropped after dispatch.
		 */
		private KeyEvent mEvent;

		public HardKeyEvent(KeyEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {

			if (mControllerSwitcher != null) {
				mControllerSwitcher.dispatchKeyEvent(mEvent);
				mEvent = null;
			}

		}

	}
	
	/**
	 * send event to delegate BGLScenesSwitch
	 * 
	 * @hide
	 *
	 */
	public class TouchEvent implements Runnable {
		/**
		 * This runnable owns its event and recycles it after dispatch, so callers must hand over a
		 * copy, as the wallpaper engine does with MotionEvent.obtain.
		 */
		private MotionEvent mEvent;

		public TouchEvent(MotionEvent event) {
			mEvent = event;
		}
		
		@Override
		public void run() {
			if(mControllerSwitcher!=null){
				mControllerSwitcher.dispatchTouchEvent(mEvent);
				mEvent.recycle();
				mEvent = null;
			}
		}
		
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

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	class BGLAppScenesSwitcher extends BGLScenesSwitcher implements BGLAppScenesConductor{
		
		/**
		 * The conductor this switcher was built for; requests for the activity, the layout and
		 * view visibility are passed back to it.
		 */
		private BGLAppScenesConductor mControl;

		public BGLAppScenesSwitcher(BGLAppScenesConductor main) {
			super(main);
			mControl = main;
		}

		@Override
		public Activity getActivity() {
			return mControl.getActivity();
		}

		@Override
		public void setViewVisibility(View v, int visibility) {
			mControl.setViewVisibility(v, visibility);
		}

		@Override
		public ViewGroup getMainLayout() {
			return mControl.getMainLayout();
		}
		
		/**
		 * The event is delivered only when a current scene exists and has focus; otherwise the key
		 * event is dropped.
		 */
		public void dispatchKeyEvent(KeyEvent event) {
			
			// only focused Controller, need to handle hard key event.
			if (mController != null && mController.hasFocus()) {
					mController.dispatchKeyEvent(event);
			}
			
		}
		
	}

	@Override
	public void onSurfaceLost() {
		// Resources are released only if the scenes were already set up; the next onSurfaceCreated
		// restores them.
		if(!mJustCreated){
			releaseResources();
		}
	}
	
	public GL10 getGL(){
		return mGL;
	}
}
