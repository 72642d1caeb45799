/*
 * Gives an animatable handle one active animation that is driven from control(). startAnimation
 * first clears any earlier animation and then records the transform save count. clearAnimation and
 * stopAnimation go back to that recorded count: clearAnimation discards down to it, and
 * stopAnimation restores to it when complete is true or discards to it otherwise. On each control
 * pass, onAnimationControl initializes the animation the first time it is needed, then applies its
 * transformation at the current uptime until the animation reports it has ended.
 */
package com.sylerex.minibgl.util;

import android.os.SystemClock;

import com.sylerex.minibgl.util.animation.BGLAnimation;

public abstract class BGLAbstractAnimatable<T extends BGLAnimatable> extends BGLHandle implements BGLAnimatable{
    // ===========================================================
    // Fields
    // ===========================================================
    protected BGLAnimation<T> mAnimation = null;
    protected int mCurrentCount;

    // ===========================================================
    // Methods
    // ===========================================================

    public void startAnimation(BGLAnimation<T> anim){
        // The previous animation is cleared first, so its transforms are discarded back to its own
        // count before the new save count is taken.
        clearAnimation();
        mCurrentCount = saveTransform();
        mAnimation = anim;
        if(mAnimation != null){
            mAnimation.start();
        }
    }

    public void clearAnimation(){
        if(mAnimation != null){
            mAnimation = null;
            // The field is nulled before discarding, so getAnimation already returns null while
            // the transform stack is being unwound.
            discardTransformToCount(mCurrentCount);
        }
    }

    public void stopAnimation(boolean complete){
        if(mAnimation != null){
            // The animation is cancelled before the stack is unwound, so it no longer drives the
            // object when the transforms are restored or discarded.
            mAnimation.cancel();
            if(complete){
                restoreTransformToCount(mCurrentCount);
            }
            else{
                discardTransformToCount(mCurrentCount);
            }
            mAnimation = null;
        }
    }

    public BGLAnimation<T> getAnimation(){
        return mAnimation;
    }

    protected void onAnimationControl(){
        // called from control()

        if(mAnimation != null && !mAnimation.hasEnded()){
            // Initialization is lazy and happens on the first control pass, not in startAnimation.
            if(!mAnimation.isInitialized()){
                mAnimation.initialize();
            }
            ((BGLAnimation) mAnimation).getTransformation(SystemClock.uptimeMillis(), this);
        }
    }
}
