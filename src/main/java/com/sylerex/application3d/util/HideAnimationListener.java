/*
 * Ends a hide animation on one object: when it finishes, the object is set GONE, put back at the
 * position saved when the listener was built, and its animation is cleared.
 */
package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.opengles.BglVector;

public class HideAnimationListener implements BGLAnimation.BGLAnimationListener{
	private BGLObject mObject;
	
	private BglVector mStartPosition;
	
	public HideAnimationListener(BGLObject obj)
	{
		mObject = obj;
		// Builds a new vector from the current position because getFixedPosition hands back one
		// shared vector that later calls overwrite.
		mStartPosition = new BglVector(obj.getFixedPosition(1));
	}
	
	@Override
	public void onAnimationEnd(BGLAnimation<?> animation) {
		mObject.setVisibility(BGLObject.GONE);
		mObject.setPositionFixed(mStartPosition, 1);
		mObject.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(BGLAnimation<?> animation) {
		
	}

	@Override
	public void onAnimationStart(BGLAnimation<?> animation) {
		
	}

}
