package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLEffect;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLUniform;
import com.sylerex.opengles.BglUniformBase;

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
     * Create a animation.
     *
     * @param context Application context.
     * @param attrs Attribute set from which to read values
     */
    public BGLEffectAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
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
