package com.sylerex.minibgl.util;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import com.sylerex.minibgl.util.animation.BGLFloatVectorEvaluator;
import com.sylerex.minibgl.util.animation.BGLQuaternionEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Animates properties of one BGLObject in batches. Each property call queues a from/to pair and
 * reposts a starter runnable, so all calls made before the next pass of the target's queue share
 * one ValueAnimator.
 */
public class BGLObjectPropertyAnimator {

	/**
	 * The target object whose properties are animated by this animator
	 */
	private final BGLObject mTarget;

	// Bit flags of the animatable properties; a PropertyBundle's mask is a combination of these.
	private static final int NONE = 0x00;
	private static final int POSITION = 0x01;
	private static final int SCALE= 0x02;
	
	private static final int ROTATION = 0x04;
	private static final int ALPHA = 0x08;
	private static final int KEY_FRAME = 0x10;
	/**
	 * A bundle holding any of these bits applies the temporary transform to the target after each
	 * update.
	 */
	private static final int TRANSFORM_MASK = POSITION | SCALE | ROTATION ;

	// Duration and start delay should be stored separately from the actual ValueAnimator
	// that we're using under the hood here; we always set them on that ValueAnimator just
	// prior to starting it, so keeping them separate here as well is cleaner than reading
	// them from the ValueAnimator.
	private long mDuration;
	/**
	 * The flags tell "never set" apart from zero, so the ValueAnimator's own defaults stay in
	 * force until a setter is called.
	 */
	private boolean mDurationSet = false;
	private long mStartDelay = 0;
	private boolean mStartDelaySet = false;
	private TimeInterpolator mInterpolator;
	private boolean mInterpolatorSet = false;
	private Animator.AnimatorListener mListener = null;
	private AnimatorEventListener mAnimatorEventListener = new AnimatorEventListener();

	// Animations are started by posting a Runnable to the target, which allows multiple
	// property changes to be batched together; the pending properties and values are held
	// here until the actual ValueAnimator is set up and started.
	ArrayList<NameValuesHolder> mPendingAnimations = new ArrayList<NameValuesHolder>();

	// Internal representation of an animation property and value, to be passed to the ValueAnimator
	// running the show
	private static class NameValuesHolder {
		int mNameConstant;
		Object mFromValue;
		Object mToValue;
		TypeEvaluator mEvaluator;

		NameValuesHolder(int nameConstant, Object fromValue, Object toValue,
				TypeEvaluator evaluator) {
			mNameConstant = nameConstant;
			mFromValue = fromValue;
			mToValue = toValue;
			mEvaluator = evaluator;
		}

		Object evaluate(float fraction) {
			return mEvaluator.evaluate(fraction, mFromValue, mToValue);
		}
	}

	// Runnable posted to the target to start the pending animations
	private Runnable mAnimationStarter = new Runnable() {
		@Override
		public void run() {
			startAnimation();
		}
	};
	private HashMap<Animator, PropertyBundle> mAnimatorMap =
			new HashMap<Animator, PropertyBundle>();
	
	private BGLFloatLocalWorld mTempUcs;
	/**
	 * Constructor. Reads the current transform of the target into a temporary holder.
	 *
	 * @param target The object whose properties are being animated by this animator
	 */
	BGLObjectPropertyAnimator(BGLObject target) {
		mTarget = target;
		mTempUcs = new BGLFloatLocalWorld();
		// Seeds the temporary transform with the target's current one. Position, scale and
		// rotation updates are later written into this object, not into the target.
		target.getTransform( mTempUcs , 1);
	}

	/**
	 * Sets the duration for the underlying animator that animates the requested properties.
	 * By default, the animator uses the default value for ValueAnimator. Calling this method
	 * will cause the declared value to be used instead.
	 * @param duration The length of ensuing property animations, in milliseconds. The value
	 * cannot be negative.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public BGLObjectPropertyAnimator setDuration(long duration) {
		// The check runs before the flag is set, so a rejected value leaves the earlier setting in
		// place.
		if (duration < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " +
					duration);
		}
		mDurationSet = true;
		mDuration = duration;
		return this;
	}

	/**
	 * Returns the current duration of property animations. If the duration was set on this
	 * object, that value is returned. Otherwise, the default value of the underlying Animator
	 * is returned.
	 *
	 * @see #setDuration(long)
	 * @return The duration of animations, in milliseconds.
	 */
	public long getDuration() {
		if (mDurationSet) {
			return mDuration;
		} else {
			// Just return the default from ValueAnimator, since that's what we'd get if
			// the value has not been set otherwise
			return new ValueAnimator().getDuration();
		}
	}

