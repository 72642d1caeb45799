/*
 * Collects the parameters for one light: position, ambient, diffuse and specular colors, spot
 * direction, exponent and cutoff, three attenuation terms, a world handle, a flag and a
 * multiplier.
 */
package com.sylerex.opengles;

/*****************************************************************************
 * The bgl_omniLight structure which contains
 * data for omni-directional lights.
 *****************************************************************************/
public class BglOmniLight {
	public BglOmniLight() {
		m_Pos = new BglVector();
		m_AmbientColor = new BglColorRGB();
		m_DiffuseColor = new BglColorRGB();
		m_SpecularColor = new BglColorRGB();
		m_spotDirection = new BglVector();
		m_spotExponent = 0;
		m_spotCutoff = 0;
		m_constAttenuation = 0;
		m_linearAttenuation = 0;
		m_quadraticAttenuation = 0;
		m_WorldHd = 0;
		m_flag = 0;
		// Every other scalar starts at zero; only the multiplier starts at MiniBgl.EGL_ONE.
		m_Multiplier = MiniBgl.EGL_ONE;
	}

	public BglVector m_Pos;
	public BglColorRGB m_AmbientColor;
	public BglColorRGB m_DiffuseColor;
	public BglColorRGB m_SpecularColor;
	public BglVector m_spotDirection;
	public int m_spotExponent;
	public int m_spotCutoff;
	public int m_constAttenuation;
	public int m_linearAttenuation;
	public int m_quadraticAttenuation;
	public int m_WorldHd;
	public int m_flag;

	public int m_Multiplier;
}
