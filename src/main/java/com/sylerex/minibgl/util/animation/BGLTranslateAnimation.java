package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;

/**
 * This animation class deals with moving target to the destination position.
 */
public class BGLTranslateAnimation extends BGLAnimation<BGLObject> {
	
	//for temporary storage
	private static BGLFloatVector sTemp = new BGLFloatVector();
	
	//position settings
	private BGLFloatVector mStartPos;
	private BGLFloatVector mEndPos;
	private BGLFloatVector mDVec;
	private BGLFloatVector mObjPos = null;
	private boolean isAbsolute = true;

	/**
	 * Constructor to use when building a TranslateAnimation from code.
	 * 
	 * @param startPos Starting position, or null to start from the object's position.
	 * @param endPos Position of final destination.
	 * @param absolute Whether the positions are absolute or relative to the object's position.
	 */
	public BGLTranslateAnimation(BGLFloatVector startPos, BGLFloatVector endPos, boolean absolute) {
		if(endPos == null) {
			throw new IllegalArgumentException("destination position must be given!");
		}
		
		mEndPos = new BGLFloatVector(endPos);
		
		if(startPos != null) {
			mStartPos = new BGLFloatVector(startPos);
			
			// For relative positions, the difference waits until the object's position is known.
			if(absolute) {
				mDVec = endPos.getSubstract(startPos);
			}
		}
		isAbsolute = absolute;
	}
	
	/**
	 * Constructor to use when building a TranslateAnimation from code.
	 * 
	 * @param endPos Position of final destination.
	 * @param absolute Whether the position is absolute or relative to the object's position.
	 */
	public BGLTranslateAnimation(BGLFloatVector endPos, boolean absolute) {
		this(null, endPos, absolute);
	}

	@Override
    protected void applyTransformation(float interpolatedTime, BGLObject obj) {
    	// With no start given, an absolute animation starts from the object's position at the
    	// first frame, and a relative one from the origin.
    	if(mStartPos == null) {
    		mStartPos = isAbsolute ? new BGLFloatVector(obj.getPosition(1)) : new BGLFloatVector(); 
    	}
    	
    	// The object's position is added once. A relative move from 0 to (5,0,0) on an object at
    	// (10,2,0) becomes (10,2,0) to (15,2,0).
    	if(!isAbsolute && mObjPos == null) {
    		mObjPos = new BGLFloatVector(obj.getPosition(1));
    		mStartPos.add(mObjPos);
    		mEndPos.add(mObjPos);
    	}
    	
    	if(mDVec == null) {
    		mDVec = mEndPos.getSubstract(mStartPos);
    	}
    	
    	sTemp.setAs(mDVec).scale(interpolatedTime).add(mStartPos);
    	obj.setPosition(sTemp, 1);
	}

	@Override
	protected void applyEndTransformation(BGLObject obj) {
		// The end position is set exactly, without going through interpolation.
		obj.setPosition(mEndPos, 1);
	}
}
