/*
 * Orbits a camera's viewing direction around the world Y axis. The constructor or setCamera
 * snapshots the center and right vectors and the from-to-at distance. Each rotateCenterAroundYAxis
 * call rotates that snapshot by the running total angle, rebuilds up and at, and pushes the result
 * back with setCamera.
 */
package com.sylerex.minibgl.util;

public class BGLCameraRotateAroundYAxisTask {
	private static final String TAG = "BGLCameraRotateTask";

	BGLCamera mCamera;
	
	float mDegree;
	
	BGLCameraInfo mCameraInfo;

	BGLFloatVector mRotateAxis;

	BGLFloatVector mRotateCenter;
	
	BGLFloatVector mRotateRight;
	
	float mLength;
	
	public BGLCameraRotateAroundYAxisTask(BGLCamera camera) {
		mCamera = camera;
		mDegree = 0;
		mCameraInfo = mCamera.getCameraInfo();
		mRotateAxis = new BGLFloatVector(0, 1, 0);
		mRotateCenter = new BGLFloatVector(mCameraInfo.mCenter);
		mRotateRight = new BGLFloatVector(mCameraInfo.mRight);
		mLength = mCameraInfo.getCenterLength();
	}
	
	public void setCamera(BGLCamera camera) {
		mCamera = camera;
		mDegree = 0;
		mCameraInfo = mCamera.getCameraInfo();
		mRotateCenter.setAs(mCameraInfo.mCenter);
		mRotateRight.setAs(mCameraInfo.mRight);
		mLength = mCameraInfo.getCenterLength();
	}

	public void rotateCenterAroundYAxis(float degree) {
		// The fixed snapshot is rotated by the accumulated angle, not the last result, so two
		// calls of 30 rotate the original vectors by 60 in total.
		mDegree += degree;
		BGLFloatVector rotated_center = mRotateCenter.rotateByVector(mRotateAxis, mDegree);
		BGLFloatVector rotated_right = mRotateRight.rotateByVector(mRotateAxis, mDegree);
		BGLFloatVector rotated_up = rotated_center.getCrossProduct(rotated_right);
		
		mCameraInfo.mAt.setAs(mCameraInfo.mFrom);
		mCameraInfo.mAt.addScaleVector(rotated_center, mLength);
		mCameraInfo.mCenter.setAs(rotated_center);
		mCameraInfo.mRight.setAs(rotated_right);
		mCameraInfo.mUp.setAs(rotated_up);
		mCamera.setCameraInfo(mCameraInfo);
	}

}
