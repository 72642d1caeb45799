package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLFloatLine {
	
	private static final String TAG = "BGLFloatLine";
	
	/**
	 * mPoint is the start point for the direction and
	 * mDirection is a vector 
	 */
	private BGLFloatVector mPoint;
	private BGLFloatVector mDirection;
	
	/**
	 * Copies both inputs; the direction is stored normalized, so a zero-length direction gives an
	 * undefined line.
	 */
	public BGLFloatLine(BGLFloatVector pt, BGLFloatVector dir) {
		mPoint 		= new BGLFloatVector();
		mDirection 	= new BGLFloatVector();
		resetLine(pt, dir);
	}
	
	public BGLFloatLine(BglVector pt, BglVector dir) {
		mPoint 		= new BGLFloatVector();
		mDirection 	= new BGLFloatVector();
		resetLine(pt, dir);
	}
	
	/**
	 * Reset the line by new point(pt) and new direction(dir)
	 * @param pt
	 * @param dir
	 */
	public void resetLine(BglVector pt, BglVector dir) {
		mPoint.setAs(pt);
		mDirection.setAs(dir).normalize();
	}
	
	/**
	 * Reset the line by new point(pt) and new direction(dir)
	 * @param pt
	 * @param dir
	 */
	public void resetLine(BGLFloatVector pt, BGLFloatVector dir) {
		mPoint.setAs(pt);
		mDirection.setAs(dir).normalize();
	}
	
	/**
	 * Get the point carried by line.
	 */
	public BGLFloatVector getPoint() {
		// Returns the live start point; changing it moves the line.
		return mPoint;
	}
	
	/**
	 * Get the vector point to direction.
	 */
	public BGLFloatVector getDirection() {
		// Returns the live unit direction; changing it alters the line without renormalizing.
		return mDirection;
	}	
	
	/**
	 * Get point P(s) of line from an given s. See the formula below.
	 * P(s) = mPoint + s*mDirection
	 * return the new created point.
	 * @param s
	 * @return a new BGLFloatVector contains data the same as the P(s).
	 */
	public BGLFloatVector getPoint(float s) {
		return getPoint(s, null);
	}
	
	/**
	 * Get point P(s) of line from an given s. See the formula below.
	 * P(s) = mPoint + s*mDirection
	 * @param result is a BGLFloatVector use to contain the data.
	 * In case result is null, new vector will be created.
	 * @return result filled with the P(s).
	 */
	public BGLFloatVector getPoint(float s, BGLFloatVector result) {
		// Passing a reusable vector avoids an allocation per call.
		if(result == null){
			result = new BGLFloatVector();
		}
		result.setAs(mPoint);
		result.addScaleVector(mDirection, s);
		return result;
	}
	
	/**
	 * Get the projection of a point(pos) on line. 
	 * @param pos is the point to project.
	 * @return the projection on line.
	 */
	public BGLFloatVector getProjection(BGLFloatVector pos) {
		// Projection parameter t = dot(dir, pos - point) / |dir|^2; e.g. point (0,0,0), dir
		// (1,0,0), pos (3,4,0) gives t = 3 and projection (3,0,0).
		BGLFloatVector p 	= mPoint.getSubstract(pos);
		// p points from pos to mPoint, so the parameter is negated
		float t 			= -mDirection.dot(p) / mDirection.squareLength();
		p.setAs(mPoint).addScaleVector(mDirection, t);
		return p;
	}
	
	/**
	 * Get the projection of a point(pos) on line. 
	 * @param pos is the point to project.
	 * @return the projection on line.
	 */
	public BGLFloatVector getProjection(BglVector pos) {
		BGLFloatVector p 	= mPoint.getSubstract(pos);
		// p points from pos to mPoint, so the parameter is negated
		float t 			= -mDirection.dot(p) / mDirection.squareLength();
		p.setAs(mPoint).addScaleVector(mDirection, t);
		return p;
	}
}
