/*
 * Fills time with a set duration and nothing more; any start offset, in milliseconds or frames, is
 * refused with UnsupportedOperationException.
 */
package com.sylerex.minibgl.util.animation;

public class BGLIdleAnimation extends BGLAnimation {

	public BGLIdleAnimation(long duration) {
		this.setDuration(duration);
	}

	@Override
	public void setStartOffset(long startOffset) {
		//start offset is always 0
		throw new UnsupportedOperationException("start offset is always 0 of idle animation");

	}

	@Override
	public void setStartFrameOffset(int framesOffset) {
		//start frame offset is always 0
		throw new UnsupportedOperationException("start frame offset is always 0 of idle animation");

	}
}
