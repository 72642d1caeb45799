package com.sylerex.minibgl.util.animation.camera;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.animation.BGLAnimation;

/**
 * Convert extended camera animation to standard Android animation. This class
 * provide camera move animation which can be set as standard Android animation.
 * The animation sequence will be composed of move and rotation.
 * <p>
 * For animation use only.
 * </p>
 * 
 */
public class BGLCameraMoveAnimation extends BGLAnimation<BGLCamera> {
	private boolean mConstantAt;
	private BGLFloatVector mDVec;
	/**
	 * These temporaries are reused each frame to avoid allocating vectors per call.
	 */
	private BGLFloatVector mTempDVector = new BGLFloatVector();
	private BGLFloatVector mTempPos = new BGLFloatVector();
	private BGLFloatVector mTempAt = new BGLFloatVector();
	private BGLCameraInfo mInfo;
	private BGLFloatVector mStartAtPos;
	private BGLFloatVector mStartFromPos;
	private BGLFloatVector mEndFromPos;

	/**
	 * @param info
	 *            the camera info you wish to set as the destination.
	 * @param startPos
	 *            start position
	 * @param endPos
	 *            end position
	 * @param constantAt
	 *            if true, camera-at will be keep constant; otherwise camera-at
	 *            moves by the same offset as camera-from.
	 */
	public BGLCameraMoveAnimation(BGLCameraInfo info, BGLFloatVector startPos,
			BGLFloatVector endPos, boolean constantAt) {
		mConstantAt = constantAt;
		mInfo = info;
		// The camera-at start position is taken once from info at construction time.
		mStartAtPos = mInfo.getAt();
		mStartFromPos = startPos;
		mEndFromPos = endPos;
		// Offset from start to end, e.g. start (0,0,0) and end (2,4,0) give (2,4,0); at time 0.5
		// the from position is (1,2,0).
		mDVec = new BGLFloatVector(endPos).substract(startPos);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLCamera camera) {
		mTempDVector.setAs(mDVec).scale(interpolatedTime);
		mTempPos.setAs(mStartFromPos).add(mTempDVector);
		mInfo.setFrom(mTempPos);
		
		mTempAt.setAs(mStartAtPos);
		// When the at point is not held constant, it moves by the same offset as the from point.
		if (!mConstantAt)
			mTempAt.add(mTempDVector);
		mInfo.setAt(mTempAt);
		
        camera.setCameraInfo(mInfo);
	}

	@Override
	protected void applyEndTransformation(BGLCamera camera) {
		mTempAt.setAs(mStartAtPos);
		if (!mConstantAt)
			mTempAt.add(mDVec);
		// The end state uses the stored end position and the full offset rather than an
		// interpolated value.
		mInfo.setFrom(mEndFromPos);
		mInfo.setAt(mTempAt);
		
        camera.setCameraInfo(mInfo);
	}
}