	/**
	 * Returns the current startDelay of property animations. If the startDelay was set on this
	 * object, that value is returned. Otherwise, the default value of the underlying Animator
	 * is returned.
	 *
	 * @see #setStartDelay(long)
	 * @return The startDelay of animations, in milliseconds.
	 */
	public long getStartDelay() {
		if (mStartDelaySet) {
			return mStartDelay;
		} else {
			// Just return the default from ValueAnimator (0), since that's what we'd get if
			// the value has not been set otherwise
			return 0;
		}
	}

	/**
	 * Sets the startDelay for the underlying animator that animates the requested properties.
	 * By default, the animator uses the default value for ValueAnimator. Calling this method
	 * will cause the declared value to be used instead.
	 * @param startDelay The delay of ensuing property animations, in milliseconds. The value
	 * cannot be negative.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public BGLObjectPropertyAnimator setStartDelay(long startDelay) {
		if (startDelay < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " +
					startDelay);
		}
		mStartDelaySet = true;
		mStartDelay = startDelay;
		return this;
	}

	/**
	 * Sets the interpolator for the underlying animator that animates the requested properties.
	 * By default, the animator uses the default interpolator for ValueAnimator. Calling this method
	 * will cause the declared object to be used instead.
	 *
	 * @param interpolator The TimeInterpolator to be used for ensuing property animations.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public BGLObjectPropertyAnimator setInterpolator(TimeInterpolator interpolator) {
		// The flag is set even for null, so a null interpolator is still passed to the animator.
		mInterpolatorSet = true;
		mInterpolator = interpolator;
		return this;
	}

	/**
	 * Sets a listener for events in the underlying Animators that run the property
	 * animations.
	 *
	 * @param listener The listener to be called with AnimatorListener events.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public BGLObjectPropertyAnimator setListener(Animator.AnimatorListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Starts the currently pending property animations immediately. Calling <code>start()</code>
	 * is optional because all animations start automatically at the next opportunity. However,
	 * if the animations are needed to start immediately and synchronously, then this method
	 * can be called.
	 */
	public void start() {
		startAnimation();
	}

	/**
	 * Cancels all property animations that are currently running or pending.
	 */
	public void cancel() {
		if (mAnimatorMap.size() > 0) {
			// Iterates over a clone because cancelling a running animator calls onAnimationEnd,
			// which removes it from mAnimatorMap. Walking the live map would throw
			// ConcurrentModificationException.
			HashMap<Animator, PropertyBundle> mAnimatorMapCopy =
					(HashMap<Animator, PropertyBundle>)mAnimatorMap.clone();
			Set<Animator> animatorSet = mAnimatorMapCopy.keySet();
			for (Animator runningAnim : animatorSet) {
				runningAnim.cancel();
			}
		}
		mPendingAnimations.clear();
		// Drops the queued starter so values that were still pending never start.
		mTarget.removeCallbacks(mAnimationStarter);
	}
	
	public BGLObjectPropertyAnimator position(BGLFloatVector value) {
		animateVectorProperty(POSITION, value);
		return this;
	}
	
	public BGLObjectPropertyAnimator positionBy(BGLFloatVector value) {
		animateVectorPropertyBy(POSITION, value);
		return this;
	}
	
	public BGLObjectPropertyAnimator rotation(BGLFloatVector axis, float degree) {
		animateQuatProperty(ROTATION, new BGLQuaternion( axis, degree  ));
		return this;
	}
	
	public BGLObjectPropertyAnimator scale(BGLFloatVector value) {
		animateVectorProperty(SCALE, value); 
		return this;
	} 
	
	public BGLObjectPropertyAnimator scaleBy(BGLFloatVector value) {
		animateVectorPropertyBy(SCALE, value);
		return this;
	}
	public BGLObjectPropertyAnimator keyFrame(int value){
		// The starting key frame is read when the call is queued, not when the animator starts.
		int fromKeyFrame = (Integer)getValue(KEY_FRAME);
		animateProperty(KEY_FRAME, fromKeyFrame, value, new IntEvaluator());
		return this;	
	}
	public BGLObjectPropertyAnimator alpha(float value) {
		animateFloatProperty(ALPHA, value); 
		return this;
	}
	
	public BGLObjectPropertyAnimator alphaBy(float value) {
		animateFloatPropertyBy(ALPHA, value);
		return this;
	}

	/**
	 * Starts one ValueAnimator that runs all pending property animations.
	 */
	private void startAnimation() {
		
		// The animated float itself is not used. Only the 0..1 fraction matters, and each holder's
		// evaluator turns that fraction into its own value.
		ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
		ArrayList<NameValuesHolder> nameValueList =
				(ArrayList<NameValuesHolder>) mPendingAnimations.clone();
		mPendingAnimations.clear();
		int propertyMask = 0;
		int propertyCount = nameValueList.size();
		for (int i = 0; i < propertyCount; ++i) {
			NameValuesHolder nameValuesHolder = nameValueList.get(i);
			propertyMask |= nameValuesHolder.mNameConstant;
		}
		// The bundle is registered before start() so the very first update finds it.
		mAnimatorMap.put(animator, new PropertyBundle(propertyMask, nameValueList));
		animator.addUpdateListener(mAnimatorEventListener);
		animator.addListener(mAnimatorEventListener);
		if (mStartDelaySet) {
			animator.setStartDelay(mStartDelay);
		}
		if (mDurationSet) {
			animator.setDuration(mDuration);
		}
		if (mInterpolatorSet) {
			animator.setInterpolator(mInterpolator);
		}
		
		animator.start();
	}

