/*
 * Holds a material flag, ambient and diffuse colors with their multipliers, self-illumination and
 * a texture handle. Both colors start zeroed.
 */
package com.sylerex.opengles;

public class BglMaterial {

	public BglMaterial() {
		m_AmbientColor = new BglColorRGBA();
		m_DiffuseColor = new BglColorRGBA();
	}

	public int m_Flag;
	public BglColorRGBA m_AmbientColor;
	public int m_AmbientMult;
	public BglColorRGBA m_DiffuseColor;
	public int m_DiffMult;
	public int m_SelfIllum;
	public int m_TextureHd;
}
