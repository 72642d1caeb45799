package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLEffect;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLUniform;
import com.sylerex.opengles.BglUniformBase;
import com.sylerex.opengles.BglUniformFloat;
import com.sylerex.opengles.MiniBgl;

/**
 * This class provides kinds of usual animation for effect.
 */
public class BGLEffectAnimation extends BGLAnimation<BGLObject>{

    private BGLEffect mEffect;
    private BGLUniform mUniform;
    private BglUniformBase mStartValue;
    private BglUniformBase mEndValue;
    private TypeEvaluator mEvaluator;
	
	/**
	 * The start and end values are kept by reference and passed to the evaluator on every frame.
	 */
	public BGLEffectAnimation(BGLEffect effect, BGLUniform uniform, 
			BglUniformBase startValue, BglUniformBase endValue, 
			TypeEvaluator evaluator) {
	    super();
	    mEffect = effect;
	    mUniform = uniform;
	    mStartValue = startValue;
	    mEndValue = endValue;
	    mEvaluator = evaluator;
	}
	
    /**
     * Create a animation. It animates the float uniform named by uniform of the effect named by
     * effect in the effect xml file named by effectFile, from startValue to endValue.
     *
     * @param context Application context.
     * @param attrs Attribute set from which to read values
     */
    public BGLEffectAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEffect = BGLEffect.getEffectByName(attrs.getAttributeValue(null, "effectFile"), attrs.getAttributeValue(null, "effect"));
        mUniform = mEffect.getUniformByName(attrs.getAttributeValue(null, "uniform"));
        BglUniformFloat start = new BglUniformFloat(MiniBgl.U_FLOAT), end = new BglUniformFloat(MiniBgl.U_FLOAT);
        start.setValue(0, attrs.getAttributeFloatValue(null, "startValue", 0));
        end.setValue(0, attrs.getAttributeFloatValue(null, "endValue", 0));
        mStartValue = start;
        mEndValue = end;
        mEvaluator = new BGLUniformFloatEvaluator();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, BGLObject object) {
    	// The evaluator must return a BglUniformBase, or the cast throws. The result is written
    	// into the uniform, and the effect is reassigned to the object on every frame.
    	BglUniformBase value = (BglUniformBase)mEvaluator.evaluate(
    			interpolatedTime, mStartValue, mEndValue);
    	mUniform.setUniformData(value);
    	object.setEffect(mEffect);
    }
}
