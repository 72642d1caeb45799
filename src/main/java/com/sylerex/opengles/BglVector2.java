/*
 * Holds a mutable pair of integer coordinates, both zero at start, set together by a chainable
 * setter.
 */
package com.sylerex.opengles;

public class BglVector2 {
	public BglVector2() {
		m_x = 0;
		m_y = 0;
	}
	
	public BglVector2 setXY(int x, int y){
		m_x = x;
		m_y = y;
		return this;
	}
	
	public int getX(){
		return m_x;
	}
	
	public int getY(){
		return m_y;
	}
	
	private int m_x = 0;
	private int m_y = 0;
}
