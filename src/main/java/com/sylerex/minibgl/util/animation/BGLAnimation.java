/*
 * Drives a time-based or key-frame-based animation: each getTransformation call maps a clock time
 * to a normalized progress, runs it through the interpolator and hands the result to
 * applyTransformation, which subclasses override. When the duration is zero and a
 * KeyFrameInterpolator is set, a frame counter is used instead of the clock. The start is lazy:
 * start() stores -1, the first getTransformation call stamps its own time, and the same sentinel
 * restarts each repeat cycle. reverse() only raises a pending direction change, which setStartTime
 * or the next getTransformation applies by rebasing the start time, the repeat counter and the
 * backward expiry threshold. Start and repeat notices are called inline, while the end notice is
 * posted to a Handler on the listener's looper.
 */
package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.opengl.renderer.GLLooper;

/**
 * Abstraction for an animation that can be applied to {@link BGLAnimatable} objects.
 * A few extension points are made available if writing your own animation is
 * necessary. See {@link #getTransformation(long, BGLAnimatable)} and
 * {@link #applyTransformation(float, BGLAnimatable)} for more details.
 */
public abstract class BGLAnimation<T extends BGLAnimatable> {
    /**
     * Repeat the animation indefinitely.
     */
    public static final int INFINITE = -1;

    /**
     * When the animation reaches the end and the repeat count is INFINITE
     * or a positive value, the animation plays backward (and then forward again).
     */
    public static final int REVERSE = 2;

    /**
     * Pending direction change raised by reverse(). Whichever of setStartTime or getTransformation
     * runs next consumes it, rebases the repeat counter and expiry threshold, then clears it.
     */
    protected boolean doReverse = false;

    /**
     * Set by {@link #getTransformation(long, BGLAnimatable)} when the
     * animation ends and when it starts.
     */
    boolean mEnded = false;
    boolean mStarted = false;
    /**
     * Toggled at every repeat when the repeat mode is REVERSE. While it is set, getTransformation
     * feeds 1 - t to the interpolator, so alternate cycles play backward.
     */
    boolean mCycleFlip = false;

    /**
     * Indicates whether the animation currently plays backward.
     */
    protected boolean isReverse = false;

    /**
     * Indicates whether the animation has been initialized.
     */
    boolean mInitialized = false;

    /**
     * Created by setAnimationListener only when a listener is stored, and used solely to post
     * onAnimationEnd onto that listener's looper.
     */
    Handler mHandler;

    /**
     * Indicates whether the animation transformation should be applied
     * before the animation starts. The default value is false.
     *
     * @see #start()
     * @see #startNow()
     * @see #setStartTime(long)
     */
    boolean mApplyBefore = false;
    /**
     * Indicates whether the animation transformation should be applied
     * after the animation ends. The default value is true, which
     * means the animation persists the last frame's transformation values.
     *
     * @see #start()
     * @see #startNow()
     * @see #setStartTime(long)
     */
    boolean mApplyAfter = true;

    /**
     * "Enables" or "Disables" the animatng value overflow protection stuff.
     */
    boolean mApplyEnabled = false;

    /**
     * The delay in milliseconds relative to the start time.
     */
    long mStartOffset;

    /**
     * The duration of one animation cycle in milliseconds.
     */
    long mDuration;

    /**
     * The number of key frames to wait before the animation starts.
     */
    int mStartFrameOffset;

    /**
     * -1 is the lazy-start sentinel: the next getTransformation call replaces it with its own
     * currentTime, and each repeat re-arms the same sentinel to restart its cycle.
     */
    long mStartTime = -1;

    /**
     * Count of applied frames. In key-frame mode (zero duration with a KeyFrameInterpolator) it
     * replaces the clock, stepping +1 per applied frame forward and -1 backward.
     */
    int mCurrentFrame = 0;

    /**
     * The number of times the animation must repeat. By default, an animation does not repeat.
     */
    int mRepeatCount = 0;

    /**
     * Indicates how many times the animation was repeated.
     */
    int mRepeated = 0;

