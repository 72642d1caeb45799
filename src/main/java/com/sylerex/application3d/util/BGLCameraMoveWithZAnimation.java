/*
 * Animates a camera move: each frame the eye moves in a straight line from the start position
 * towards the end position. The look-at point either shifts by the same offset or stays fixed. The
 * field of view bulges towards 45 degrees at mid-animation. Every frame writes into the one shared
 * mInfo and hands it to the camera, and the end step sets the exact final values.
 */
package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.animation.BGLAnimation;

public class BGLCameraMoveWithZAnimation extends BGLAnimation<BGLCamera> {
	
	private final BGLCameraInfo mInfo;

	private final BGLFloatVector mStartAtPos;
	
	private final BGLFloatVector mStartFromPos;
	
	private final BGLFloatVector mEndFromPos;
	
	private final float mStartFov;
	
	private final BGLFloatVector mDVec;
	
	private final float mFovScale;
	
	private boolean mConstantAt;
	
	/**
	 * Scratch vectors are reused on every frame so that no vector is allocated while the animation
	 * runs.
	 */
	private BGLFloatVector mTempDVector = new BGLFloatVector();
	private BGLFloatVector mTempPos = new BGLFloatVector();
	private BGLFloatVector mTempAt = new BGLFloatVector();
	
	public BGLCameraMoveWithZAnimation(BGLCameraInfo info,
			BGLFloatVector startPos,
			BGLFloatVector endPos,
			boolean constantAt) {
		mConstantAt = constantAt;
		mInfo = info;
		mStartAtPos = mInfo.getAt();
		mStartFromPos = startPos;
		mEndFromPos = endPos;
		mStartFov = info.getFov();
		// Chosen so that fov reaches 45 when the sine peaks; for example, a start fov of 60 gives
		// -0.25, and 60 * (1 - 0.25) = 45.
		mFovScale = 45f/mStartFov - 1;
		mDVec = new BGLFloatVector(endPos).substract(startPos);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime,
			BGLCamera camera) {
		
		// Maps progress 0..1 onto 0..180 degrees, so sin(r) is 0 at both ends and 1 at halfway.
		float d = interpolatedTime * 180;
		double r = Math.toRadians(d);
		
		// Offset covered so far; at t = 0.25 with a displacement of (0,0,-8) this is (0,0,-2).
		mTempDVector.setAs(mDVec).scale(interpolatedTime);
		
		mTempPos.setAs(mStartFromPos).add(mTempDVector);
		mInfo.setFrom(mTempPos);

		mTempAt.setAs(mStartAtPos);
		// While mConstantAt is false, the look-at point moves with the eye so the view direction
		// stays fixed; otherwise the look-at stays at its start.
		if (!mConstantAt)
			mTempAt.add(mTempDVector);
		mInfo.setAt(mTempAt);
		
		// Field of view swings towards 45 degrees and back over the animation
		float fov = (float)(mStartFov * (Math.sin(r) * mFovScale + 1));
		mInfo.setFov(fov);
		camera.setCameraInfo(mInfo);
	}

	@Override
	protected void applyEndTransformation(BGLCamera camera) {
		// Uses the full displacement and the start fov directly instead of t = 1, where sin(pi) in
		// double is tiny but not zero.
		mTempAt.setAs(mStartAtPos);
		if (!mConstantAt)
			mTempAt.add(mDVec);
		mInfo.setFrom(mEndFromPos);
		mInfo.setAt(mTempAt);
		mInfo.setFov(mStartFov);
		camera.setCameraInfo(mInfo);
	}

}
