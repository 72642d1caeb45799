/*
 * Cone given by apex, axis and an angle in radians (toString prints degrees), with sine and cosine
 * cached for the BGLSphere test in intersect.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLCone {
	BGLFloatVector mAxis;

	BGLFloatVector mPosition;

	float mFOV;

	float mSin;

	float mCos;

	public BGLCone() {
		mAxis = new BGLFloatVector();
		mPosition = new BGLFloatVector();
		mFOV = 0.0f;
		mSin = 0.0f;
		mCos = 1.0f;
	}

	public BGLCone(BGLFloatVector axis, BGLFloatVector pos, float fov) {
		// The caller's vectors are stored, not copied, so later changes to them reshape this cone.
		mAxis = axis;
		mPosition = pos;
		mFOV = fov;
		mSin = (float)Math.sin(fov);
	    mCos = (float)Math.cos(fov);
	}
	
	public BGLCone(BglVector axis, BglVector pos, float fov) {
		mAxis = new BGLFloatVector(axis);
		mPosition = new BGLFloatVector(pos);
		mFOV = fov;
		mSin = (float)Math.sin(fov);
	    mCos = (float)Math.cos(fov);
	}
	
	public void move(float distance) {
		mPosition.offset(distance);
	}
	
	public boolean intersect(BGLSphere sphere) {
		// U is the apex moved back along the axis by radius/sin(angle), which is 2 units for angle
		// π/6 and radius 1, making it the apex of the cone widened by the sphere radius; the
		// squared tests measure angles only if mAxis is unit length.
		BGLFloatVector U = new BGLFloatVector(mPosition).substract(mAxis
				.getScaledVector(sphere.mRadius / mSin));
		BGLFloatVector D = new BGLFloatVector(sphere.mCenter).substract(U);
	    float dsqr = D.dot(D);
	    float e = mAxis.dot(D);
	    if ( e > 0 && e*e >= dsqr*mCos*mCos )
	    {
	        D = sphere.mCenter.getSubstract(mPosition);
	        dsqr = D.dot(D);
	        e = -mAxis.dot(D);
	        // Center lies in the region behind the real apex: there only a center within one
	        // radius of the apex counts.
	        if ( e > 0 && e*e >= dsqr*mSin*mSin )
	        {
	            return dsqr <= sphere.mRadius * sphere.mRadius;
	        }
	        else
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void setFOV(float fov) {
		mFOV = fov;
		mSin = (float)Math.sin(fov);
	    mCos = (float)Math.cos(fov);
	}
	
	public String toString(){
		return "pos = " + mPosition + ", axis = " + mAxis +", fov = " + Math.toDegrees(mFOV); 
	}
}
