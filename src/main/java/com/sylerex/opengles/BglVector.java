/*
 * Three-component int vector whose components are treated as fixed-point by the MiniBgl helpers it
 * calls for multiplication, normalization, length, dot and cross products. Most mutators change
 * this vector and return it for chaining. getSubstract and cross instead write into a newly
 * allocated vector and return that.
 */
package com.sylerex.opengles;

public class BglVector {
	public BglVector() {
		m_x = 0;
		m_y = 0;
		m_z = 0;
	}
	
	public BglVector(int x, int y, int z){
		setXYZ(x, y, z);
	}
	
	
	public BglVector(BglVector vector){
		m_x = vector.m_x;
		m_y = vector.m_y;
		m_z = vector.m_z;
	}
	
	/**
	 * The array must hold at least three elements. Extra elements are ignored, and a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public BglVector(int[] vector){
		m_x = vector[0];
		m_y = vector[1];
		m_z = vector[2];
	}
	
	public BglVector setXYZ(int x, int y, int z){
		m_x = x;
		m_y = y;
		m_z = z;
		return this;
	}
	
	public int getX(){
		return m_x;
	}
	
	public int getY(){
		return m_y;
	}
	
	public int getZ(){
		return m_z;
	}
	
	public BglVector setX(int x){
		m_x = x;
		return this;
	}
	
	public BglVector setY(int y){
		m_y = y;
		return this;
	}
	
	public BglVector setZ(int z){
		m_z = z;
		return this;
	}
	
	/**
	 * The factor goes straight to EGL_Mul with no conversion, unlike addScaleVector, which
	 * converts its float first.
	 */
	public BglVector scale(int value){
		m_x = MiniBgl.EGL_Mul(m_x, value);
		m_y = MiniBgl.EGL_Mul(m_y, value);
		m_z = MiniBgl.EGL_Mul(m_z, value);
		return this;
	}
	
	/**
	 * Copies the values in the given vector to this vector.
	 * 
	 * @param vector
	 *            The vector whose values are copied.
	 */
	public BglVector setAs(BglVector vector) {
		// Copying onto itself is skipped since it changes nothing; a null argument throws
		// NullPointerException.
		if (vector != this) {
			m_x = vector.m_x;
			m_y = vector.m_y;
			m_z = vector.m_z;
		}
		return this;
	}
	
	public BglVector normalize(){
		MiniBgl.bglNormalize(this);
		return this;
	}
	
	/**
	 * Vlen's fixed-point result is converted to float, so length returns a float while the
	 * components stay ints.
	 */
	public float length(){
		return MiniBgl.EGL_FloatFromFixed(MiniBgl.Vlen(this));
	}
	
	// 回傳運算的結果
	public BglVector getSubstract(BglVector op) {
		BglVector result = new BglVector();
		MiniBgl.Vmm(this, op, result);
		return result;
	}
	
	// 直接修改相減的結果
	public BglVector subtract(BglVector op) {
		// A null operand leaves this vector unchanged instead of throwing.
		if (op != null)
			MiniBgl.Vmm(this, op, this);
		return this;
	}
	
	public int dot(BglVector op) {
		return MiniBgl.Vdot(this, op);
	}
	
	public BglVector cross(BglVector op){
		BglVector result = new BglVector();
		MiniBgl.Vcross(this, op, result);
		return result;
	}
	
    public BglVector addX(int dir) {
        m_x += dir;
        return this;
    }
    
    public BglVector addY(int dir) {
        m_y += dir;
        return this;
    }
    
    public BglVector addZ(int dir) {
        m_z += dir;
        return this;
    }
    
    /**
     * Adds the given vector to this, scaled by the given amount. This is used
     * to combine a vector and a scaled vector quantity into a single step.
     * 
     * @param dir
     *            The vector to add.
     * @param s
     *            The amount of the vector to add.
     */
    public BglVector addScaleVector(BglVector dir, float s){
		// The float scale is converted once and reused for all three components.
		int sx = MiniBgl.EGL_FixedFromFloat(s);
		m_x += MiniBgl.EGL_Mul(dir.m_x, sx);
		m_y += MiniBgl.EGL_Mul(dir.m_y, sx);
		m_z += MiniBgl.EGL_Mul(dir.m_z, sx);
		return this;
    }
    
    
	/**
	 * Writes this plus dir times s into result and leaves this unchanged. Result may be this
	 * vector, because each component is read before it is written.
	 */
	public void addScaleVector(BglVector dir, float s, BglVector result) {
		int sx = MiniBgl.EGL_FixedFromFloat(s);
		result.m_x = m_x + MiniBgl.EGL_Mul(dir.m_x, sx);
		result.m_y = m_y + MiniBgl.EGL_Mul(dir.m_y, sx);
		result.m_z = m_z + MiniBgl.EGL_Mul(dir.m_z, sx);
	}
    
    public BglVector negate() {
        m_x = -m_x;
        m_y = -m_y;
        m_z = -m_z;
        return this;
    }
	
	
	public String toString() {
		return "(" + 
				MiniBgl.EGL_FloatFromFixed(m_x) + ", " + 
				MiniBgl.EGL_FloatFromFixed(m_y) + ", " +
				MiniBgl.EGL_FloatFromFixed(m_z) + ")";
	}
	
    /**
     * Adds the offsets as raw ints, like addX, addY and addZ, with no float conversion.
     */
    public void moveBy(int fix_x, int fix_y, int fix_z){
    	m_x += fix_x;
    	m_y += fix_y;
    	m_z += fix_z;
    }

	private int m_x = 0;
	private int m_y = 0;
	private int m_z = 0;
}
