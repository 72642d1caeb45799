/*
 * Bundles a position, a normal and a 2D texture coordinate for one vertex, all set to zero.
 */
package com.sylerex.opengles;

public class BglVertex {
	public BglVertex() {
		m_Vertex = new BglVector();
		m_Normal = new BglVector();
		m_Uv = new BglVector2();
		m_Vertex.setXYZ(0, 0, 0);
		m_Normal.setXYZ(0, 0, 0);
		m_Uv.setXY(0, 0);
	}

	public BglVector m_Vertex;
	public BglVector m_Normal;
	public BglVector2 m_Uv;
}
