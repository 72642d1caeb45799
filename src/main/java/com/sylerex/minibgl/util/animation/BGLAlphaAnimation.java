/*
 * Fades a BGLAbstractAnimatable by setting its alpha on every frame to a straight-line blend
 * between a start level and an end level. The blend uses the interpolated time that the base
 * animation passes to applyTransformation.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLAbstractAnimatable;

/**
 * An animation that controls the alpha level of an object.
 * Useful for fading things in and out.
 */
public class BGLAlphaAnimation extends BGLAnimation<BGLAbstractAnimatable> {
    private Float mOriginalAlpha = null;

    private float mStartAlpha;
    private float mEndAlpha;

    /**
     * Signed span from start to end, computed once in the constructor; it is negative for a
     * fade-out.
     */
    private float mAlphaDiff;

    /**
     * Creates an alpha animation running from one alpha level to another.
     *
     * @param startAlpha Alpha level at the start of the animation
     * @param endAlpha Alpha level at the end of the animation
     */
    public BGLAlphaAnimation(float startAlpha, float endAlpha) {
        mStartAlpha = startAlpha;
        mEndAlpha = endAlpha;
        mAlphaDiff = mEndAlpha - mStartAlpha;
    }

    /**
     * Changes the alpha property of the supplied object.
     */
    @Override
    protected void applyTransformation(final float interpolatedTime, final BGLAbstractAnimatable obj) {
        // With start 0.2 and end 1.0 the span is 0.8, so an interpolated time of 0.5 sets alpha to
        // 0.2 + 0.4 = 0.6.
        final float alpha = mStartAlpha + (mAlphaDiff * interpolatedTime);
        obj.setAlpha(alpha);
    }

}
