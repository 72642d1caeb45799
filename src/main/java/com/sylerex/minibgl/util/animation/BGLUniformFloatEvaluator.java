/*
 * Linearly interpolates the first float of two uniform values as start + fraction * (end - start),
 * so 2 to 6 at 0.25 gives 3.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.opengles.BglUniformBase;
import com.sylerex.opengles.BglUniformFloat;
import com.sylerex.opengles.MiniBgl;

/**
 * This evaluator can be used with BGLUniform to perform type interpolation between its float values.
 */
public class BGLUniformFloatEvaluator implements TypeEvaluator<BglUniformBase> {

    private BglUniformFloat mValue = new BglUniformFloat(MiniBgl.U_FLOAT);

	@Override
	public BglUniformBase evaluate(float fraction,
                                   BglUniformBase startValue, BglUniformBase endValue) {
		BglUniformFloat startV = (BglUniformFloat)startValue;
		BglUniformFloat endV = (BglUniformFloat)endValue;

        float diff = endV.getValue(0) - startV.getValue(0);
        mValue.setValue(0, startV.getValue(0) + fraction * diff);

		// Each call returns this same instance, so the result must be used or copied before the
		// next evaluate.
		return mValue;
	}
}
