/*
 * Plays child animations one after another. Each getTransformation call is forwarded to the
 * current child, and the sequence moves to the next child (or the previous one, when reversed)
 * once that child reports it has ended. Settings made on the sequence are recorded as bits in
 * mFlags, and initialize() pushes only the flagged ones onto every child before initializing it,
 * adding the sequence's start offsets to the children's own. setStartTime picks the first child to
 * run, so it must be called before getTransformation, which otherwise does nothing and returns
 * false.
 */
package com.sylerex.minibgl.util.animation;

import android.view.animation.Interpolator;

import com.sylerex.minibgl.util.BGLAnimatable;

import java.util.ArrayList;

/**
 * An animation that plays its child animations one after another.
 */
public class BGLAnimationSequence extends BGLAnimation {
    /**
     * Each mask records that a setting was made on the sequence itself; initialize() copies only
     * flagged settings onto the children.
     */
    private static final int PROPERTY_FILL_AFTER_MASK = 0x0001;
    private static final int PROPERTY_FILL_BEFORE_MASK = 0x0002;
    private static final int PROPERTY_REPEAT_MODE_MASK = 0x0004;
    private static final int PROPERTY_START_OFFSET_MASK = 0x0008;
    private static final int PROPERTY_SHARE_INTERPOLATOR_MASK = 0x0010;
    private static final int PROPERTY_DURATION_MASK = 0x0020;
    private static final int PROPERTY_REPEAT_COUNT_MASK = 0x0040;
    private static final int PROPERTY_START_FRAME_MASK = 0x0080;

    /**
     * Bit set of the masks above: the constructor may set the shared-interpolator bit, and the
     * setter overrides set the others.
     */
    private int mFlags = 0;
    
    /**
     * The child currently being driven. It is null before setStartTime and after the last child
     * has ended, and then getTransformation does nothing.
     */
    private BGLAnimation mCurrentAnim = null;
    
    /**
     * Index of mCurrentAnim in mAnimations, or -1 when there is none.
     */
    private int mCurrentAnimIndex = -1;

    private long[] mStoredOffsets;
    private int[] mStoredFrameOffsets;
    
    private ArrayList<BGLAnimation> mAnimations = new ArrayList<BGLAnimation>();

    /**
     * init() zeroes the start time and duration directly, so the duration flag stays clear and
     * children keep their own durations unless setDuration is called.
     */
    public BGLAnimationSequence(final boolean shareInterpolator) {
        setFlag(PROPERTY_SHARE_INTERPOLATOR_MASK, shareInterpolator);
        init();
    }

