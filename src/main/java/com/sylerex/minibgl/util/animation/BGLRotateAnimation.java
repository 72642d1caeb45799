package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLFloatLocalWorld;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLQuaternion;

/**
 * An animation that controls the rotation of an object about a given axis,
 * keeping its position.
 */
public class BGLRotateAnimation extends BGLAnimation<BGLObject> {

    //for temporary storage
    private BGLFloatLocalWorld mUcs = new BGLFloatLocalWorld();
    private BGLQuaternion mQuaternion = new BGLQuaternion(0.0f, 0.0f, 0.0f, 0.0f);
    private BGLFloatVector mTempVec = new BGLFloatVector();

    //rotation settings
    private BGLFloatVector mRotationAxis;
    private float mStartDegree;
    private float mDegreeDiff;

    /**
     * Constructor used when a RotateAnimation is loaded from a resource. The rotation axis is
     * given by axisX, axisY and axisZ, the degrees by startDegree and endDegree.
     *
     * @param context Application context to use
     * @param attrs Attribute set from which to read values
     */
    public BGLRotateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRotationAxis = new BGLFloatVector(attrs.getAttributeFloatValue(null, "axisX", 0),
                attrs.getAttributeFloatValue(null, "axisY", 0), attrs.getAttributeFloatValue(null, "axisZ", 0));
        mStartDegree = attrs.getAttributeFloatValue(null, "startDegree", 0);
        mDegreeDiff = attrs.getAttributeFloatValue(null, "endDegree", 0) - mStartDegree;
    }

    /**
     * Constructor to use when building a RotateAnimation from code
     *
     * @param rotationAxis Axis which to rotate about around
     * @param startDegree Starting degree about the rotation axis
     * @param endDegree Degree to rotate about the rotation axis
     */
    public BGLRotateAnimation(BGLFloatVector rotationAxis, float startDegree, float endDegree) {
        // The axis is copied, so later changes to the caller's vector do not affect this
        // animation.
        mRotationAxis = new BGLFloatVector(rotationAxis);
        mStartDegree = startDegree;
        mDegreeDiff = endDegree - startDegree;
    }

    @Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
		// The angle goes linearly from the start degree to the end degree.
		mQuaternion.setAs(mRotationAxis, mStartDegree + mDegreeDiff * interpolatedTime);
        // The base position is saved, then zeroed before the rotated transform is written back and
        // restored afterwards. This keeps the rotation about the object's own position.
        obj.getTransform(mUcs, 1);
        mTempVec.setAs(mUcs.base);
        mUcs.setRotation(mQuaternion);
        mUcs.base.setXYZ(0, 0, 0);
        obj.setTransform(mUcs, 1);
        obj.setPosition(mTempVec, 1);
	}
}
