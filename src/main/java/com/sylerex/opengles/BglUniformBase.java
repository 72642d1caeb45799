/*
 * Shared uniform storage: a type, 100 floats and a sampler index defaulting to -1.
 */
package com.sylerex.opengles;

public class BglUniformBase {
	protected float[] m_fArray = new float[100];
	protected int m_type = 0;
	protected int m_sampler2D = -1;

	protected BglUniformBase() {

	}

	public int getType() {
		return m_type;
	}

}
