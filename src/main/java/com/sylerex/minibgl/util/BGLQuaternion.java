package com.sylerex.minibgl.util;

/**
 * Implement a quaternion to represent rotation transform.
 * <p>
 * A quaternion is used to swizzle complex numbers into 4 dimensional real number space. 
 * First the complex part is defined to have three imaginary value i, j, k.
 * 
 * i, j, k have relationships as: i*i = j*j = k*k =-1, i*j = k, j*k = i, k*i = j, i*j*k = -1 
 * 
 * We define q = s + xi + yj +zk
 * <p>
 * A BGLQuaternion (Hamilton) holds real and imaginary parts
 */
public class BGLQuaternion {
	private static final String TAG = "BGLQuaternion";
	private float mS;
	private BGLFloatVector mV;
	
	protected BGLQuaternion( BGLQuaternion quaternion ) {
		mS = quaternion.mS;
		mV = new BGLFloatVector( quaternion.mV );
	}
	
	//--------------------------Constructor-----------------------------------------------
	/**
	 * Constructor with a scalar part and a vector part
	 * @param s Scalar part.
	 * @param v Vector part (with 3 dimension).
	 */
	public BGLQuaternion(float s, BGLFloatVector v) {
		mS = s;
		mV = new BGLFloatVector( v );
	}
	/**
	 * 
	 * @param x, The real component of X axis.
	 * @param y, The real component of Y axis.
	 * @param z, The real component of Z axis.
	 * @param w, The real component of scalar part.
	 */
	public BGLQuaternion(float x, float y, float z, float w) {
		mS = w;
		mV = new BGLFloatVector(x, y, z);
	}
	/**
	 * Constructor with a rotation axis and its degree.
	 * @param axis
	 * @param rotationDegree
	 */
	public BGLQuaternion(BGLFloatVector axis, float rotationDegree) {
		// Half the angle, in radians: degree·π/360. For example, 90° gives θ = π/4, so s = c ≈
		// 0.7071.
		double theta = BGLConstant.PI * rotationDegree / 360.f;
		float s = (float) Math.sin(theta);
		float c = (float) Math.cos(theta);

		BGLFloatVector v = new BGLFloatVector( axis ).normalize().scale(s); 
		mS = c;
		mV = v;
	}
	
	//----------------------- Data Modifier ---------------------------------------
	/**
	 * 
	 * @param x, The real component of X axis.
	 * @param y, The real component of Y axis.
	 * @param z, The real component of Z axis.
	 * @param w, The real component of scalar part.
	 */
	public void set(float x, float y, float z, float w)
	{
		mS = w;
		mV.setXYZ( x, y, z );
	}
	
	
	/** 
	 * Set scalar part
	 */
	public void setScalar( float scalar ) {
		mS = scalar;
	}
	

	public void setAs(BGLQuaternion quaternion) {
		mS = quaternion.mS;
		mV.setAs( quaternion.mV );
	}
	
	
	
	/**
	 * Sets this quaternion from a rotation axis and degree
	 * @param axis Rotation axis.
	 * @param rotationDegree rotation in degree.
	 */
	public void setAs(BGLFloatVector axis, float rotationDegree) {
		double theta = BGLConstant.PI * rotationDegree / 360.f;
		float s = (float) Math.sin(theta);
		float c = (float) Math.cos(theta);

		mS = c;
		mV.setAs(axis).normalize().scale(s); // it makes |q| == 1
	}
	
	public void normalizedSetAs(BGLFloatVector normalizedAxis,
			float rotationDegree) {
		double theta = BGLConstant.PI * rotationDegree / 360.f;
		float s = (float) Math.sin(theta);
		float c = (float) Math.cos(theta);

		mS = c;
		// The axis must already be unit length because no normalization happens here.
		mV.setAs(normalizedAxis).scale(s);
	}
	
	/**
	 * Return rotation degree.
	 * @return rotation in degree
	 */
	public float getRotationDegree() {
		// Inverse of the constructor: acos(s)·360/π, which lies in 0..360. A scalar outside [-1,1]
		// gives NaN.
		return (float) (Math.acos( mS ) * 360.0 / BGLConstant.PI );
	}
	
	/**
	 * Conjugate this quaternion (this = (~this))
	 */
	public BGLQuaternion conjugate() {
		// Works in place and returns this so calls can be chained.
		mV.scale(-1);
		return this;
	}
	
	//----------------------- Operation ---------------------------------------
	
	/**
	 * Return the conjugate of this quaternion as a new quaternion.
	 * @return conjugate quaternion.
	 */
	public BGLQuaternion getConjugate() {
		BGLQuaternion quaternion = new BGLQuaternion( this );
		quaternion.conjugate();
		return quaternion;
	}
	
	/**
	 * This quaternion = This quaternion * vector(as pure quaternion).
	 * <pre>
	 * (s1 + v1) * (0 + v2) = s1 * 0 - v1 dot v2 + s1 * v2 + v1 x v2  
	 *            = -v1 dot v2 + (s1 * v2 + v1 x v2)
	 * </pre>
	 */
	public BGLQuaternion multiply(BGLFloatVector v2) {
		// sv2 must be taken before mS is overwritten.
		BGLFloatVector sv2 = v2.getScale(mS);
		mS = -mV.dot(v2);
		mV.cross(v2).add(sv2); 
		return this;
	}

	/**
	 * Return a product of this quaternion and another quaternion
	 * 
	 * <pre>
	 * (s1 + v1) * (s2 + v2) = s1 * s2 - v1 dot v2 + s1 * v2 + v1 x v2 + s2 * v1  
	 *           = s1 * s2 - v1 dot v2 + (s1 * v2 + v1 x v2 + s2 * v1)
	 * </pre>
	 */
	public BGLQuaternion multiply(BGLQuaternion q) {
		// All terms use the old mS and mV. sv2 and cv are computed before mV is scaled and before
		// mS is replaced.
		BGLFloatVector sv2 = q.mV.getScale( mS );
		float s = mS * q.mS - mV.dot (q.mV);
		BGLFloatVector cv = mV.getCrossProduct ( q.mV );
		mV.scale(q.mS).add( cv ).add( sv2 );
		mS = s;
		return this;
	}

	//----------------------- Dependency ---------------------------------------
	/**
	 * Calculate quaternion norm. |q|
	 * 
	 * <pre>
	 * S^2 = s^2 + x^2 + y^2 + z^2
	 * 
	 * |q| = S = sqrt( s^2 + v.dot(v) );
	 * </pre>
	 * 
	 * @return Module of quaternion.
	 */
	public double getNorm() {
		float s = mS * mS + mV.dot(mV);
		return Math.sqrt(s);
	}
	public void normalize() { // make |q| == 1 preventing floating errors
		// A zero quaternion divides by zero and yields NaN or Infinity.
		double norm = getNorm();
		mS = (float) (mS / norm);
		mV.scale( (float)( 1.0 / norm ) );
	}
	
	//--------------------------- Access member variables -----------------------------------------

	/**
	 * Return scalar part
	 * @return Scalar part of quaternion.
	 */
	public float getScalar() {
		return mS;
	}
	
	/**
	 * Return vector part
	 * @return Vector part of quaternion.
	 */
	public BGLFloatVector getVector() {
		return mV;
	}
	
	//--------------------------- Helpers --------------------------------------------
  
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "v = " + mV + ", s = " + mS;
    }
	
	
}
