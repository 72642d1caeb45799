/*
 * Stores four byte color components including alpha, all zero in the no-argument constructor.
 */
package com.sylerex.opengles;

public class BglColorRGBA {
	public BglColorRGBA() {
		m_R = 0;
		m_G = 0;
		m_B = 0;
		m_A = 0;
	}

	public BglColorRGBA(byte r, byte g, byte b, byte a) {
		m_R = r;
		m_G = g;
		m_B = b;
		m_A = a;
	}

	public byte m_R, m_G, m_B, m_A;
}
