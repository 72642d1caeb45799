/*
 * Callback that receives a touch event together with the camera and the touched scene object.
 */
package com.sylerex.application3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;

public interface BGLObjectOnTouchListener {
	
	boolean onTouchEvent(MotionEvent ev, BGLCamera camera, BGLObject object);
	
}
