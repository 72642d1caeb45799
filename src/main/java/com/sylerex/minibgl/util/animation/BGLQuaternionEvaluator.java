package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLQuaternion;

/**
 * This evaluator can be used to perform type interpolation between quaternion values.
 */
public class BGLQuaternionEvaluator implements android.animation.TypeEvaluator {

    private BGLFloatVector mStartAxis = null;
    private BGLFloatVector mAxisDiff = null;
    private float mStartAngle = 0.0f;
    private float mAngleDiff = 0.0f;
    private BGLFloatVector mTemp = new BGLFloatVector();
    private BGLQuaternion mQuat = new BGLQuaternion(0.0f, 0.0f, 0.0f, 0.0f);

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both axes are normalized and cached on the first call. Later calls ignore the values
        // passed in.
        if(mAxisDiff == null) {
            BGLQuaternion sq = (BGLQuaternion)startValue;
            BGLQuaternion eq = (BGLQuaternion)endValue;

            BGLFloatVector sv = sq.getVector(), ev = eq.getVector();
            // A rotation of 0 degrees has a zero axis, which cannot be normalized; it takes the
            // other end's axis, and when both ends are 0 degrees any axis will do.
            mTemp.setAs(sv.length() == 0 ? ev : sv);
            if(mTemp.length() == 0)
                mTemp.setXYZ(0, 0, 1);
            mTemp.normalize();
            mStartAxis = new BGLFloatVector(mTemp);
            mAxisDiff = new BGLFloatVector(ev.length() == 0 ? mTemp : ev).normalize().substract(mTemp);
            mStartAngle = sq.getRotationDegree();
            mAngleDiff = eq.getRotationDegree() - sq.getRotationDegree();
        }

        // The axis is interpolated linearly between the normalized axes and then renormalized, and
        // the angle is linear in degrees. The shared mQuat is returned.
        mTemp.setAs(mAxisDiff).scale(fraction).add(mStartAxis).normalize();
        mQuat.setAs(mTemp, mStartAngle + mAngleDiff * fraction);

        return mQuat;
    }
}
