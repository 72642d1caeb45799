package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;

/**
 * This evaluator can be used to perform type interpolation between float vector values.
 */
public class BGLFloatVectorEvaluator implements android.animation.TypeEvaluator {

    /**
     * The difference is computed on the first call and cached. Later calls reuse it whatever end
     * value they pass.
     */
    private BGLFloatVector mDiff = null;
    private BGLFloatVector mTemp = new BGLFloatVector();

	@Override
	public Object evaluate(float fraction,
			Object startValue, Object endValue) {
        if(mDiff == null) {
        	mDiff = new BGLFloatVector((BGLFloatVector)endValue).substract((BGLFloatVector)startValue);
        }
		
        // The same mTemp instance is returned every call, so callers must copy it before the next
        // evaluate.
        return mTemp.setAs(mDiff).scale(fraction).add((BGLFloatVector)startValue);
	}

}
