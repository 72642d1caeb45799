package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;

/**
 * This animation class deals with scaling target to the destination scale.
 */
public class BGLScaleAnimation extends BGLAnimation<BGLObject> {
	
	//for temporary storage
	private static BGLFloatVector sTemp = new BGLFloatVector();
	
	//scaling vector settings
	private boolean isAbsolute = true;
	private BGLFloatVector mStartScale;
	private BGLFloatVector mEndScale;
	private BGLFloatVector mDVec;
	private BGLFloatVector mObjScale = null;
	
	/**
	 * Constructor to use when building a ScaleAnimation from code.
	 * 
	 * @param startScale Starting scale, or null to start from the object's scale.
	 * @param endScale Destination scale.
	 * @param absolute Whether the scales are absolute or relative to the object's scale.
	 */
	public BGLScaleAnimation(BGLFloatVector startScale, BGLFloatVector endScale, boolean absolute) {
		if(endScale == null) {
			throw new IllegalArgumentException("destination position must be given!");
		}
		
		mEndScale = new BGLFloatVector(endScale);
		
		if(startScale != null) {
			mStartScale = new BGLFloatVector(startScale);
			
			// For relative scales, the difference waits until the object's scale is known.
			if(absolute) {
				mDVec = endScale.getSubstract(startScale);
			}
		}
		
		isAbsolute = absolute;
	}
	
	/**
	 * Constructor to use when building a ScaleAnimation from code.
	 * 
	 * @param endScale Destination scale.
	 * @param absolute Whether the scale is absolute or relative to the object's scale.
	 */
	public BGLScaleAnimation(BGLFloatVector endScale, boolean absolute) {
		this(null, endScale, absolute);
	}
	
    @Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
    	// With no start given, an absolute animation starts from the object's scale at the first
    	// frame, and a relative one from unit scale.
    	if(mStartScale == null) {
    		mStartScale = isAbsolute ? obj.getScale(mStartScale) : new BGLFloatVector(1f, 1f, 1f);
    	}
    	
    	// Relative scales are multiplied by the object's scale once, per component. Start (1,1,1),
    	// end (2,2,2) and object (3,1,1) become (3,1,1) and (6,2,2).
    	if(!isAbsolute && mObjScale == null) {
    		mObjScale = obj.getScale(mObjScale);

    		mStartScale.setX(mStartScale.getX() * mObjScale.getX());
    		mStartScale.setY(mStartScale.getY() * mObjScale.getY());
    		mStartScale.setZ(mStartScale.getZ() * mObjScale.getZ());

    		mEndScale.setX(mEndScale.getX() * mObjScale.getX());
    		mEndScale.setY(mEndScale.getY() * mObjScale.getY());
    		mEndScale.setZ(mEndScale.getZ() * mObjScale.getZ());
    	}
    	
    	// The difference is computed only once, after the start and end have become final.
    	if(mDVec == null) {
    		mDVec = mEndScale.getSubstract(mStartScale);
    	}
    	
    	sTemp.setAs(mDVec).scale(interpolatedTime).add(mStartScale);
    	obj.scaleTo(sTemp);
    }

	@Override
	protected void applyEndTransformation(BGLObject obj) {
		// The end scale is set exactly, without going through interpolation.
		obj.scaleTo(mEndScale.getX(), mEndScale.getY(), mEndScale.getZ());
	}
}
