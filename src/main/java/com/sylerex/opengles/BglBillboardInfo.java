/*
 * Holds a billboard's position, width, height, visibility and alpha, all starting at zero.
 */
package com.sylerex.opengles;

public class BglBillboardInfo {
	public BglVector m_Pos;
	public int m_width;
	public int m_height;
	public int m_Vis;
	public int m_alpha;

	public BglBillboardInfo() {
		m_Pos = new BglVector();
		m_width = 0;
		m_height = 0;
		m_Vis = 0;
		m_alpha = 0;
	}
}