    /**
     * What the animation does when it reaches the end, {@link #RESTART} or {@link #REVERSE}.
     */
    int mRepeatMode = RESTART;

    /**
     * The interpolator used by the animation to define how accumulated time is mapped to transformation time.
     */
    Interpolator mInterpolator;

    /**
     * Both are optional; every use in getTransformation checks for null first.
     */
    BGLAnimationListener mListener = null;
    AnimatingCallback<T> mCallback = null;

    /**
     * When the animation reaches the end and the repeat count is INFINITE
     * or a positive value, the animation restarts from the beginning.
     */
    public static final int RESTART = 1;
    /**
     * mMore records whether the last getTransformation call found the run still going.
     * mOneMoreTime lets the first call that finds it finished still return true, so the caller
     * draws one further frame.
     */
    private boolean mMore = true;
    private boolean mOneMoreTime = true;

    /**
     * Backward expiry threshold: a reversed run ends once normalized time falls to or below it. It
     * stays 0 until a pending reverse is applied, which sets it to a negative value.
     */
    protected float mReverseExpireCheck = 0;


    /**
     * Creates a new animation whose parameters come from the specified context and
     * attributes set.
     *
     * @param c the application environment
     * @param attrs the set of attributes holding the animation parameters
     */
    public BGLAnimation(final Context c, final AttributeSet attrs) {
        // Attributes are read only when both the context and the attribute set are given; the
        // no-argument constructor passes two nulls and so keeps every default.
        if( (c != null) && (attrs != null) ) {
            setDuration(attrs.getAttributeIntValue(null, "duration", 0));
            setStartOffset(attrs.getAttributeIntValue(null, "startOffset", 0));
            setApplyEnabled(attrs.getAttributeBooleanValue(null, "applyEnabled", mApplyEnabled));
            setApplyBefore(attrs.getAttributeBooleanValue(null, "applyBefore", mApplyBefore));
            setApplyAfter(attrs.getAttributeBooleanValue(null, "applyAfter", mApplyAfter));

            // A resource id of 0 means the attribute is absent, which leaves the interpolator
            // unset until ensureInterpolator below.
            final int resID = attrs.getAttributeResourceValue(null, "interpolator", 0);
            if (resID > 0) {
                setInterpolator(BGLAnimationUtils.loadInterpolator(c, resID));
            }

            // A missing repeat count keeps the current default, and a negative one becomes
            // INFINITE inside setRepeatCount.
            setRepeatCount(attrs.getAttributeIntValue(null, "repeatCount", mRepeatCount));
            setRepeatMode(attrs.getAttributeIntValue(null, "repeatMode", RESTART));
        }
        // Gives getTransformation an interpolator, since it calls getInterpolation without a null
        // check; a later setInterpolator(null) would undo this.
        ensureInterpolator();
    }

    public BGLAnimation() {
        this(null, null);
    }

    /**
     * Resets this animation and marks it as initialized.
     *
     * @see #reset()
     */
    public void initialize() {
        // reset() clears mInitialized, so the flag must be raised after it.
        reset();
        mInitialized = true;
    }

    /**
     * Reset the initialization state of this animation.
     *
     * @see #initialize()
     */
    public void reset() {
        // Only repeat progress and the extra-return bookkeeping are cleared here; the start time,
        // mStarted and mEnded are reset by setStartTime instead.
        mInitialized = false;
        mCycleFlip = false;
        mRepeated = 0;
        mMore = true;
        mOneMoreTime = true;
    }

    /**
     * Cancel the animation. If the animation has started and not ended yet,
     * the listener is notified of its end.
     *
     * @see #reset()
     */
    public void cancel() {
        // The end listener fires here only for a run in progress. mEnded is set so that
        // getTransformation will not post a second end notice.
        if (mStarted && !mEnded) {
            if (mListener != null) {
                postAnimationEndCallback(mListener);
            }
            mEnded = true;
        }
        // Make sure we move the animation to the end: a start this far back, or in key-frame mode a
        // frame this far on, puts progress past the end in either direction without overflowing
        // the arithmetic, and the repeat counter is moved to its last cycle so that the run ends
        // instead of repeating.
        mStartTime = Long.MIN_VALUE / 2;
        mCurrentFrame = isReverse ? -Integer.MAX_VALUE / 2 : Integer.MAX_VALUE / 2;
        mRepeated = isReverse ? 0 : mRepeatCount;
        // Clearing mOneMoreTime removes the extra true return that getTransformation otherwise
        // gives on the call that first finds the run finished.
        mOneMoreTime = false;
        mMore = false;
    }

