/*
 * Represents a triangle as a local frame, a material handle and exactly three vertices created up
 * front.
 */
package com.sylerex.opengles;

public class BglPolygon {
	public BglPolygon() {
		m_Wcs = new BglLocalWorld();
		m_Material = new BglHandle();
		m_Vertexs = new BglVertex[3];
		for(int i = 0;i < 3;i++)
			m_Vertexs[i] = new BglVertex();
	}

	public BglLocalWorld m_Wcs;
	public BglHandle m_Material;
	public BglVertex[] m_Vertexs;
}