    @Override
    public void initialize() {
        // Resets the sequence's own state first, then pushes settings down to each child.
        super.initialize();

        final boolean durationSet = (mFlags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;
        final boolean fillAfterSet = (mFlags & PROPERTY_FILL_AFTER_MASK) == PROPERTY_FILL_AFTER_MASK;
        final boolean fillBeforeSet = (mFlags & PROPERTY_FILL_BEFORE_MASK) == PROPERTY_FILL_BEFORE_MASK;
        final boolean repeatModeSet = (mFlags & PROPERTY_REPEAT_MODE_MASK) == PROPERTY_REPEAT_MODE_MASK;
        final boolean repeatCountSet = (mFlags & PROPERTY_REPEAT_COUNT_MASK) == PROPERTY_REPEAT_COUNT_MASK;
        final boolean shareInterpolator = (mFlags & PROPERTY_SHARE_INTERPOLATOR_MASK) ==
                                    PROPERTY_SHARE_INTERPOLATOR_MASK;
        final boolean startOffsetSet = (mFlags & PROPERTY_START_OFFSET_MASK) == PROPERTY_START_OFFSET_MASK;
        final boolean startFrameSet = (mFlags & PROPERTY_START_FRAME_MASK) == PROPERTY_START_FRAME_MASK;

        // Guarantees a non-null interpolator to hand to every child when sharing is on.
        if (shareInterpolator) {
            ensureInterpolator();
        }

        final ArrayList<BGLAnimation> children = mAnimations;
        final int count = children.size();

        final long duration = mDuration;
        final boolean fillAfter = mApplyAfter;
        final boolean fillBefore = mApplyBefore;
        final int repeatMode = mRepeatMode;
        final int repeatCount = mRepeatCount;
        final Interpolator interpolator = mInterpolator;
        final long startOffset = mStartOffset;
        final int startFrameOffset = mStartFrameOffset;

        // Children first get back the offsets that an earlier initialize() stored, so the
        // sequence's offsets are added to each child once however often it is initialized.
        for (int i = 0; mStoredOffsets != null && i < mStoredOffsets.length; i++) {
            children.get(i).setStartOffset(mStoredOffsets[i]);
        }
        for (int i = 0; mStoredFrameOffsets != null && i < mStoredFrameOffsets.length; i++) {
            children.get(i).setStartFrameOffset(mStoredFrameOffsets[i]);
        }
        if (startFrameSet) {
            mStoredFrameOffsets = new int[count];
        }

        // The offset array exists only while a sequence start offset is set, and it is reallocated
        // whenever its length differs from the child count.
        long[] storedOffsets = mStoredOffsets;
        if (startOffsetSet) {
            if (storedOffsets == null || storedOffsets.length != count) {
                storedOffsets = new long[count];
                mStoredOffsets = storedOffsets;
            }
        } else if (storedOffsets != null) {
            storedOffsets = null;
            mStoredOffsets = storedOffsets;
        }

        for (int i = 0; i < count; i++) {
            final BGLAnimation a = children.get(i);

            if (durationSet) {
                a.setDuration(duration);
            }
            if (fillAfterSet) {
                a.setApplyAfter(fillAfter);
            }
            if (fillBeforeSet) {
                a.setApplyBefore(fillBefore);
            }
            if (repeatModeSet) {
                a.setRepeatMode(repeatMode);
            }
            if (repeatCountSet) {
                a.setRepeatCount(repeatCount);
            }
            if (shareInterpolator) {
                a.setInterpolator(interpolator);
            }
            // The child's offset is shifted by the sequence's offset, and the child's previous
            // value is kept in mStoredOffsets: a child offset of 100 with a sequence offset of 50
            // becomes 150, storing 100.
            if (startOffsetSet) {
                final long offset = a.getStartOffset();
                a.setStartOffset(offset + startOffset);
                storedOffsets[i] = offset;
            }
            if (startFrameSet) {
                final int offset = a.getStartFrameOffset();
                a.setStartFrameOffset(offset + startFrameOffset);
                mStoredFrameOffsets[i] = offset;
            }
            // Initializing each child after its inherited settings are applied resets its repeat
            // progress and marks it initialized.
            a.initialize();
        }
    }

    private void setFlag(final int mask, final boolean value) {
        if (value) {
            mFlags |= mask;
        } else {
            mFlags &= ~mask;
        }
    }

    /**
     * Sets the fields directly rather than through the setters, so no property flags are raised.
     */
    private void init() {
        mStartTime = 0;
        mDuration = 0;
    }

    /**
     * @hide
     */
    @Override
    public void setApplyAfter(boolean fillAfter) {
        // Raising the flag makes initialize() copy this value to every child; the overrides below
        // follow the same pattern.
        mFlags |= PROPERTY_FILL_AFTER_MASK;
        super.setApplyAfter(fillAfter);
    }

    /**
     * @hide
     */
    @Override
    public void setApplyBefore(boolean fillBefore) {
        mFlags |= PROPERTY_FILL_BEFORE_MASK;
        super.setApplyBefore(fillBefore);
    }

    /**
     * @hide
     */
    @Override
    public void setRepeatMode(int repeatMode) {
        mFlags |= PROPERTY_REPEAT_MODE_MASK;
        super.setRepeatMode(repeatMode);
    }

    /**
     * @hide
     */
    @Override
    public void setRepeatCount(int repeatCount) {
        mFlags |= PROPERTY_REPEAT_COUNT_MASK;
        super.setRepeatCount(repeatCount);
    }

    /**
     * @hide
     */
    @Override
    public void setStartOffset(long startOffset) {
        mFlags |= PROPERTY_START_OFFSET_MASK;
        super.setStartOffset(startOffset);
    }

    /**
     * @hide
     */
    @Override
    public void setStartFrameOffset(final int frameOffset) {
        mFlags |= PROPERTY_START_FRAME_MASK;
        super.setStartFrameOffset(frameOffset);
    }

    /**
     * @hide
     */
    @Override
    public void setDuration(long durationMillis) {
        mFlags |= PROPERTY_DURATION_MASK;
        super.setDuration(durationMillis);
    }
    
    /**
     * @hide
     */
    @Override
    public void setKeyFrameDuration(int frames) {
        // super calls the overridden setDuration(0), which raises the duration flag. The flag is
        // cleared again so children keep their own durations, while sharing is forced on so they
        // all receive the new KeyFrameInterpolator.
        super.setKeyFrameDuration(frames);
        setFlag(PROPERTY_DURATION_MASK, false);
        setFlag(PROPERTY_SHARE_INTERPOLATOR_MASK, true);
    }

    /**
     * Add a child animation to this sequence.
     * The child animations are played in the order
     * that they were added
     * @param a Animation to add.
     */
    public void addAnimation(BGLAnimation a) {
        // The child is not initialized here; initialize() on the sequence does that. Insertion
        // order is play order.
        mAnimations.add(a);
    }
    
    /**
     * Starts the first child animation (the last one when reversed) at the given time.
     */
    @Override
    @Deprecated
    public void setStartTime(final long startTimeMillis) {
        // super resets the sequence's run state and applies any pending reverse. Then the first
        // child, or the last one when reversed, is chosen, and only that child gets the start
        // time. On an empty sequence the get call throws IndexOutOfBoundsException.
        super.setStartTime(startTimeMillis);
        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;

        mCurrentAnimIndex = isReverse ? (count - 1) : 0;
        mCurrentAnim = animations.get(mCurrentAnimIndex);
        mStartTime = startTimeMillis;
        // Overrides the last-frame start that super may pick for a reversed key-frame run.
        mCurrentFrame = 0;
        mCurrentAnim.setStartTime(startTimeMillis);
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * With a shared duration every child was given mDuration, so the total is mDuration times the
     * child count. Otherwise it sums each child's duration and start offset: children of 300 + 0
     * and 500 + 100 give 900.
     */
    @Override
    public long getDuration() {
        final ArrayList<BGLAnimation> animations = mAnimations;
        final int count = animations.size();
        long duration = 0;

        final boolean durationSet = (mFlags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;
        if (durationSet) {
            duration = mDuration * count;
        } else {
            for (int i = 0; i < count; i++) {
                final BGLAnimation a = animations.get(i);
                duration += a.getDuration() + a.getStartOffset();
            }
        }

        return duration;
    }

    @Override
    public void reverse() {
        // Flips the sequence and every child, so the traversal order and each child's own
        // direction change together.
        super.reverse();
        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;
        for (int i = count - 1; i >= 0; --i) {
            final BGLAnimation a = animations.get(i);
            a.reverse();
        }
    }

    @Override
    public boolean getTransformation(final long currentTime, final BGLAnimatable animatable) {
        boolean more = false;
        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;
        final BGLAnimation a = mCurrentAnim;

        if (a != null) {
            if (!a.isInitialized()) {
                a.initialize();
            }

            // Only the current child is advanced; its return value is passed through unless the
            // sequence moves on below.
            more = a.getTransformation(currentTime, animatable);
            final boolean started = a.hasStarted();
            boolean ended = a.hasEnded();

            // The sequence reports its own start inline the first time any child has started.
            if (started && !mStarted) {
                if (mListener != null) {
                    mListener.onAnimationStart(this);
                }
                mStarted = true;
            }

            // Move on to the next child animation once the current one has ended
            if (ended) {
                // The next child is armed with start(), so its clock is stamped on the following
                // call while this call still reports more frames.
                mCurrentAnimIndex += (isReverse ? -1 : 1);
                if ((isReverse && (mCurrentAnimIndex >= 0)) || (!isReverse && (mCurrentAnimIndex < count))) {
                    more = true;
                    ended = false;
                    mCurrentAnim = animations.get(mCurrentAnimIndex);
                    mCurrentAnim.start();
                } else {
                    // Past the last child the cursor is cleared, so every later call returns
                    // false.
                    mCurrentAnimIndex = -1;
                    mCurrentAnim = null;
                }
            }

            // ended stays true only when no child is left, so the sequence's end notice is posted
            // once, when the final child finishes.
            if (ended != mEnded) {
                postAnimationEndCallback(mListener);
                mEnded = ended;
            }
        }

        // On the call where the last child ends, this is that child's own result; after that it is
        // false.
        return more;
    }
}
