/*
 * Mutable three-component float vector for 3D math, backed by one float array. Most operations
 * change this vector in place and return it so calls can be chained. The copying variants such as
 * getSubstract, getScale and getCrossProduct copy first and leave this vector untouched.
 * Conversions to and from BglVector go through MiniBgl's fixed-point helpers, and rotation is
 * delegated to BGLQuaternion.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.Arrays;

public class BGLFloatVector {
	private static final String TAG = "BGLFloatVector";
	/**
	 * Always exactly three entries (x, y, z). Every constructor and setter copies into this array
	 * rather than replacing it, so the reference returned by backedArray stays live.
	 */
	float[] mV = new float[3];

	public BGLFloatVector() {
		Arrays.fill(mV, 0f);
	}

	public BGLFloatVector(float x, float y, float z) {
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
	}

	public BGLFloatVector(BglVector v) {
		mV[0] = MiniBgl.EGL_FloatFromFixed(v.getX());
		mV[1] = MiniBgl.EGL_FloatFromFixed(v.getY());
		mV[2] = MiniBgl.EGL_FloatFromFixed(v.getZ());
	}

	/**
	 * Copies the first three entries of v; an array shorter than three makes System.arraycopy
	 * throw.
	 */
	public BGLFloatVector(float[] v) {
		System.arraycopy(v, 0, mV, 0, 3);
	}

	public BGLFloatVector(BGLFloatVector v) {
		this(v.mV);
	}

	/**
	 * Builds vec2 minus vec1: with vec2 = (3, 4, 5) and vec1 converting to (1, 1, 1), the result
	 * is (2, 3, 4); vec2 itself is copied, not changed.
	 */
	public BGLFloatVector(BglVector vec1, BGLFloatVector vec2) {
		this(vec2);
		substract(vec1);
	}

	public BGLFloatVector setXYZ(float x, float y, float z) {
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
		return this;
	}

	public BGLFloatVector setAs(float[] v) {
		System.arraycopy(v, 0, mV, 0, 3);
		return this;
	}

	/**
	 * Takes plain integers, not fixed-point values; setFixedXYZ is the variant that converts from
	 * fixed point.
	 */
	public BGLFloatVector setXYZ(int x, int y, int z) {
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
		return this;
	}

	public BGLFloatVector setFixedXYZ(int x, int y, int z) {
		mV[0] = MiniBgl.EGL_FloatFromFixed(x);
		mV[1] = MiniBgl.EGL_FloatFromFixed(y);
		mV[2] = MiniBgl.EGL_FloatFromFixed(z);
		return this;
	}

	public float getX() {
		return mV[0];
	}

	public float getY() {
		return mV[1];
	}

	public float getZ() {
		return mV[2];
	}

	public BGLFloatVector setX(float value) {
		mV[0] = value;
		return this;
	}

	public BGLFloatVector setY(float value) {
		mV[1] = value;
		return this;
	}

	public BGLFloatVector setZ(float value) {
		mV[2] = value;
		return this;
	}

	public BGLFloatVector scale(int aScale) {
		mV[0] *= aScale;
		mV[1] *= aScale;
		mV[2] *= aScale;
		return this;
	}

	public BGLFloatVector scale(float aScale) {
		mV[0] *= aScale;
		mV[1] *= aScale;
		mV[2] *= aScale;
		return this;
	}

	/**
	 * Per-component scale.
	 */
	public BGLFloatVector scale(BGLFloatVector scale) {
		for (int i = 0; i < 3; i++) {
			mV[i] *= scale.mV[i];
		}
		return this;
	}

	/**
	 * Per-component scale.
	 */
	public BGLFloatVector scale(float scaleX, float scaleY, float scaleZ) {
		mV[0] *= scaleX;
		mV[1] *= scaleY;
		mV[2] *= scaleZ;
		return this;
	}

	public BGLFloatVector getScaledVector(float value) {
		return new BGLFloatVector(this).scale(value);
	}

	public BGLFloatVector setAs(BGLFloatVector v) {
		// Copying onto itself would change nothing, so the same object is returned at once.
		if (v == this) {
			return this;
		}
		System.arraycopy(v.mV, 0, mV, 0, 3);
		return this;
	}

	public BGLFloatVector setAs(BglVector v) {
		mV[0] = MiniBgl.EGL_FloatFromFixed(v.getX());
		mV[1] = MiniBgl.EGL_FloatFromFixed(v.getY());
		mV[2] = MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	/**
	 * Linear interpolation into this vector: p1 = (0, 0, 0), p2 = (10, 20, 30) and weight 0.5 give
	 * (5, 10, 15). Weight 0 yields p1, 1 yields p2, and values outside that range extrapolate.
	 */
	public void interpolateWith(BGLFloatVector p1, BGLFloatVector p2, float weight) {
		for (int i = 0; i < 3; i++) {
			this.mV[i] = p1.mV[i] + weight * (p2.mV[i] - p1.mV[i]);
		}
	}

	public float dot(BGLFloatVector vec) {
		float result = 0;
		for (int i = 0; i < 3; i++) {
			result += mV[i] * vec.mV[i];
		}
		return result;
	}

	/**
	 * Temporaries are needed because each new component reads two old ones; writing mV[0] first
	 * would corrupt newY and newZ. Crossing this vector with itself gives (0, 0, 0).
	 */
	public BGLFloatVector cross(BGLFloatVector v) {
		float newX = mV[1] * v.mV[2] - mV[2] * v.mV[1];
		float newY = mV[2] * v.mV[0] - mV[0] * v.mV[2];
		float newZ = mV[0] * v.mV[1] - mV[1] * v.mV[0];
		mV[0] = newX;
		mV[1] = newY;
		mV[2] = newZ;
		return this;
	}

	public BGLFloatVector getCrossProduct(BGLFloatVector v) {
		BGLFloatVector result = new BGLFloatVector(this);
		result.cross(v);
		return result;
	}

	public BGLFloatVector add(BglVector v) {
		mV[0] += MiniBgl.EGL_FloatFromFixed(v.getX());
		mV[1] += MiniBgl.EGL_FloatFromFixed(v.getY());
		mV[2] += MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	public BGLFloatVector add(BGLFloatVector v) {
		for (int i = 0; i < 3; i++) {
			mV[i] += v.mV[i];
		}
		return this;
	}

	public BGLFloatVector add(float x, float y, float z) {
		mV[0] += x;
		mV[1] += y;
		mV[2] += z;
		return this;
	}

	public BGLFloatVector substract(BGLFloatVector v) {
		for (int i = 0; i < 3; i++) {
			mV[i] -= v.mV[i];
		}
		return this;
	}

	public BGLFloatVector substract(BglVector v) {
		mV[0] -= MiniBgl.EGL_FloatFromFixed(v.getX());
		mV[1] -= MiniBgl.EGL_FloatFromFixed(v.getY());
		mV[2] -= MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	@Override
	public String toString() {
		return "(" + mV[0] + ", " + mV[1] + ", " + mV[2] + ")";
	}

	public BGLFloatVector getSubstract(BGLFloatVector op2) {
		BGLFloatVector result = new BGLFloatVector(this);
		return result.substract(op2);
	}

	public BGLFloatVector getSubstract(BglVector op2) {
		BGLFloatVector result = new BGLFloatVector(this);
		return result.substract(op2);
	}

	public BGLFloatVector getAddition(BGLFloatVector op2) {
		BGLFloatVector result = new BGLFloatVector(this);
		return result.add(op2);
	}

	public BGLFloatVector getScale(float s) {
		BGLFloatVector result = new BGLFloatVector(this);
		return result.scale(s);
	}

	public BGLFloatVector addScaleVector(BGLFloatVector direction, float s) {
		for (int i = 0; i < 3; i++) {
			mV[i] += direction.mV[i] * s;
		}
		return this;
	}

	/**
	 * Writes direction * s + this into result, replacing its previous contents, and returns
	 * result.
	 */
	public BGLFloatVector addScaleVector(BGLFloatVector direction, float s, BGLFloatVector result) {
		result.setAs(direction).scale(s).add(this);
		return result;
	}

	/**
	 * Returns the live array, not a copy, so writes through it change this vector.
	 */
	public float[] backedArray() {
		return mV;
	}

	public float[] asFloatArray(float[] array) {
		// A null argument allocates a fresh array; a non-null array must have at least three
		// entries.
		if (array == null) {
			array = new float[3];
		}
		System.arraycopy(mV, 0, array, 0, 3);
		return array;
	}

	public BglVector asBglVector() {
		return asBglVector(new BglVector());
	}

	public BglVector asBglVector(BglVector vector) {
		vector.setXYZ(MiniBgl.EGL_FixedFromFloat(mV[0]), MiniBgl.EGL_FixedFromFloat(mV[1]),
				MiniBgl.EGL_FixedFromFloat(mV[2]));
		return vector;
	}

	public double getNorm() {
		return Math.sqrt(dot(this));
	}

	public BGLFloatVector normalize() {
		// Computed in double; the compound division below narrows each quotient back to float.
		final double length = getNorm();
		// The check is an exact match only. A zero vector falls through, and 0 / 0 leaves every
		// component NaN.
		if (length == 1) {
			return this;
		}
		for (int i = 0; i < 3; i++) {
			mV[i] /= length;
		}

		return this;
	}

	public float length() {
		return (float) getNorm();
	}

	public float squareLength() {
		return dot(this);
	}

	public BGLFloatVector getNegate() {
		return new BGLFloatVector(this).negate();
	}

	public BGLFloatVector rotateByVector(BGLFloatVector rotationAxis, float rotationDegree) {
		// Rotates by the sandwich product q * v * conjugate(q) and returns the vector part of the
		// resulting quaternion.
		BGLQuaternion q = new BGLQuaternion(rotationAxis, rotationDegree);
		BGLQuaternion qInv = q.getConjugate();
		return q.multiply(this).multiply(qInv).getVector();
	}

	public BGLFloatVector offset(float offsetValue) {
		for (int i = 0; i < 3; i++) {
			mV[i] += offsetValue;
		}
		return this;
	}

	public BGLFloatVector negate() {
		for (int i = 0; i < 3; i++) {
			mV[i] = -mV[i];
		}
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BGLFloatVector) {
			BGLFloatVector v = (BGLFloatVector) o;
			// Arrays.equals compares float bit patterns with no tolerance, so NaN equals NaN while
			// 0.0 and -0.0 differ.
			return Arrays.equals(mV, v.mV);
		} else {
			return false;
		}
	}

}
