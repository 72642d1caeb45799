package com.sylerex.minibgl.util.animation.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.animation.BGLAnimation;

/**
 * Plays the camera's key-frames from a start frame to an end frame as a
 *  {@link BGLAnimation}.
 * <p>
 *  For animation-use only.
 * </p>
 *
 */
public class BGLCameraKeyFrameAnimation extends BGLAnimation<BGLCamera> {
	private int mStartFrame;
	private int mEndFrame;
	private int mFrameSpan;
	
	public BGLCameraKeyFrameAnimation(Context context, AttributeSet attr) {
		super(context, attr);

		if (attr != null) {
	        mStartFrame = attr.getAttributeIntValue(null, "startFrame", 0);
	        mEndFrame = attr.getAttributeIntValue(null, "endFrame", 1);
	        // Defaults give start 0 and end 1, so one frame step and a default length of 2.
	        mFrameSpan = mEndFrame -  mStartFrame;
	        // The length attribute defaults to the number of frames including both ends, either way.
	        int length = attr.getAttributeIntValue(null, "length", Math.abs(mFrameSpan) + 1);
	        setKeyFrameDuration(length);
	    }
	}
	
	/**
	 * @param startFrame key-frame1 of keyframe animation
	 * You can access one key-frame of animation,
	 *  but can't access non-key-frame of animation.
	 * @param endFrame key-frame2 of keyframe animation
	 * You can access one key-frame of animation,
	 *  but can't access non-key-frame of animation.
	 */
	public BGLCameraKeyFrameAnimation(int startFrame, int endFrame) {
		// Length counts both ends inclusively, e.g. frames 10 to 20 or 20 to 10 give a length of 11.
		this(startFrame, endFrame, Math.abs(endFrame - startFrame) + 1);
	}
	
	/**
	 * @param startFrame key-frame1 of keyframe animation
	 * @param endFrame key-frame2 of keyframe animation
	 * @param lengthForInterpolator display interpolation calculation end time point
     */
	public BGLCameraKeyFrameAnimation(int startFrame, int endFrame, int lengthForInterpolator) {
    	mStartFrame = startFrame;
    	mEndFrame = endFrame;
        mFrameSpan = mEndFrame -  mStartFrame;
        setKeyFrameDuration(lengthForInterpolator);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLCamera camera) {
		// Rounds to the nearest key-frame, since only key-frames can be set. Example: frames 10 to
		// 20 at time 0.44 give 10 + round(4.4) = 14.
		int frame = mStartFrame + Math.round(mFrameSpan * interpolatedTime);
		camera.setKeyFrame(frame);
	}

	@Override
	protected void applyEndTransformation(BGLCamera camera) {
		// Set directly so the final frame is exactly mEndFrame whatever the interpolator ends on.
		camera.setKeyFrame(mEndFrame);
	}
}