    /**
     * Unlike the start and repeat notices, which getTransformation calls inline, the end notice is
     * posted to mHandler and runs later on that handler's looper. It relies on
     * setAnimationListener having created mHandler for the same listener.
     */
    protected void postAnimationEndCallback(final BGLAnimationListener listener) {
        if(listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd(BGLAnimation.this);
                }
            });
        }
    }

    /**
     * @hide
     */
    public boolean isInitialized() {
        return mInitialized;
    }


    /**
     * When this animation should start relative to the start time.
     *
     * @return the delay in milliseconds
     */
    public long getStartOffset() {
        return mStartOffset;
    }

    public int getStartFrameOffset() {
        return mStartFrameOffset;
    }

    /**
     * <p>Defines what this animation should do when it reaches the end.</p>
     *
     * @return either one of {@link #RESTART} or {@link #REVERSE}
     *
     * @see #setRepeatMode(int)
     */
    public int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * <p>Defines how many times the animation should repeat. The default value
     * is 0.</p>
     *
     * @return the number of times the animation should repeat, or {@link #INFINITE}
     *
     * @see #setRepeatCount(int)
     */
    public int getRepeatCount() {
        return mRepeatCount;
    }


    /**
     * Indicates whether this animation transformation should be applied before
     * the animation starts. Defaults to false.
     *
     * @see #start()
     * @see #startNow()
     * @see #setApplyBefore(boolean)
     */
    public boolean isApplyBefore() {
        return mApplyBefore;
    }

    /**
     * Indicates whether this animation transformation should be applied after
     * the animation ends. Defaults to true.
     *
     * @see #start()
     * @see #startNow()
     * @see #setApplyAfter(boolean)
     */
    public boolean isApplyAfter() {
        return mApplyAfter;
    }

    /**
     * Returns the interpolator associated to this animation.
     *
     * @return the interpolator associated to this animation
     *
     * @see #setInterpolator(android.view.animation.Interpolator)
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /**
     * <p>Returns the duration of a single cycle of this animation in milliseconds.</p>
     *
     * @return a value in milliseconds
     *
     * @see #setDuration(long)
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * <p>Return the time at which this animation started in milliseconds. The value
     * returned by this method is meaningful only if the animation has
     * already started.</p>
     *
     * @return the time in milliseconds at which the animation started
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Starts the animation
     */
    public void start() {
        // Storing -1 defers the real start time to the first getTransformation call, so the run
        // begins on the next frame on whatever clock that caller uses.
        setStartTime(-1);
    }

    /**
     * Starts the animation at the current animation time.
     */
    public void startNow() {
        // Stamps the start on the AnimationUtils clock, so getTransformation must then be given
        // times from that same clock.
        setStartTime(AnimationUtils.currentAnimationTimeMillis());
    }

    /**
     * Binds an interpolator to the animation.
     *
     * @param i the interpolator associated to this animation
     */
    public void setInterpolator(final Interpolator i) {
        mInterpolator = i;
    }

    /**
     * When this animation should start. A value of -1 makes the animation
     * start when {@link #getTransformation(long, BGLAnimatable)} is first invoked.
     *
     * @param startTimeMillis the start time in milliseconds
     */
    public void setStartTime(long startTimeMillis) {
        // Restarts the run by clearing the started, ended, cycle-flip and repeat state and
        // rewinding the frame counter. It leaves mOneMoreTime alone; only reset() restores that
        // flag.
        mStartTime = startTimeMillis;
        mEnded = mStarted = mCycleFlip = false;
        mRepeated = 0;
        mMore = true;

        mCurrentFrame = 0;
        // A reversed key-frame animation begins on its last frame, which is the interpolator's
        // getDurationFrameCount() minus one past the start frame offset, and counts down from there.
        if(mDuration == 0 && isReverse && mInterpolator instanceof KeyFrameInterpolator) {
            final KeyFrameInterpolator kfi = (KeyFrameInterpolator)mInterpolator;
            mCurrentFrame = kfi.getDurationFrameCount() - 1 + mStartFrameOffset;
        }

        if(doReverse || isReverse) {
            // A backward run, whether reversed just now or earlier, starts its counter at
            // mRepeatCount and counts down to 0. With INFINITE the counter is -1, and since it only
            // moves for positive counts, that run never ends.
            mRepeated = isReverse ? mRepeatCount : 0;
            if(mDuration != 0) {
                final long elapsedUntil = mStartOffset + mDuration;
                // Threshold before any time has passed: with a start offset of 200 and a duration
                // of 1000 it is -1.2, so backward normalized time must fall to -1.2 before the run
                // expires.
                mReverseExpireCheck = -((float)elapsedUntil / mDuration);
            } else if(mInterpolator instanceof KeyFrameInterpolator) {
                final KeyFrameInterpolator kfi = (KeyFrameInterpolator)mInterpolator;
                // Key-frame runs use the frame offset converted to progress: the offset times the
                // interpolator's getTimeStep(), negated.
                mReverseExpireCheck = -(getStartFrameOffset() * kfi.getTimeStep());
            }
            doReverse = false;
        }
    }

    /**
     * When this animation should start, relative to StartTime
     */
    public void setStartOffset(final long startOffset) {
        mStartOffset = startOffset;
    }

    public void setStartFrameOffset(final int framesOffset) {
        mStartFrameOffset = framesOffset;
    }

    /**
     * How long this animation should last.
     *
     * @param durationMillis Duration in milliseconds
     *
     * @throws IllegalArgumentException if the duration is &lt; 0
     */
    public void setDuration(final long durationMillis) {
        // Zero is allowed; it selects step-change timing or key-frame timing in getTransformation.
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Animation duration cannot be negative");
        }
        mDuration = durationMillis;
    }
    
    /**
     * Zero duration plus a KeyFrameInterpolator switches getTransformation from clock time to
     * counting applied frames.
     */
    public void setKeyFrameDuration(final int frames) {
        setDuration(0);
        setInterpolator(new KeyFrameInterpolator(frames));
    }

    /**
     * <p>Sets how many times the transformation should be applied after the
     * animation starts. For instance, if repeat count is set to 3, the transformation
     * will be applied 4 times: the first time when the animation starts and
     * then 3 more times when it repeats. By default the animation is not
     * repeated.</p>
     *
     * <p>If the repeat count is {@link #INFINITE} or a value greater than 0,
     * the repeat mode must be taken into account. See {@link #setRepeatMode(int)}
     * for more information.</p>
     *
     * @param repeatCount the number of times the transformation must be applied
     *        after the animation starts
     *
     * @see #getRepeatCount()
     * @see #INFINITE
     * @see #setRepeatMode(int)
     * @see #getRepeatMode()
     */
    public void setRepeatCount(final int repeatCount) {
        // Any negative count collapses to INFINITE, so -5 is stored as -1.
        mRepeatCount = (repeatCount < 0) ? BGLAnimation.INFINITE : repeatCount;
    }

    /**
     * Defines what this animation should do when it reaches the end. This
     * setting is applied only when the repeat count is either greater than
     * 0 or {@link #INFINITE}. Defaults to {@link #RESTART}.
     *
     * @param repeatMode {@link #RESTART} or {@link #REVERSE}
     *
     * @see #setRepeatCount(int)
     * @see #getRepeatMode()
     * @see #getRepeatCount()
     */
    public void setRepeatMode(final int repeatMode) {
        // The value is not checked. getTransformation tests only for REVERSE, so any other value
        // behaves like RESTART.
        mRepeatMode = repeatMode;
    }

    /**
     * Sets whether or not the animation transformation is allowed to overflow the value scope
     *
     * @param applyEnabled true to clamp the normalized time only when the
     *        transformation is applied
     */
    public void setApplyEnabled(final boolean applyEnabled) {
        // When this is false, getTransformation clamps progress to [0, 1] before the
        // apply-before/after test, so that test always passes and a transformation is applied on
        // every call.
        mApplyEnabled = applyEnabled;
    }


    /**
     * Sets whether or not the animation transformation is applied before the
     * animation starts. The default value is false.
     *
     * @see #setApplyAfter(boolean)
     */
    public void setApplyBefore(final boolean applyBefore) {
        mApplyBefore = applyBefore;
    }

    /**
     * Sets whether or not the animation transformation is applied after the
     * animation ends. The default value is true.
     *
     * @param applyAfter true if the transformation should be applied after
     *        the animation ends
     *
     * @see #setApplyBefore(boolean)
     * @see #setApplyEnabled(boolean)
     */
    public void setApplyAfter(final boolean applyAfter) {
        mApplyAfter = applyAfter;
    }


    protected void ensureInterpolator() {
        if (mInterpolator == null) {
            mInterpolator = new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * @hide
     */
    public boolean hasStarted() {
        return mStarted;
    }

    /**
     * @hide
     */
    public boolean hasEnded() {
        return mEnded;
    }

    /**
     * Sets a listener to be notified when the animation starts, ends or repeats.
     * The listeners will be executed within the context of the BGLRenderer/GLLooper thread
     * and may be executed at ANY STAGE of the Animation Callback queue!
     *
     * @param listener the animation listener to be notified
     */
    public void setAnimationListener(final BGLAnimationListener listener) {
        // Listener callbacks default to the GLLooper looper.
        setAnimationListener(listener, GLLooper.getLooper());
    }

    public void setAnimationListener(final BGLAnimationListener listener, final Looper looper) {
        mListener = listener;
        if(mListener != null) {
            // A new Handler is bound to the given looper on every call, and clearing the listener
            // also drops the handler.
            mHandler = new Handler(looper);
        } else {
            mHandler = null;
        }
    }

    /**
     * Sets a listener to be notified when the animation is applied to an object.
     * The callback will be executed within the context of the BGLRenderer/GLLooper thread
     * and may be executed at ANY STAGE of the Animation Callback cycle!
     *
     * @param callback the animating callback to be notified
     */
    public void setAnimatingCallback(final AnimatingCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Flips the playing direction; the change takes effect on the next start
     * or transformation.
     */
    public void reverse() {
        // Calling this twice restores the direction but leaves doReverse set, so the counter and
        // threshold rebasing still runs once on the next start or frame.
        isReverse = !isReverse;
        doReverse = true;
    }

    /**
     * Applies the transformation for a specified point in time to the given object.
     *
     * @param currentTime Where we are in the animation. This is wall clock time.
     * @param animatable The object the animation is applied to.
     *
     * @return True if the animation is still running
     */
    public boolean getTransformation(final long currentTime, final T animatable) {
        // Each call maps currentTime (or the frame counter) to progress, decides expiry, may apply
        // the transformation, and then either finishes the run or arms the next repeat cycle. The
        // return value tells the caller whether to keep drawing frames.
        final long startOffset = getStartOffset();
        long duration = mDuration;
        // Lazy start, after start() or at a repeat boundary: this call's time becomes the start of
        // the cycle.
        if (mStartTime == -1) {
            mCurrentFrame = 0;
            if(mDuration == 0 && isReverse && mInterpolator instanceof KeyFrameInterpolator) {
                final KeyFrameInterpolator kfi = (KeyFrameInterpolator)mInterpolator;
                mCurrentFrame = kfi.getDurationFrameCount() - 1 + mStartFrameOffset;
            }
            mStartTime = currentTime;
            // A lazy start counts as a repeat when the count is INFINITE, which includes the very
            // first start, or when a finite count has already recorded a repeat.
            if( (mRepeatCount < 0) || ((mRepeatCount > 0) && (mRepeated > 0)) ) {
                if(mListener != null) {
                        mListener.onAnimationRepeat(this);
                }
            }
        }

        if(doReverse) {
            mRepeated = mRepeatCount - mRepeated;

            if(duration != 0) {
                // elapsedUntil is the time left before the forward run would end. Example: start
                // 0, offset 0, duration 1000, reversed at 300 gives elapsedUntil 700 and moves the
                // start to -400. The backward formula below then gives (-400 + 1000 - 300) / 1000
                // = 0.3, the same progress, so the object does not jump.
                final long elapsedUntil = mStartTime + startOffset + duration - currentTime;
                mStartTime = currentTime - elapsedUntil;
                // In that example the threshold is -0.7, so the backward run expires at time 1300.
                mReverseExpireCheck = -((float)elapsedUntil / duration);
            } else if(mInterpolator instanceof KeyFrameInterpolator) {
                final KeyFrameInterpolator kfi = (KeyFrameInterpolator)mInterpolator;
                mReverseExpireCheck = -(getStartFrameOffset() * kfi.getTimeStep());
            }
            doReverse = false;
        }
        float normalizedTime;
        // Map the current time (or key frame) onto the animation progress
        if (duration != 0) {
            if (isReverse) {
                // Backward progress counts down from 1 at mStartTime and ignores the start offset.
                // It goes negative past zero, and the expiry threshold relies on that.
                normalizedTime = (float)(mStartTime + duration - currentTime) / duration;
            } else {
                // Forward progress is negative during the start offset: with start 0, offset 200
                // and duration 1000 it is -0.2 at time 0 and 0.5 at time 700.
                normalizedTime = (float)(currentTime - (mStartTime + startOffset)) / duration;
            }
        } else { // time is a step-change with a zero duration
            if(mInterpolator instanceof KeyFrameInterpolator) {
                final KeyFrameInterpolator kfi = (KeyFrameInterpolator)mInterpolator;
                // Frames before the frame offset hold progress at 0; after that, each applied
                // frame adds one time step. A backward run goes on below 0 through the offset's
                // frames, down to the expiry threshold.
                final int cf = mCurrentFrame - mStartFrameOffset;
                if(cf < 0 && !isReverse) {
                    normalizedTime = 0.0f;
                } else {
                    normalizedTime = cf * kfi.getTimeStep();
                }
            } else {
                // A plain zero-duration animation is a step: progress is 0 before a forward start
                // time and otherwise jumps straight to 1, which expires a forward run at once. A
                // backward run jumps straight to 0, which expires it at once.
                if(isReverse || (currentTime < mStartTime)) {
                    normalizedTime = 0.0f;
                } else {
                    normalizedTime = 1.0f;
                }
            }
        }
        final boolean expired;
        if (isReverse) {
            // Expiry is judged on the raw value, before any clamping below.
            expired = (normalizedTime <= mReverseExpireCheck);
        } else {
            expired = (normalizedTime >= 1);
        }
        mMore = !expired;

        // Clamping here, before the test below, makes that test always pass. With mApplyEnabled
        // set, the raw value is tested first and clamped afterwards.
        if(!mApplyEnabled) {
            normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
        }
        // Out-of-range progress is applied only if the matching fill flag allows it: negative
        // values need mApplyBefore and values above 1 need mApplyAfter.
        if ((normalizedTime >= 0.0f || mApplyBefore) && (normalizedTime <= 1.0f || mApplyAfter)) {
            // onAnimationStart fires inline on the first applied frame, not when the start time is
            // stamped.
            if (!mStarted) {
                if (mListener != null) {
                    mListener.onAnimationStart(this);
                }
                mStarted = true;
            }

            // Only calibrate the normalized time
            if (mApplyEnabled) {
                normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
            }
            // On alternate REVERSE-mode cycles progress is mirrored, so 0.25 becomes 0.75.
            normalizedTime = mCycleFlip ? 1.0f - normalizedTime : normalizedTime;
            final float interpolatedTime = mInterpolator.getInterpolation(normalizedTime);
            // The callback brackets each applyTransformation call on the calling thread.
            if(mCallback != null) {
                mCallback.onPreAnimating(animatable);
            }
            applyTransformation(interpolatedTime, animatable);
            if(mCallback != null) {
                mCallback.onPostAnimating(animatable);
            }
            // mStarted is always true at this point, so each applied frame moves the frame
            // counter; frames skipped by the fill test above do not.
            if(mStarted) mCurrentFrame += (isReverse ? -1 : 1);
        }
        if (expired) {
            // A forward run ends when the repeats done equal mRepeatCount, which never happens for
            // INFINITE because the counter only moves when the count is positive. A backward run
            // ends when its counter has come down to 0.
            final boolean realEnd = isReverse ? (mRepeated == 0) : (mRepeatCount == mRepeated);
            if (realEnd) {
                // mEnded limits the final transformation and the end notice to once per run, and
                // blocks them after cancel().
                if (!mEnded) {
                    mEnded = true;

                    if(mCallback != null) {
                        mCallback.onPreAnimating(animatable);
                    }
                    // The final value is forced to exactly 1 or 0 through the end and start hooks,
                    // bypassing the interpolator and any cycle mirroring.
                    if(!isReverse) {
                        applyEndTransformation(animatable);
                    } else {
                        applyStartTransformation(animatable);
                    }
                    if(mCallback != null) {
                        mCallback.onPostAnimating(animatable);
                    }
                    if (mListener != null) {
                        postAnimationEndCallback(mListener);
                    }
                }
            } else {
                // Finite counts step up when playing forward and down when playing backward;
                // INFINITE is left untouched.
                if (mRepeatCount > 0) {
                    mRepeated += (isReverse ? -1 : 1);
                }

                // Restart animation
                if (mRepeatMode == REVERSE) {
                    mCycleFlip = !mCycleFlip;
                }

                // Re-arming the -1 sentinel makes the next call restart timing at its own time and
                // fire onAnimationRepeat.
                mStartTime = -1;
                mMore = true;
            }
        }
        // On the call that first finds the run finished, true is still returned once so the caller
        // renders the final state. Later calls return false until reset() restores mOneMoreTime.
        if(!mMore && mOneMoreTime) {
            mOneMoreTime = false;
            return true;
        } else {
            return mMore;
        }
    }

    /**
     * Called at the end of the animation.
     * This default implementation will be used
     * if there's no ending-transformation defined;
     * it behaves like {@link #applyTransformation(float, BGLAnimatable)} with
     * a progress value of 1.0f.
     */
    protected void applyEndTransformation(final T obj) { applyTransformation(1.0f, obj); }

    /**
     * Called at the end of a reversed animation.
     * This default implementation will be used
     * if there's no start-transformation defined;
     * it behaves like {@link #applyTransformation(float, BGLAnimatable)} with
     * a progress value of 0.0f.
     */
    protected void applyStartTransformation(final T obj) { applyTransformation(0.0f, obj); }

    /**
     * Helper for getTransformation. Subclasses should implement this to apply
     * their transforms to the object given an interpolation value.
     *
     * @param interpolatedTime The value of the normalized time (0.0 to 1.0)
     *        after it has been run through the interpolation function.
     */
    protected void applyTransformation(final float interpolatedTime, final T obj) { return; }

    /**
     * An animation listener receives notifications from an animation.
     * Notifications indicate animation related events, such as the end or the
     * repetition of the animation.
     */
    public interface BGLAnimationListener {
        /**
         * Animation has started
         *
         * @param animation The started animation.
         */
        void onAnimationStart(BGLAnimation<?> animation);

        /**
         * <p>Notifies the end of the animation.</p>
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(BGLAnimation<?> animation);

        /**
         * <p>Notifies the repetition of the animation.</p>
         *
         * @param animation The animation which was repeated.
         */
        void onAnimationRepeat(BGLAnimation<?> animation);
    }

    /**
     * Hooks called synchronously with the animated object around every applyTransformation call,
     * including the final forced end or start transformation.
     */
    public interface AnimatingCallback<T> {
        void onPreAnimating(final T obj);
        void onPostAnimating(final T obj);
    }
}
