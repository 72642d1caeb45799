/*
 * Drives a BGLObject's key frame from a start frame to an end frame by rounding the interpolated
 * time onto the frame span, with the length in key frames passed to setKeyFrameDuration; once the
 * animation ends, the object is left on the end frame if apply-after is set, otherwise on the
 * start frame.
 */
package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLObject;

public class BGLKeyFrameAnimation extends BGLAnimation<BGLObject> {

	private int mStartFrame;
	private int mEndFrame;
	private int mFrameSpan;

	public BGLKeyFrameAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(attrs != null) {
			mStartFrame = attrs.getAttributeIntValue(null, "startFrame", 0);
			mEndFrame = attrs.getAttributeIntValue(null, "endFrame", 1);
			mFrameSpan = mEndFrame - mStartFrame;

			// The default length counts frames inclusively either way, so 0..9 and 9..0 give 10.
			// Math.abs keeps a negative length positive.
			int length = attrs.getAttributeIntValue(null, "length", Math.abs(mFrameSpan) + 1);
			setKeyFrameDuration(Math.abs(length));
		}
	}

	public BGLKeyFrameAnimation(int startFrame, int endFrame) {
		this(startFrame, endFrame, Math.abs(endFrame - startFrame) + 1);
	}

	/**
	 * The length only sets the duration, so the frames shown still run from startFrame to
	 * endFrame.
	 */
	public BGLKeyFrameAnimation(int startFrame, int endFrame, int lengthForInterpolator) {
		mStartFrame = startFrame;
		mEndFrame = endFrame;
		mFrameSpan = mEndFrame - mStartFrame;
		setKeyFrameDuration(Math.abs(lengthForInterpolator));
	}

	public int getStartFrame() {
		return mStartFrame;
	}

	public int getEndFrame() {
		return mEndFrame;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
		// Rounding, not truncation, is used: frames 0 to 9 at time 0.55 give 0 + round(4.95) = 5,
		// and a negative span counts down.
		int frame = mStartFrame + Math.round(mFrameSpan * interpolatedTime);

		obj.setKeyFrame(frame);
	}

	@Override
	protected void applyEndTransformation(BGLObject obj) {

		//set key frame to object as key frame animation
		obj.setKeyFrame(this.isApplyAfter() ? mEndFrame : mStartFrame);
	}
}
