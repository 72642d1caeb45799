/*
 * Sampler uniform typed as MiniBgl.U_SAMPLER2D. Its value starts as the given handle's int and can
 * be replaced.
 */
package com.sylerex.opengles;

public class BglUniformSampler2D extends BglUniformBase {
	public BglUniformSampler2D(BglHandle textureHD) {
		this.m_type = MiniBgl.U_SAMPLER2D;
		setValue(textureHD.getHandle());
	}

	public void setValue(int sampler2D) {
		m_sampler2D = sampler2D;
	}

	public int getValue() {
		return m_sampler2D;
	}
}
