package com.sylerex.minibgl.util.animation;

import android.view.animation.Interpolator;

import com.sylerex.minibgl.util.BGLAnimatable;

import java.util.ArrayList;

/**
 * Represents a group of animations that work together.
 */
public class BGLAnimationSet extends BGLAnimation {
    /**
     * Flag indicating that the duration has been set on this set.
     */
    private static final int PROPERTY_DURATION_MASK = 0x00000020;

    /**
     * Flag indicating that apply-after has been set on this set.
     */
    private static final int PROPERTY_FILL_AFTER_MASK = 0x00000001;

    /**
     * Flag indicating that apply-before has been set on this set.
     */
    private static final int PROPERTY_FILL_BEFORE_MASK = 0x00000002;

    /**
     * Flag indicating that the repeat mode has been set on this set.
     */
    private static final int PROPERTY_REPEAT_MODE_MASK = 0x00000004;

    /**
     * Flag indicating that the start offset has been set on this set.
     */
    private static final int PROPERTY_START_OFFSET_MASK = 0x00000008;

    /**
     * Flag indicating that the repeat count has been set on this set.
     */
    private static final int PROPERTY_REPEAT_COUNT_MASK = 0x00000040;

    /**
     * Flag indicating that the interpolator is shared with the children.
     */
    private static final int PROPERTY_SHARE_INTERPOLATOR_MASK = 0x00000010;

    /**
     * Flag indicating that the start frame offset has been set on this set.
     */
    private static final int PROPERTY_START_FRAME_MASK = 0x00000080;

    /**
     * Flags representing various properties that have been set
     */
    private int mFlags = 0;

    /**
     * End time of the latest-ending child, on the same scale as the start offsets. It is used to
     * grow mDuration as children are added.
     */
    private long mLastEnd;

    private ArrayList<BGLAnimation> mAnimations;

    /**
     * Holds each child's start offset from before initialize() added the set's offset, one slot
     * per child. It exists only while a set-level start offset is flagged.
     */
    private long[] mStoredOffsets;

    /**
     * The same for the start frame offsets, while a set-level start frame offset is flagged.
     */
    private int[] mStoredFrameOffsets;

    /**
     * Constructor to use when building a AnimationSet from code
     *
     * @param shareInterpolator Pass true if all of the animations in this set
     *      should use the interpolator associated with this AnimationSet.
     *      Pass false if each animation should use its own interpolator.
     *
     */
    public BGLAnimationSet(boolean shareInterpolator) {
        // The child list exists before init() and before any child can be added.
        mAnimations = new ArrayList<BGLAnimation>();
        setFlag(PROPERTY_SHARE_INTERPOLATOR_MASK, shareInterpolator);
        init();
    }

