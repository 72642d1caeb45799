/*
 * Float form of a local coordinate frame: base is the origin, matrix holds the three axis
 * directions as its rows, and scale holds a length per axis. It converts to and from the native
 * BglLocalWorld, whose axes carry the scale folded in, and it exposes the rotation as a
 * quaternion.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;

public class BGLFloatLocalWorld {
	
	public BGLFloatVector base 	= new BGLFloatVector();
	public BGLMatrix matrix 	= new BGLMatrix();
	public BGLFloatVector scale	= new BGLFloatVector();
	TLBGLFloatVector sTempVec = new TLBGLFloatVector();
	
	public BGLFloatLocalWorld() {
		
	}
	
	public BGLFloatLocalWorld(BGLFloatLocalWorld ucs) {
		setAs(ucs);
	}
	
	public BGLFloatLocalWorld(BglLocalWorld ucs) {
		setAs(ucs);
	}
	
	public BGLFloatLocalWorld(float[] base, float[] scale, float[]... rotation) {
		setAs(base, scale, rotation);
	}
	
	public BGLFloatLocalWorld setAs(BGLFloatLocalWorld ucs) {
		// Skips self-assignment; the setAs overloads return this for chaining.
		if(ucs != this) {
			base.setAs(ucs.base);
			scale.setAs(ucs.scale);
			matrix.setAs(ucs.matrix);
		}
		return this;
	}
	
	public BGLFloatLocalWorld setAs(BglLocalWorld ucs) {
		base.setAs(ucs.m_Base);
		matrix.setAs(new BglVector[]{ucs.m_X, ucs.m_Y, ucs.m_Z});
		// Axis lengths become the scale, e.g. m_X = (2,0,0) gives a scale x of 2.
		scale.setXYZ(ucs.m_X.length(), ucs.m_Y.length(), ucs.m_Z.length());
		return this;
	}
	
	public BGLFloatLocalWorld setAs(float[] base, float[] scale, float[]... rotation) {
		this.base.setAs(base);
		this.scale.setAs(scale);
		matrix.setAs(rotation);
		return this;
	}
	
	public void setBase(BGLFloatVector base) {
		this.base.setAs(base);
	}
	
	public void setBase(BglVector base) {
		this.base.setAs(base);
	}
	
	public void setScale(BGLFloatVector scale) {
		this.scale.setAs(scale);
	}
	
	public void setScale(BglVector scale) {
		this.scale.setAs(scale);
	}
	
	public void setMatrix(BGLMatrix matrix) {
		this.matrix.setAs(matrix);
	}
	
	public void setMatrix(BGLFloatVector... xyz) {
		matrix.setAs(xyz);
	}
	
	public void setMatrix(BglVector... xyz) {
		matrix.setAs(xyz);
	}
	
	public void setMatrix(float... array) {
		matrix.setAs(array);
	}
	
	public BglLocalWorld asBglLocalWorld(BglLocalWorld targetUcs) {
		// A null target gets a new BglLocalWorld, which is then returned.
		if (targetUcs == null) {
			targetUcs = new BglLocalWorld();
		}
		base.asBglVector(targetUcs.m_Base);
		// One scratch vector serves all three axes: each line overwrites it with a row, multiplies
		// it by the matching scale component and copies it into targetUcs.
		BGLFloatVector vector = sTempVec.get();
		vector.setAs(matrix.mX).scale(scale.mV[0]).asBglVector(targetUcs.m_X);
		vector.setAs(matrix.mY).scale(scale.mV[1]).asBglVector(targetUcs.m_Y);
		vector.setAs(matrix.mZ).scale(scale.mV[2]).asBglVector(targetUcs.m_Z);
		return targetUcs;
	}
	
	/**
	 * The matrix rows are the axes, the transpose of a rotation matrix, so it holds the inverse
	 * (conjugate) rotation.
	 */
	public void setRotation(BGLQuaternion q) {
		matrix.setRotation(q.getConjugate());
	}
	
	public BGLQuaternion getRotation() {
		return getRotation(null);
	}
	
	public BGLQuaternion getRotation(BGLQuaternion q) {
		// Conjugates what matrix.getRotation returns, mirroring the conjugate applied in
		// setRotation.
		return matrix.getRotation(q).conjugate();
	}
	
	@Override
	public String toString() {
		return "base : " + base.toString() + ", " + matrix.toString(); 
	}
	
	
}
