/*
 * Holds a window's position, width, height and flag as ints, either zeroed or set all at once.
 */
package com.sylerex.opengles;

public class BglWindow {
	public BglWindow() {
		m_x = 0;
		m_y = 0;
		m_w = 0;
		m_h = 0;
		m_Flag = 0;
	}

	public BglWindow(int x, int y, int w, int h, int Flag) {
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
		m_Flag = Flag;
	}

	public int m_x;
	public int m_y;
	public int m_w;
	public int m_h;
	public int m_Flag;
}