	/**
	 * This method handles setting up and starting the animation of a float property,
	 * animating the object to the passed-in value.
	 *
	 * @param constantName The specifier for the property being modified.
	 * @param toValue The value to which the property will animate.
	 */
	private void animateFloatProperty(int constantName, float toValue) {
		// Unboxing needs a non-null value, and getValue returns null only for constants it does
		// not handle.
		float fromValue = (Float) getValue(constantName);
		animateProperty(constantName, fromValue, toValue, new FloatEvaluator());
	}

	/**
	 * This method handles setting up and starting the animation of a float property,
	 * animating the object by the passed-in delta value.
	 *
	 * @param constantName The specifier for the property being modified.
	 * @param byValue The amount by which the property will change
	 */
	private void animateFloatPropertyBy(int constantName, float byValue) {
		float fromValue = (Float) getValue(constantName);
		// For example, alpha 0.4 with alphaBy(0.5) animates to 0.9. No clamping happens here.
		float toValue = fromValue + byValue;
		animateProperty(constantName, fromValue, toValue, new FloatEvaluator());
	}

	/**
	 * This method handles setting up and starting the animation of a vector property,
	 * animating the object to the passed-in value.
	 *
	 * @param constantName The specifier for the property being modified.
	 * @param toValue The value to which the property will animate.
	 */
	private void animateVectorProperty(int constantName, BGLFloatVector toValue) {
		// Both endpoints are copies, so later changes to the target's vector or the caller's
		// vector do not move the animation.
		BGLFloatVector fromValue = new BGLFloatVector((BGLFloatVector) getValue(constantName));
		BGLFloatVector toValue2 = new BGLFloatVector(toValue);
		animateProperty(constantName, fromValue, toValue2, new BGLFloatVectorEvaluator());
	}

	private void animateVectorPropertyBy(int constantName, BGLFloatVector byValue) {
		BGLFloatVector fromValue = new BGLFloatVector((BGLFloatVector) getValue(constantName));
		// For example, position (1,2,3) with positionBy((0,1,0)) animates to (1,3,3).
		BGLFloatVector toValue2  = new BGLFloatVector(fromValue).add(byValue);
		animateProperty(constantName, fromValue, toValue2, new BGLFloatVectorEvaluator());
	}

	/**
	 * This method handles setting up and starting the animation of a quaternion property,
	 * animating the object to the passed-in value.
	 *
	 * @param constantName The specifier for the property being modified.
	 * @param toValue The value to which the property will animate.
	 */
	private void animateQuatProperty(int constantName, BGLQuaternion toValue) {
		BGLQuaternion fromValue = (BGLQuaternion) getValue(constantName);
		BGLQuaternion toValue2 = new BGLQuaternion(toValue);
		animateProperty(constantName, fromValue, toValue2, new BGLQuaternionEvaluator());
	}

	/**
	 * This method handles setting up and starting the animation of some internal property
	 * of the target object.
	 *
	 * @param constantName The specifier for the property being modified.
	 * @param fromValue The initial value of the animation.
	 * @param toValue The target value of the animation.
	 * @param evaluator Evaluator to use to interpolate between the two values
	 */
	private void animateProperty(int constantName, Object fromValue,
			Object toValue, TypeEvaluator evaluator) {
		// Remove this property from any running animator; if it was the only property
		// of that animator, cancel the animator.
		if (mAnimatorMap.size() > 0) {
			Animator animatorToCancel = null;
			Set<Animator> animatorSet = mAnimatorMap.keySet();
			for (Animator runningAnim : animatorSet) {
				PropertyBundle bundle = mAnimatorMap.get(runningAnim);
				// The property is removed from every running bundle that holds it. The loop stops
				// at the first bundle left empty, and only that animator is cancelled.
				if (bundle.cancel(constantName)) {
					// property was handled, and no other property is left in that animator
					if (bundle.mPropertyMask == NONE) {
						// the only property in that animator was constantName, so take the animator out of commission
						animatorToCancel = runningAnim;
						break;
					}
				}
			}
			if (animatorToCancel != null) {
				// Cancelling happens after the loop because onAnimationEnd removes entries from
				// mAnimatorMap.
				animatorToCancel.cancel();
			}
		}
		NameValuesHolder nameValuePair = new  NameValuesHolder (constantName, fromValue, toValue, evaluator);
		mPendingAnimations.add(nameValuePair);
		// Removing before posting keeps at most one starter queued, so all properties set in this
		// pass start together, once.
		mTarget.removeCallbacks(mAnimationStarter);
		mTarget.post(mAnimationStarter);
	}

