package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.util.BGTAssetManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * The conductor is passed to every scene and to the inflater, and gives them access to the window,
 * resources, threads and scene stack.
 */
public interface BGLScenesConductor extends BGLScenesManager{
	/**
	 * Get the size of window (surfaceView)
	 */
	public int getWindowWidth();

	/**
	 * The height of the surface view in pixels, used with the width when cameras are set up.
	 */
	public int getWindowHeight();

	/**
	 * Get the BGLWindow
	 */
	public BGLWindow getWindow();

	/**
	 * Get inflater used to create BGLLayer and BGLScene
	 */
	public BGLSceneInflater getSceneInflater();

	/**
	 * Get inflater used to create BGLObject from resource
	 */
	public BGLObjectInflater getObjectInflater();
	
	/**
	 * Get the GL10
	 */
	public GL10 getGL();

	/**
	 * Get the configurations from system
	 */
	public Configuration getConfiguration();

	/**
	 * Get the resources
	 */
	public Resources getResources();

	/**
	 * Get the scene context
	 */
	public Context getContext();

	/**
	 * Do something on main thread with delegate caller, method and arguments.
	 * 
	 * @param caller
	 * @param methodName
	 * @param args
	 * @return true if success
	 */
	public boolean doOnMainThread(final Object caller, final String methodName, final Object... args);

	/**
	 * Run the runnable on main thread
	 * 
	 * @param runnable
	 */
	public void runOnMainThread(Runnable runnable);


	/**
	 * Run the runnable on render thread
	 * 
	 * @param runnable
	 */
	public void runOnRenderThread(Runnable runnable);
	
	/**
	 * Get the asset manager
	 */
	public BGTAssetManager getBGTAssets();
	
	/**
	 * Get ResManager for texture, b3d, and b3z files
	 */
	public ResCombineManager getCombineManager();
	
	/**
	 * Start the scene with xmlId
	 * 
	 * @param xmlId
	 * @param bundle
	 */
	public void startController(int xmlId, Bundle bundle);

	/**
	 * Start the scene with class name in string
	 * 
	 * @param controllerName
	 * @param resID
	 * @param bundle
	 */
	public void startController(String controllerName, Integer resID, Bundle bundle);

	/**
	 * Start the scene with the class
	 * 
	 * @param clazz
	 * @param resId
	 * @param bundle
	 */
	public void startController(Class<? extends BGLScene> clazz, Integer resId, Bundle bundle);

	/**
	 * Start the scene with xmlId, which will get result from the scene
	 * 
	 * @param xmlId
	 * @param requestCode
	 * @param bundle
	 */
	public void startControllerForResult(int xmlId, int requestCode, Bundle bundle);

	/**
	 * Start the scene with class name in string, which will get result from the scene
	 * 
	 * @param controllerName
	 * @param resID
	 * @param requestCode
	 * @param bundle
	 */
	public void startControllerForResult(String controllerName, int resID, int requestCode, Bundle bundle);

	/**
	 * Start the scene with the class, which will get result from the scene
	 * 
	 * @param clazz
	 * @param resId
	 * @param requestCode
	 * @param bundle
	 */
	public void startControllerForResult(Class<? extends BGLScene> clazz, int resId, int requestCode, Bundle bundle);

	/**
	 * Finish the focus scene, return to previous one.
	 * 
	 * @return true if success
	 */
	public boolean finishToPreviousController();

	/**
	 * Finish the focus scene, return to a previous one defined by class
	 * 
	 * @param clazz
	 * @return true if success
	 */
	public boolean finishToControllerFromStack(Class<? extends BGLScene> clazz);

	/**
	 * Get the focus scene
	 * 
	 * @return null if no scenes
	 */
	public BGLScene getFocusController();

	/**
	 * Check if the current scene is root controller
	 * 
	 */
	public boolean isRootController(BGLScene controller);

}
