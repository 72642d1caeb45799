/*
 * Holds a camera pose as float vectors (from, at, right, up, center) plus field of view and
 * near/far clip values. It converts to and from the native BglCameraInfo, whose scalars pass
 * through MiniBgl.EGL_FloatFromFixed and EGL_FixedFromFloat. The copying methods write into this
 * object's existing vectors rather than replacing them, so vectors handed out by getCenter and
 * getRight stay attached. getFrom, getAt and getUp return copies instead, so edits to those need
 * the matching setter.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.MiniBgl;

public class BGLCameraInfo {
	
	BGLFloatVector mFrom;
	
	BGLFloatVector mAt;
	
	BGLFloatVector mRight;
	
	BGLFloatVector mUp;
	
	/**
	 * BGLCameraRotateAroundYAxisTask uses this as the viewing direction: it places mAt at mFrom
	 * plus mCenter times getCenterLength().
	 */
	BGLFloatVector mCenter;
	
	float mFov;
	
	float mNearClip;
	
	float mFarClip;
	
	public BGLCameraInfo(BglCameraInfo camInfo) {
		mFrom = new BGLFloatVector(camInfo.m_From);
		mAt = new BGLFloatVector(camInfo.m_At);
		mRight = new BGLFloatVector(camInfo.m_Right);
		mUp = new BGLFloatVector(camInfo.m_Up);
		mCenter = new BGLFloatVector(camInfo.m_Center);
		mFov = MiniBgl.EGL_FloatFromFixed(camInfo.m_Fov);
		mNearClip = MiniBgl.EGL_FloatFromFixed(camInfo.m_Near_Clip);
		mFarClip = MiniBgl.EGL_FloatFromFixed(camInfo.m_Far_Clip);
	}
	
	public BGLCameraInfo(BGLCameraInfo cameraInfo) {
		mFrom = new BGLFloatVector(cameraInfo.mFrom);
		mAt = new BGLFloatVector(cameraInfo.mAt);
		mRight = new BGLFloatVector(cameraInfo.mRight);
		mUp = new BGLFloatVector(cameraInfo.mUp);
		mCenter = new BGLFloatVector(cameraInfo.mCenter);
		mFov = cameraInfo.mFov;
		mNearClip = cameraInfo.mNearClip;
		mFarClip = cameraInfo.mFarClip;
	}
	
	/**
	 * Vectors are allocated here so setAs and the setters can write into them; fov and the clip
	 * distances stay 0 until set.
	 */
	public BGLCameraInfo() {
		mFrom = new BGLFloatVector();
		mAt = new BGLFloatVector();
		mRight = new BGLFloatVector();
		mUp = new BGLFloatVector();
		mCenter = new BGLFloatVector();
	}
	
	public String toString(){
		return "from = " + mFrom + ", at = " + mAt + ", center = " + mCenter
				+ ", up = " + mUp + ", right = " + mRight + ", fov = " + mFov 
				+ ", near = " + mNearClip + ", far = " + mFarClip;
	}
	
	public void setAs(BglCameraInfo camInfo) {
		mFrom.setAs(camInfo.m_From);
		mAt.setAs(camInfo.m_At);
		mRight.setAs(camInfo.m_Right);
		mUp.setAs(camInfo.m_Up);
		mCenter.setAs(camInfo.m_Center);
		mFov = MiniBgl.EGL_FloatFromFixed(camInfo.m_Fov);
		mNearClip = MiniBgl.EGL_FloatFromFixed(camInfo.m_Near_Clip);
		mFarClip = MiniBgl.EGL_FloatFromFixed(camInfo.m_Far_Clip);
	}
	
	public void setAs(BGLCameraInfo camInfo) {
		mFrom.setAs(camInfo.mFrom);
		mAt.setAs(camInfo.mAt);
		mRight.setAs(camInfo.mRight);
		mUp.setAs(camInfo.mUp);
		mCenter.setAs(camInfo.mCenter);
		mFov = camInfo.mFov;
		mNearClip = camInfo.mNearClip;
		mFarClip = camInfo.mFarClip;
	}
	
	/**
	 * Length of the vector between mFrom and mAt; for from (0,0,0) and at (3,4,0) it is 5.
	 */
	public float getCenterLength() {
		return mAt.getSubstract(mFrom).length();
	}

	/**
	 * Writes this state into the caller's struct, which must be non-null with its vector members
	 * allocated, since each one is filled in place.
	 */
	public void setToBglCameraInfo(BglCameraInfo camInfo) {
		mFrom.asBglVector(camInfo.m_From);
		mAt.asBglVector(camInfo.m_At);
		mCenter.asBglVector(camInfo.m_Center);
		mRight.asBglVector(camInfo.m_Right);
		mUp.asBglVector(camInfo.m_Up);
		camInfo.m_Fov = MiniBgl.EGL_FixedFromFloat(mFov);
		camInfo.m_Near_Clip = MiniBgl.EGL_FixedFromFloat(mNearClip);
		camInfo.m_Far_Clip = MiniBgl.EGL_FixedFromFloat(mFarClip);
	}

	/**
	 * Returns the live field, unlike getFrom, getAt and getUp; changing the result changes this
	 * camera info.
	 */
	public BGLFloatVector getCenter() {
		return mCenter;
	}

	public BGLFloatVector getRight() {
		return mRight;
	}

	public void setUp(BGLFloatVector up) {
		mUp.setAs(up);
	}

	public void setRight(BGLFloatVector right) {
		mRight.setAs(right);
	}
	
	public BGLFloatVector getFrom() {
		return new BGLFloatVector(mFrom);
	}
	
	public BGLFloatVector getAt() {
		return new BGLFloatVector(mAt);
	}
	
	public BGLFloatVector getUp() {
		return new BGLFloatVector(mUp);
	}
	
	public float getFov() {
		return mFov;
	}
	
	public void setFov(float fov) {
		mFov = fov;
	}

	public void setFrom(BGLFloatVector from) {
		mFrom.setAs(from);
	}
	
	public void setAt(BGLFloatVector at) {
		mAt.setAs(at);
	}
	
	public float getNearClip() {
		return mNearClip;
	}
	
	public void setNearClip(float near) {
		mNearClip = near;
	}
	
	public float getFarClip() {
		return mFarClip;
	}
	
	public void setFarClip(float far) {
		mFarClip = far;
	}
}
