/*
 * Passes a touch event and a camera to a handler that returns a boolean.
 */
package com.sylerex.application3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;

public interface SceneTouchEventListener {
	public boolean onTouchEvent(MotionEvent event, BGLCamera camera);

}
