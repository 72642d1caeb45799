/*
 * Pairs an RGB color with a multiplier that starts at MiniBgl.EGL_ONE.
 */
package com.sylerex.opengles;

public class BglAmbientLight {
	public BglColorRGB m_Color;
	public int m_Multiplier;

	public BglAmbientLight() {
		m_Color = new BglColorRGB();
		m_Multiplier = MiniBgl.EGL_ONE;
	}
}
