/*
 * Holds integer left, top, right and bottom edges, all zero initially.
 */
package com.sylerex.opengles;

public class BglRect {
	public BglRect() {
		m_left = 0;
		m_top = 0;
		m_right = 0;
		m_bottom = 0;
	}

	public int m_left;
	public int m_top;
	public int m_right;
	public int m_bottom;
}
