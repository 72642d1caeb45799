package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;

import com.sylerex.minibgl.util.BGLTouchable;

/**
 * Callbacks and hooks a layer in the scene tree exposes to its conductor and parent.
 */
public interface BGLLayerControllable extends BGLTouchable {
	
	/**
	 * Called after the layer has released its objects and its children.
	 */
	public void onReleaseResources();
	/**
	 * Called before child layers restore theirs.
	 */
	public void onRestoreResources();
	public void onRenderImage();
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void onConfigurationChanged(Configuration newConfigs);
	
	public BGLScenesConductor getConductor();
	public Context getContext();
	
	/**
	 * called by the control method, before the controlled objects
	 * are controlled
	 */
	public void onPreControl();
	
	/**
	 * should be overriden when one want to define some code to execute after
	 * controll of all objects.
	 */
	public void onPostControl();
	
	public void control();
	
	public BGLLayer getParentController();
	
}
