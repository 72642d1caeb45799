/*
 * Stores byte RGB components; the three-argument constructor leaves m_Reserved at its default of
 * zero.
 */
package com.sylerex.opengles;

public class BglColorRGB {
	public BglColorRGB() {
		m_R = 0;
		m_G = 0;
		m_B = 0;
		m_Reserved = 0;
	}

	public BglColorRGB(byte r, byte g, byte b) {
		m_R = r;
		m_G = g;
		m_B = b;
	}

	public byte m_R, m_G, m_B, m_Reserved;
}
