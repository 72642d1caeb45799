/*
 * Stores a box's min and max corners, both starting at the origin, and prints them.
 */
package com.sylerex.opengles;

public class BglBoundBox {
	public BglVector m_BB_Min;
	public BglVector m_BB_Max;

	public BglBoundBox() {
		m_BB_Min = new BglVector(0, 0, 0);
		m_BB_Max = new BglVector(0, 0, 0);
	}
	
    public String toString(){
    	return "min = " + m_BB_Min + ", max = " + m_BB_Max ;
    }
}