    @Override
    public void initialize() {
        super.initialize();

        // Each flag only records that the matching setter was called on this set. Only flagged
        // properties are pushed down, so unset ones keep each child's own value.
        final boolean durationSet =
            (mFlags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;
        final boolean fillAfterSet =
            (mFlags & PROPERTY_FILL_AFTER_MASK) == PROPERTY_FILL_AFTER_MASK;
        final boolean fillBeforeSet =
            (mFlags & PROPERTY_FILL_BEFORE_MASK) == PROPERTY_FILL_BEFORE_MASK;
        final boolean repeatModeSet =
                (mFlags & PROPERTY_REPEAT_MODE_MASK) == PROPERTY_REPEAT_MODE_MASK;
        final boolean repeatCountSet =
                (mFlags & PROPERTY_REPEAT_COUNT_MASK) == PROPERTY_REPEAT_COUNT_MASK;
        final boolean shareInterpolator =
                (mFlags & PROPERTY_SHARE_INTERPOLATOR_MASK) == PROPERTY_SHARE_INTERPOLATOR_MASK;
        final boolean startOffsetSet =
                (mFlags & PROPERTY_START_OFFSET_MASK) == PROPERTY_START_OFFSET_MASK;
        final boolean startFrameSet =
            (mFlags & PROPERTY_START_FRAME_MASK) == PROPERTY_START_FRAME_MASK;

        // This runs before mInterpolator is copied below, so the children get the interpolator as
        // ensured here.
        if (shareInterpolator) {
            ensureInterpolator();
        }

        final ArrayList<BGLAnimation> animations = mAnimations;
        final int count = animations.size();
        final long duration = mDuration;
        final boolean fillAfter = mApplyAfter;
        final boolean fillBefore = mApplyBefore;
        final int repeatMode = mRepeatMode;
        final int repeatCount = mRepeatCount;
        final Interpolator interpolator = mInterpolator;
        final long startOffset = mStartOffset;
        final int startFrameOffset = mStartFrameOffset;

        long[] storedOffsets = mStoredOffsets;
        // Children first get back the offsets that an earlier initialize() stored, so the set's
        // offset is added to each child once however often the set is initialized.
        for (int i = 0; storedOffsets != null && i < storedOffsets.length; i++) {
            animations.get(i).setStartOffset(storedOffsets[i]);
        }
        for (int i = 0; mStoredFrameOffsets != null && i < mStoredFrameOffsets.length; i++) {
            animations.get(i).setStartFrameOffset(mStoredFrameOffsets[i]);
        }
        if (startFrameSet) {
            mStoredFrameOffsets = new int[count];
        }

        // The array is reallocated only when the child count has changed. It is dropped when no
        // set-level start offset is flagged.
        if (startOffsetSet) {
            if (storedOffsets == null || storedOffsets.length != count) {
                mStoredOffsets = storedOffsets = new long[count];
            }
        } else if (storedOffsets != null) {
            mStoredOffsets = storedOffsets = null;
        }

        for (int i = 0; i < count; i++) {
            final BGLAnimation a = animations.get(i);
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
            // The set's offset is added to the child's own offset. A child at 100 in a set with
            // offset 50 starts at 150, and the array keeps its original 100.
            if (startOffsetSet) {
                final long offset = a.getStartOffset();
                a.setStartOffset(offset + startOffset);
                storedOffsets[i] = offset;
            }
            // Frame offsets are summed and stored the same way.
            if (startFrameSet) {
                final int frameOffset = a.getStartFrameOffset();
                a.setStartFrameOffset(frameOffset + startFrameOffset);
                mStoredFrameOffsets[i] = frameOffset;
            }
            // Each child is initialized after its overrides, so it sees the final values.
            a.initialize();
        }
    }

    /**
     * Sets or clears the bits of mask in mFlags, leaving the other bits untouched.
     */
    private void setFlag(int mask, boolean value) {
        if (value) {
            mFlags |= mask;
        } else {
            mFlags &= ~mask;
        }
    }

    private void init() {
        mStartTime = 0;
        mDuration = 0;
    }

    @Override
    public void setApplyAfter(boolean applyAfter) {
        // Each setter marks its flag before delegating, so that initialize() pushes the value down
        // to the children.
        mFlags |= PROPERTY_FILL_AFTER_MASK;
        super.setApplyAfter(applyAfter);
    }

    @Override
    public void setApplyBefore(boolean applyBefore) {
        mFlags |= PROPERTY_FILL_BEFORE_MASK;
        super.setApplyBefore(applyBefore);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        mFlags |= PROPERTY_REPEAT_MODE_MASK;
        super.setRepeatMode(repeatMode);
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        mFlags |= PROPERTY_REPEAT_COUNT_MASK;
        super.setRepeatCount(repeatCount);
    }

    @Override
    public void setStartOffset(long startOffset) {
        mFlags |= PROPERTY_START_OFFSET_MASK;
        super.setStartOffset(startOffset);
    }

    @Override
    public void setStartFrameOffset(int startFrameOffset) {
        mFlags |= PROPERTY_START_FRAME_MASK;
        super.setStartFrameOffset(startFrameOffset);
    }

    @Override
    public void setDuration(long durationMillis) {
        mFlags |= PROPERTY_DURATION_MASK;
        super.setDuration(durationMillis);
    }

    /**
     * Clearing the duration flag stops initialize() from overwriting each child's duration. It
     * also forces the children to share this set's interpolator.
     */
    @Override
    public void setKeyFrameDuration(int duration) {
    	super.setKeyFrameDuration(duration);
    	
    	setFlag(PROPERTY_DURATION_MASK, false);
    	setFlag(PROPERTY_SHARE_INTERPOLATOR_MASK, true);
    }    

    /**
     * Add a child animation to this animation set.
     * The transforms of the child animations are applied in the order
     * that they were added
     * @param a Animation to add.
     */
    public void addAnimation(BGLAnimation a) {
        // mDuration spans from the set's start offset to the latest child end. With set offset 0
        // and children (offset 0, 300) and (offset 200, 300), mLastEnd and mDuration are both 500.
        mAnimations.add(a);

        if (mAnimations.size() == 1) {
            mDuration = a.getStartOffset() + a.getDuration();
            mLastEnd = mStartOffset + mDuration;
        } else {
            mLastEnd = Math.max(mLastEnd, mStartOffset + a.getStartOffset() + a.getDuration());
            mDuration = mLastEnd - mStartOffset;
        }


    }

    @Override
    public void setStartTime(long startTimeMillis) {
        // Every child gets the same start time, and each child applies its own offset to it.
        super.setStartTime(startTimeMillis);

        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;
        for (int i = 0; i < count; i++) {
            BGLAnimation a = animations.get(i);
            a.setStartTime(startTimeMillis);
        }
    }

    @Override
    public long getStartTime() {
        // Returns the earliest child start time, or Long.MAX_VALUE when the set has no children.
        long startTime = Long.MAX_VALUE;

        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;
        for (int i = 0; i < count; i++) {
            BGLAnimation a = animations.get(i);
            startTime = Math.min(startTime, a.getStartTime());
        }

        return startTime;
    }

     @Override
    public long getDuration() {
        // If a duration was set, that value is returned. Otherwise this is the longest child
        // duration, ignoring child offsets, and 0 with no children.
        ArrayList<BGLAnimation> animations = mAnimations;
        final int count = animations.size();
        final boolean durationSet =
            (mFlags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;

        long duration = 0;
        if (durationSet) {
            duration = mDuration;
        } else {
            for (int i = 0; i < count; i++) {
                BGLAnimation a = animations.get(i);
                duration = Math.max(duration, a.getDuration());
            }
        }


        return duration;
    }

    @Override
    public void reverse() {
        // Each child is reversed in place, last-added first. The order of the list is unchanged.
        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;
        for (int i = count - 1; i >= 0; i--) {
            BGLAnimation a = animations.get(i);
            a.reverse();
        }
    }

    @Override
    public boolean getTransformation(long currentTime, BGLAnimatable target) {
        final int count = mAnimations.size();
        final ArrayList<BGLAnimation> animations = mAnimations;

        boolean more = false;
        boolean started = false;
        boolean ended = true;

        // The pre and post callbacks bracket one whole pass over the children.
        if (mCallback != null) {
            mCallback.onPreAnimating(target);
        }

        // Children are applied last-added first. Putting the call before "|| more" ensures every
        // child is transformed even once more is true.
        for (int i = count - 1; i >= 0 ; i--) {
            final BGLAnimation a = animations.get(i);
            more = a.getTransformation(currentTime, target) || more;
            started = started || a.hasStarted();
            // The set counts as started when any child has started, and as ended only when all
            // children have ended.
            ended = a.hasEnded() && ended;
        }
        
        if (mCallback != null) {
            mCallback.onPostAnimating(target);
        }

        // The start listener fires once, on the first frame in which any child has started.
        if (started && !mStarted) {
            if (mListener != null) {
                mListener.onAnimationStart(this);
            }
            mStarted = true;
        }

        // The end callback fires on any change of the ended state, including a change back to not
        // ended.
        if (ended != mEnded) {
            if (mListener != null) {
                postAnimationEndCallback(mListener);
            }
            mEnded = ended;
        }

        return more;
    }

}
