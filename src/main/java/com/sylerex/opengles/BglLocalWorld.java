/*
 * Describes a local coordinate frame as a base point and three axis vectors, each owned by this
 * object. setAs copies values into those vectors rather than sharing the source's instances.
 */
package com.sylerex.opengles;

public class BglLocalWorld {
	public BglLocalWorld() {
		m_Base = new BglVector(0, 0, 0);
		m_X = new BglVector(0, 0, 0);
		m_Y = new BglVector(0, 0, 0);
		m_Z = new BglVector(0, 0, 0);
	}
	
	public void setAs(BglLocalWorld ucs){
		m_Base.setAs(ucs.m_Base);
		m_X.setAs(ucs.m_X);
		m_Y.setAs(ucs.m_Y);
		m_Z.setAs(ucs.m_Z);
	}
	
	public String toString(){
		return "base : " + m_Base.toString() +
				", mX : " + m_X.toString() +
				", mY : " + m_Y.toString() +
				", mZ : " + m_Z.toString();
	}

	public BglVector m_Base;
	public BglVector m_X;
	public BglVector m_Y;
	public BglVector m_Z;

}