	/**
	 * Holds the property mask and the values animated by one animator.
	 */

	private static class PropertyBundle {
		int mPropertyMask;
		ArrayList<NameValuesHolder> mNameValuesHolder;

		PropertyBundle(int propertyMask, ArrayList<NameValuesHolder> nameValuesHolder) {
			mPropertyMask = propertyMask;
			mNameValuesHolder = nameValuesHolder;
		}

		/**
		 * Removes the given property from being animated as a part of this
		 * PropertyBundle. If that property was the only one on this bundle,
		 * the game is up (i.e., this bundle should be removed).
		 * @param propertyConstant The property to be removed.
		 * @return boolean true if the property was contained in this bundle, false otherwise.
		 */
		boolean cancel(int propertyConstant) {
			// The mask test is a fast path. Only the first holder with this constant is removed,
			// and its bit is cleared from the mask.
			if ((mPropertyMask & propertyConstant) != 0 && mNameValuesHolder != null) {
				int count = mNameValuesHolder.size();
				for (int i = 0; i < count; ++i) {
					NameValuesHolder nameValuesHolder = mNameValuesHolder.get(i);
					if (nameValuesHolder.mNameConstant == propertyConstant) {
						mNameValuesHolder.remove(i);
						mPropertyMask &= ~propertyConstant;
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Applies an animated value of the given property. Transform properties are written
	 * into the temporary transform, alpha and key frame are set on the target directly.
	 *
	 * @param propertyConstant The property to be modified.
	 * @param value The new value of the property.
	 */
	private void setValue(int propertyConstant, Object value) {
		
		// Constants not listed here are ignored.
		switch (propertyConstant) {
		case POSITION:
			mTempUcs.setBase((BGLFloatVector) value);
			break;
		case SCALE:
			mTempUcs.setScale((BGLFloatVector) value );
			break;
		case ROTATION:
			mTempUcs.setRotation((BGLQuaternion) value);
			break;
		case ALPHA:
			mTarget.setAlpha((Float) value);
			break;
		case KEY_FRAME:
			mTarget.setKeyFrame((Integer) value);
			break;
		}
	}

	/**
	 * Utility function to get the current value for the given property of the target.
	 * @param propertyConstant The property whose value should be returned
	 * @return Object The value of the given property, or null for an unknown property.
	 */
	private Object getValue(int propertyConstant) {
	
		Object object = null;
		switch (propertyConstant) {
		case POSITION:  
			object = mTarget.getPosition(1);
			break;
		case SCALE: 
			object = mTarget.getScale();
			break;
		// Refreshing the temporary transform overwrites any position, scale or rotation already
		// written into it.
		case ROTATION: // read the rotation through the temporary transform
			mTarget.getTransform( mTempUcs,  1 );
			object = mTempUcs.getRotation();
			break;  
		case ALPHA:
			object = mTarget.getAlpha(); 
			break;
		case KEY_FRAME:
			object = mTarget.getKeyFrame();
			break;
		}
		return object;
	}
	
	private class AnimatorEventListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationStart(Animator animation) {
			if (mListener != null) {
				mListener.onAnimationStart(animation);
			}
			
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			if (mListener != null) {
				mListener.onAnimationCancel(animation);
			}
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			if (mListener != null) {
				mListener.onAnimationRepeat(animation);
			}
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (mListener != null) {
				mListener.onAnimationEnd(animation);
			}
			// Cancelling a running animator also ends it, so this one removal covers both cancel
			// and normal completion.
			mAnimatorMap.remove(animation);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = animation.getAnimatedFraction();
			
			PropertyBundle propertyBundle = mAnimatorMap.get(animation);
			// An update can arrive after the bundle is gone. That update is skipped.
			if (propertyBundle == null) {
				// Shouldn't happen, but just to play it safe
				return;
			}
			// Transform parts this bundle does not animate keep the target's current values.
			mTarget.getTransform(mTempUcs, 1);
			int propertyCount = propertyBundle.mNameValuesHolder.size();
			for (int i = 0; i < propertyCount; ++i) { 
				NameValuesHolder values = propertyBundle.mNameValuesHolder.get(i);
				
				setValue(values.mNameConstant, values.evaluate(fraction));
			}
			// Position, scale and rotation are written into the temporary transform, which is
			// then applied as a whole.
			if ((propertyBundle.mPropertyMask & TRANSFORM_MASK) != 0) {
				mTarget.setTransform(mTempUcs, 1);
			}
		}
		
	}

}
