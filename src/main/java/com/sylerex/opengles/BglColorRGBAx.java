/*
 * Same four-channel color layout as BglColorRGBA, but with int components instead of bytes.
 */
package com.sylerex.opengles;

public class BglColorRGBAx {
	public BglColorRGBAx() {
		m_R = 0;
		m_G = 0;
		m_B = 0;
		m_A = 0;
	}

	public BglColorRGBAx(int r, int g, int b, int a) {
		m_R = r;
		m_G = g;
		m_B = b;
		m_A = a;
	}

	public int m_R, m_G, m_B, m_A;
}
