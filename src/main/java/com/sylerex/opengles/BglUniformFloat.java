/*
 * Float uniform of a caller-given type; indices outside 0 to 99 throw
 * ArrayIndexOutOfBoundsException.
 */
package com.sylerex.opengles;

public class BglUniformFloat extends BglUniformBase {

	public BglUniformFloat(int type) {
		m_type = type;
	}

	public void setValue(int index, float v) {
		m_fArray[index] = v;
	}

	public float getValue(int index) {
		return m_fArray[index];
	}

}
