/*
 * Holds a sphere as a center vector and a radius, and tests whether it overlaps another sphere.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLSphere {
	BGLFloatVector mCenter;
	float mRadius;

	
	
	public BGLSphere() {
		this.mCenter = new BGLFloatVector();
		mRadius = 0;
	}

	/**
	 * Stores the given vector itself, so move and setSphere also change the caller's object.
	 */
	public BGLSphere(BGLFloatVector center, float radius) {
		this.mCenter = center;
		this.mRadius = radius;
	}
	
	public BGLSphere(BglVector center, float radius) {
		this.mCenter = new BGLFloatVector(center);
		this.mRadius = radius;
	}

	public void move(float distance) {
		mCenter.offset(distance);
	}
	
	public BGLFloatVector getCenter() {
		return mCenter;
	}

	/**
	 * Compares the squared center distance with the squared radius sum, which avoids a square
	 * root. Because the test is strict, touching spheres do not count: centers 3 apart with radii
	 * 1 and 2 give 9 < 9, which is false.
	 */
	public boolean intersect(BGLSphere sphere) {
		BGLFloatVector separatingVector = new BGLFloatVector(mCenter).substract(sphere.mCenter);
		float radiusSum = this.mRadius + sphere.mRadius;

		return separatingVector.squareLength() < radiusSum * radiusSum;
	}
	
	public void setSphere(BglVector center, float radius) {
		mCenter.setAs(center);
		mRadius = radius;
	}

	@Override
	public String toString() {
		
		return "center = " + mCenter + ", radius = " + mRadius;
	}
	

}
