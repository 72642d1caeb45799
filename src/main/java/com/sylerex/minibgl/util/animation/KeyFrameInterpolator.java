package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * A linear interpolator that also carries the number of key frames
 * an animation spans.
 */
public class KeyFrameInterpolator implements Interpolator{
    private int mIntervals = 10;

    public KeyFrameInterpolator(int count) {
    	// A count below 2 would leave zero intervals for getTimeStep to divide by.
    	if(count < 2) {
    		throw new RuntimeException("count should be bigger than or even to 2");
    	}
    	
    	// mIntervals stores the number of intervals, which is one less than the frames. Six frames
    	// give 5 intervals and a step of 0.2.
    	mIntervals = count - 1;
    }
    
    /**
     * Constructor used when a KeyFrameInterpolator is loaded from a resource.
     *
     * @param context Application context to use
     * @param attrs Attribute set from which to read values
     */
    public KeyFrameInterpolator(Context context, AttributeSet attrs) {
        // The default of 2 frames gives a single interval with a step of 1.0.
        this(
        	attrs.getAttributeIntValue(null, "frames", 2)
        );
    }
    
    @Override
    public float getInterpolation(float input) {
        // The interpolation is linear: output equals input.
        return input;
    }

    /**
     * This will return the progress time step for each frame from 0 to 1
     * as if the start frame is 0 and the end frame is 1. 
     * The points in-between are distributed evenly between 0 and 1.
     * For example, if the frame count given is 6, then the returned time step 
     * will be 0.2, or say, 20%:
     * <hr/>
     * 
     * frame 0: 0.0 <br/>
     * frame 1: 0.2 <br/>
     * frame 2: 0.4 <br/>
     * frame 3: 0.6 <br/>
     * frame 4: 0.8 <br/>
     * frame 5: 1.0 <br/>
     * 
     * <br/><hr/>
     * @return
     * The time step per frame from 0 to 1.
     */
    public float getTimeStep() {
    	return 1f / mIntervals;
    }

    /**
     * This will return the number of key frames the animation lasts,
     * which is the frame count given to the constructor.
     * 
     * @return
     * The number of frame as duration of the animation. 
     */
    public int getDurationFrameCount() {
    	return mIntervals + 1;
    }
}
