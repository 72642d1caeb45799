package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

/**
 * Implementation of planes used in 3D Mathematics.
 * <p>
 * Planes in the engine are represented by the equation ax+by+cz+d=0.
 * Planes are internally stored as a normal (also called the plane normal), a point on
 * the plane and the constant d.
 */
public class BGLPlane
{
	private static final String TAG = "BGLPlane";
	BGLFloatVector mPoint;
	BGLFloatVector mNormal;
	float mD;
	
	private static BGLFloatLine sTempLine = null;

	/**
	 * Construct a plane from a point on the plane and a normal
	 * @param pt a point on the plane
	 * @param normal a Normal vector of the plane
	 */
	public BGLPlane(BGLFloatVector pt, BGLFloatVector normal) {
		mNormal = normal;
		mPoint = pt;
		// d = -n·p, so n·x + d = 0 holds at x = p. For example, normal (0,0,1) with point (0,0,5)
		// gives d = -5. The normal is kept by reference and is not normalized.
		mD = -normal.dot(pt); // d = -distance from origin to plane along normal vector, d is used for plane equation
	}
	
	public BGLPlane(BglVector pt, BglVector normal) {
		mPoint = new BGLFloatVector(pt);
		mNormal = new BGLFloatVector(normal);
		mD = -mNormal.dot(mPoint); // d = -distance from origin to plane along normal vector, d is used for plane equation
	}
	
	
	/**
	 * Construct a plane from a normal vector and the constant d
	 * of the plane equation.
	 */
	public BGLPlane(BGLFloatVector normal, float d) {
		mD = d / normal.length();
		mNormal = normal;
		// The stored point is where the plane meets the z axis, so the normal's z component must
		// be nonzero. For example, normal (0,0,2) with d = -4 gives the point (0,0,2). The
		// caller's normal vector is normalized in place.
		mPoint = new BGLFloatVector(0, 0, -d / normal.mV[2]);
		mNormal.normalize();		
	}	

	
	
	/**
	 * Get a point on the plane.
	 */
	public BGLFloatVector getPoint () { return mPoint; }
	
	/**
	 * Get the normal of the plane.
	 */
	public BGLFloatVector getNormal() {
		return mNormal;
	}
	/**
	 * Get the d value of the plane
	 */
	public float getD () { return mD; }

	/**
	 * Given a plane and a line, compute the intersection of the line and the plane in
	 * 3 dimensional space
	 * @param line : the intersecting line
	 * @param pt : returning parameter for intersecting point
	 * @return s: the line parameter of the intersecting point
	 */
	public float getIntersectionPointWithLine(BGLFloatLine line, BGLFloatVector pt ) {

		BGLFloatVector w = mPoint.getSubstract(line.getPoint()); // mPoint - line.mPoint
		float nw =  - ( mNormal.dot(w) );
		float nu =  - (mNormal.dot(line.getDirection()));
		float s;
		// s = n·(p - l0) / n·u. A line parallel to the plane makes nu zero, so s becomes infinite
		// or NaN.
		s = nw / nu;
		line.getPoint(s, pt); 
		return s;
	}
	/**
	 * Set the plane equation by given plane equation parameters and auto normalize
	 */	
	public void setPlaneEquation(float a, float b, float c, float d) {
		mNormal.setXYZ(a, b, c);
		// c must be nonzero. For example, (0,0,2,-4) gives point (0,0,2), normal (0,0,1) and d =
		// -2.
		mPoint.setXYZ( 0, 0, -d / c);
		float length_1 = 1.f / mNormal.length();
		mD = d * length_1;
		mNormal.scale(length_1);
	}
	/**
	 * Calculate the distance between a point and a plane.
	 * 
	 * Depending on the side of the plane that the point is on, the distance returned
	 * will be either positive or negative (positive if the point is 'above' the plane
	 * relative to the plane normal, negative if it is 'below').
	 */
	public float distanceWithPoint(BGLFloatVector pt) {
		return mNormal.dot(pt) + mD;
	}
	
	/**
	 * Calculates which side of a plane a point is.
	 * @param pt Point to check
	 * @return 0 if the point is on the same side as the normal,
	 * 		1 if the point is on the plane, or 2 if the point is on
	 * 		the opposite side to the normal.	
	 */
	public int sideOfPlane(BGLFloatVector pt) {
		float distance = mNormal.dot(pt) + mD;
		
		// The comparison is exact, so only a distance of exactly zero counts as lying on the
		// plane.
		return (distance > 0) ? 0 : ( distance == 0 ? 1 : 2 );
	}
	

	
	/**
	 * Projecting a vector onto the plane.
	 * <p>
	 * The projection is v - ((v.n) / |n|^2) n, stored in the given projection vector.
	 * @return a projection 
	 */
	public BGLFloatVector getVectorProjection( BGLFloatVector vector, BGLFloatVector projection  ) {
		// For example, n = (0,0,2) and v = (1,1,1): v·n = 2 and |n|² = 4, so 0.5n = (0,0,1) is
		// subtracted, giving (1,1,0).
		return projection.setAs(mNormal).scale(vector.dot(mNormal)).scale(1 / mNormal.squareLength()).negate().add(vector);
	}
	
	/**
	 * Given the x and y coordinate on screen and Plane Information to get 3D position.
	 * 
	 * @param camera Camera attached to canvas.
	 * @param x: Screen x.
	 * @param y: Screen y.
	 * @param pos: Returning parameter for 3D position.
	 * @return: the reference of pos.
	 */
	public BGLFloatVector getProjectionFromScreen(BGLCamera camera, int x, int y, BGLFloatVector pos) {
		if (pos == null)
			pos = new BGLFloatVector();
		// The line is static and shared by all planes, so calls from different threads must not
		// overlap.
		sTempLine = camera.getShootingLine(x, y, sTempLine );
		getIntersectionPointWithLine(sTempLine, pos);
		return pos;
	}
	
    @Override
    public String toString()
    {
        return "normal = " + mNormal + ", d = " + mD;
    }
	
}
