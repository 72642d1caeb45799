/*
 * Declares what a scene element that accepts touches offers: a touchable flag, a touch handler
 * that takes a camera, and a replaceable listener.
 */
package com.sylerex.minibgl.util;

import android.view.MotionEvent;

public interface BGLTouchable {
	interface OnTouchListener {
		public boolean onTouchEvent(BGLTouchable view, BGLCamera camera,
				MotionEvent event);
	}

	boolean isTouchable();

	boolean onTouchEvent(BGLCamera camera, MotionEvent event);

	void setOnTouchListener(OnTouchListener listener);

	void setTouchable(boolean state);
}
