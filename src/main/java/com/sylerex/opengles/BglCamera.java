/*
 * Holds camera eye and target points plus field of view and clip distances, all zero initially.
 */
package com.sylerex.opengles;

public class BglCamera {
	public BglVector m_From;
	public BglVector m_At;
	public int m_Fov;
	public int m_Near_Clip;
	public int m_Far_Clip;

	public BglCamera() {
		m_From = new BglVector(0, 0, 0);
		m_At = new BglVector(0, 0, 0);
		m_Fov = 0;
		m_Near_Clip = 0;
		m_Far_Clip = 0;
	}
}
