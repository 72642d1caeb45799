/*
 * Holds image width, height, format and an int data field, all zero initially.
 */
package com.sylerex.opengles;

public class BglImageInfo {
	public BglImageInfo() {
		m_width = 0;
		m_height = 0;
		m_format = 0;
		m_data = 0;
	}
	public int m_width;
	public int m_height;
	public int m_format;
	public int m_data;
}
