package com.sylerex.minibgl.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Gesture detector that also passes the BGLCamera through to every callback. Messages carry the
 * camera in msg.obj so that delayed callbacks get the same camera as the down event.
 */
public class BGLGestureDetector implements BGLTouchable.OnTouchListener {

    /**
     * The listener that is used to notify when gestures occur. If you want to
     * listen for all the different gestures then implement this interface. If
     * you only want to listen for a subset it might be easier to extend
     * {@link BGLGestureDetector.SimpleOnGestureListener}.
     */
    public interface OnGestureListener {

	/**
	 * Notified when a tap occurs with the down
	 * {@link android.view.MotionEvent} that triggered it. This will be
	 * triggered immediately for every down event. All other events should
	 * be preceded by this.
	 * 
	 * @param event
	 *            The down motion event.
	 */
	boolean onDown(MotionEvent event, BGLCamera camera);

	/**
	 * The user has performed a down {@link android.view.MotionEvent} and not
	 * performed a move or up yet. This event is commonly used to provide
	 * visual feedback to the user to let them know that their action has
	 * been recognized i.e. highlight an element.
	 * 
	 * @param event
	 *            The down motion event
	 */
	void onShowPress(MotionEvent event, BGLCamera camera);

	/**
	 * Notified when a tap occurs with the up {@link android.view.MotionEvent}
	 * that triggered it.
	 * 
	 * @param event
	 *            The up motion event that completed the first tap
	 * @return true if the event is consumed, else false
	 */
	boolean onSingleTapUp(MotionEvent event, BGLCamera camera);

	/**
	 * Notified when a scroll occurs with the initial on down
	 * {@link android.view.MotionEvent} and the current move
	 * {@link android.view.MotionEvent}. The distance in x and y is also
	 * supplied for convenience.
	 * 
	 * @param e1
	 *            The first down motion event that started the scrolling.
	 * @param e2
	 *            The move motion event that triggered the current onScroll.
	 * @param distanceX
	 *            The distance along the X axis that has been scrolled since
	 *            the last call to onScroll. This is NOT the distance between
	 *            e1 and e2.
	 * @param distanceY
	 *            The distance along the Y axis that has been scrolled since
	 *            the last call to onScroll. This is NOT the distance between
	 *            e1 and e2.
	 * @return true if the event is consumed, else false
	 */
	boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2,
		float distanceX, float distanceY);

	/**
	 * Notified when a long press occurs with the initial on down
	 * {@link android.view.MotionEvent} that trigged it.
	 * 
	 * @param event
	 *            The initial on down motion event that started the longpress.
	 */
	void onLongPress(MotionEvent event, BGLCamera camera);

	/**
	 * Notified of a fling event when it occurs with the initial on down
	 * {@link android.view.MotionEvent} that triggered it, the up
	 * {@link android.view.MotionEvent}, the x velocity, and the y velocity.
	 * 
	 * @param e1
	 *            The first down motion event that started the fling.
	 * @param e2
	 *            The up motion event that triggered the current onFling.
	 * @param velocityX
	 *            The velocity of this fling measured in pixels per second
	 *            along the x axis.
	 * @param velocityY
	 *            The velocity of this fling measured in pixels per second
	 *            along the y axis.
	 * @return true if the event is consumed, else false
	 */
	boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2,
		float velocityX, float velocityY);

	/**
	 * Notified when the gesture is end
	 * 
	 * @param event
	 *            current touch event
	 * @param camera
	 *            specific {@link BGLCamera}
	 * @return true if the event is consumed, else false
	 */
	boolean onUp(MotionEvent event, BGLCamera camera);
    }

    private final Handler mHandler;

    private final OnGestureListener mListener;
    private OnDoubleTapListener mDoubleTapListener;
    private boolean mStillDown;
    private boolean mInLongPress;
    private boolean mAlwaysInTapRegion;
    private boolean mAlwaysInBiggerTapRegion;
    /** long press is enabled by default */
    private boolean mIsLongpressEnabled;

    /**
     * Determines speed during touch scrolling
     */
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * True when the user is still touching for the second tap (down, move, and
     * up events). Can only be true if there is a double tap listener attached.
     */
    private boolean mIsDoubleTapping;

    private int mTouchSlopSquare;
    /**
     * Fixed 20-pixel radius, unlike the scaled slops set in init; it is stored squared for
     * comparison against squared distances.
     */
    private int mBiggerTouchSlopSquare = 20 * 20;
    private int mDoubleTapSlopSquare;
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    private static final int LONG_PRESS = 2;
    private static final int SHOW_PRESS = 1;
    private static final int TAP = 3;
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Milliseconds added after TAP_TIMEOUT, so a long press fires TAP_TIMEOUT + 2000 ms after the
     * down event.
     */
    private static final int LONGPRESS_TIMEOUT = 2000;

    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    /**
     * Set when any event has more than one pointer, and reset only on the next down. While it is
     * set, the up event cannot report a single tap or finish a double tap.
     */
    private boolean wasMultiTouched = false;

    private class GestureHandler extends Handler {
	GestureHandler() {
	    super();
	}

	GestureHandler(Looper looper) {
	    super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

	    BGLCamera cam = ((BGLCamera) msg.obj);
	    switch (msg.what) {
	    case SHOW_PRESS:
		mListener.onShowPress(mCurrentDownEvent, cam);
		break;
	    case LONG_PRESS:
		dispatchLongPress(cam);
		break;
	    case TAP:
		// The single tap is confirmed only if the finger has lifted by the time the double-tap
		// timeout expires.
		if ((mDoubleTapListener != null) && (!mStillDown)) {
		    mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent, cam);
		}
		break;
	    default:
		throw new RuntimeException("Unknown message " + msg);
	    }
	}
    }

    /**
     * Creates a BGLGestureDetector with the supplied listener. You may only use
     * this constructor from a {@link android.os.Looper} thread.
     * 
     * @param context
     *            the application's context
     * @param listener
     *            the listener invoked for all the callbacks, this must not be
     *            null.
     * 
     * @throws NullPointerException
     *             if {@code listener} is null.
     */
    public BGLGestureDetector(Context context, OnGestureListener listener) {
	this(context, listener, null);
    }

    /**
     * @deprecated Use
     *             {@link #BGLGestureDetector(android.content.Context, OnGestureListener)}
     *             instead.
     */
    @Deprecated
    public BGLGestureDetector(OnGestureListener listener) {
	this(null, listener, null);
    }

    /**
     * @deprecated Use
     *             {@link #BGLGestureDetector(android.content.Context, OnGestureListener, android.os.Handler)}
     *             instead.
     */
    @Deprecated
    public BGLGestureDetector(OnGestureListener listener, Handler handler) {
	this(null, listener, handler);
    }

    /**
     * Creates a BGLGestureDetector with the supplied listener.
     * 
     * @param context
     *            the application's context
     * @param listener
     *            the listener invoked for all the callbacks, this must not be
     *            null.
     * @param handler
     *            the handler to use
     * 
     * @throws NullPointerException
     *             if {@code listener} is null.
     */
    public BGLGestureDetector(Context context, OnGestureListener listener, Handler handler) {
	// The handler argument supplies only a Looper. Without one, the no-arg Handler binds to the
	// calling thread's Looper, so that thread must have one.
	if (handler != null) {
	    this.mHandler = new GestureHandler(handler.getLooper());
	} else {
	    this.mHandler = new GestureHandler();
	}
	this.mListener = listener;
	if ((listener instanceof OnDoubleTapListener)) {
	    setOnDoubleTapListener((OnDoubleTapListener) listener);
	}
	init(context);
    }

    private void init(Context context) {
	if (this.mListener == null) {
	    throw new NullPointerException("OnPictureGestureListener must not be null");
	}
	this.mIsLongpressEnabled = true;

	int touchSlop, doubleTapSlop;
	// Without a context, unscaled defaults are used, and the double-tap slop is fixed at 100,
	// which gives a squared value of 10000.
	if (context == null) {
	    touchSlop = ViewConfiguration.getTouchSlop();
	    doubleTapSlop = 100;
	    this.mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
	    this.mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
	} else {
	    ViewConfiguration configuration = ViewConfiguration.get(context);
	    touchSlop = configuration.getScaledTouchSlop();
	    doubleTapSlop = configuration.getScaledDoubleTapSlop();
	    this.mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	    this.mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	this.mTouchSlopSquare = touchSlop * touchSlop;
	this.mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

    }

    /**
     * Set the OnDoubleTapListener for this BGLGestureDetector.
     * 
     * @param onDoubleTapListener
     *            The listener that will be notified when double-tap events
     *            occur.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
	this.mDoubleTapListener = onDoubleTapListener;
    }

    /**
     * Set whether longpress is enabled, if this is enabled when a user
     * presses and holds down you get a longpress event and nothing further. If
     * it's disabled the user can press and hold down and then later moved their
     * finger and you will get scroll events. By default longpress is enabled.
     */
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
	this.mIsLongpressEnabled = isLongpressEnabled;
    }

    /**
     * Returns true if longpress is enabled, else false.
     */
    public boolean isLongpressEnabled() {
	return this.mIsLongpressEnabled;
    }

    public boolean onTouchEvent(MotionEvent ev, BGLCamera cam) {
	// Multi-touch aborts all pending gestures, and the velocity tracker is not fed, so such events
	// never reach the switch.
	if (ev.getPointerCount() > 1) {
	    wasMultiTouched = true;

	    cancelEveryThing();
	    return false;
	}
	boolean handled = false;
	final int action = ev.getAction();
	final float y = ev.getY();
	final float x = ev.getX();

	if (mVelocityTracker == null) {
	    mVelocityTracker = VelocityTracker.obtain();
	}
	mVelocityTracker.addMovement(ev);

	switch (action) {
	case MotionEvent.ACTION_DOWN:
	    wasMultiTouched = false;
	    if (this.mDoubleTapListener != null) {
		// A pending TAP message means the previous up happened within DOUBLE_TAP_TIMEOUT. Removing
		// it stops onSingleTapConfirmed from firing for the first tap.
		boolean hadTapMessage = this.mHandler.hasMessages(TAP);
		if (hadTapMessage) {
		    this.mHandler.removeMessages(TAP);
		}
		if ((this.mCurrentDownEvent != null) && (this.mPreviousUpEvent != null) && (hadTapMessage)
			&& isConsideredDoubleTap(this.mCurrentDownEvent, this.mPreviousUpEvent, ev)) {
		    this.mIsDoubleTapping = true;
		    handled |= this.mDoubleTapListener.onDoubleTap(this.mCurrentDownEvent, cam);
		    handled |= this.mDoubleTapListener.onDoubleTapEvent(ev, cam);
		} else {
		    // This is a first tap
		    this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(TAP, cam), DOUBLE_TAP_TIMEOUT);
		}
	    }

	    this.mLastMotionX = x;
	    this.mLastMotionY = y;
	    // A copy is kept because the event passed in may be reused by the caller after this call
	    // returns.
	    this.mCurrentDownEvent = MotionEvent.obtain(ev);
	    this.mAlwaysInTapRegion = true;
	    this.mAlwaysInBiggerTapRegion = true;
	    this.mStillDown = true;
	    this.mInLongPress = false;

	    if (this.mIsLongpressEnabled) {
		this.mHandler.removeMessages(LONG_PRESS);
		// Any earlier long-press message is removed first so that only the latest down can trigger
		// one.
		this.mHandler.sendMessageAtTime(this.mHandler.obtainMessage(LONG_PRESS, cam), this.mCurrentDownEvent
			.getDownTime()
			+ TAP_TIMEOUT + LONGPRESS_TIMEOUT);
	    }
	    this.mHandler.sendMessageAtTime(this.mHandler.obtainMessage(SHOW_PRESS, cam), this.mCurrentDownEvent
		    .getDownTime()
		    + TAP_TIMEOUT);
	    handled |= this.mListener.onDown(ev, cam);
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (this.mInLongPress) {
		break;
	    }
	    // The distance is the previous position minus the current one, so moving the finger right
	    // gives a negative scrollX.
	    final float scrollX = this.mLastMotionX - x;
	    final float scrollY = this.mLastMotionY - y;
	    if (this.mIsDoubleTapping) {
		// Give the move events of the double-tap
		handled |= this.mDoubleTapListener.onDoubleTapEvent(ev, cam);
	    } else if (this.mAlwaysInTapRegion) {
		// Deltas are truncated to int before squaring. For example, a move of (3.9, 4.9) counts as
		// 9 + 16 = 25.
		final int deltaX = (int) (x - this.mCurrentDownEvent.getX());
		final int deltaY = (int) (y - this.mCurrentDownEvent.getY());
		int distance = (deltaX * deltaX) + (deltaY * deltaY);
		// A move that stays within the touch slop is reported as handled without calling onScroll.
		handled = true;
		if (distance > this.mTouchSlopSquare) {
		    handled = this.mListener.onScroll(cam, this.mCurrentDownEvent, ev, scrollX, scrollY);
		    this.mLastMotionX = x;
		    this.mLastMotionY = y;
		    this.mAlwaysInTapRegion = false;
		    // Leaving the tap region cancels the pending tap, show-press and long-press messages.
		    cancelEveryThing();
		}
		if (distance > this.mBiggerTouchSlopSquare) {
		    mAlwaysInBiggerTapRegion = false;
		}
	    } else if ((Math.abs(scrollX) >= 1.0F) || (Math.abs(scrollY) >= 1.0F)) {
		handled = this.mListener.onScroll(cam, this.mCurrentDownEvent, ev, scrollX, scrollY);
		this.mLastMotionX = x;
		this.mLastMotionY = y;
	    }

	    break;
	case MotionEvent.ACTION_UP:
	    this.mStillDown = false;
	    MotionEvent currentUpEvent = MotionEvent.obtain(ev);
	    // After a long press, the up event gives no tap or fling. It still reaches onUp.
	    if (this.mIsDoubleTapping && !wasMultiTouched) {
		// Finally, give the up event of the double-tap
		handled |= this.mDoubleTapListener.onDoubleTapEvent(ev, cam);
	    } else if (this.mInLongPress) {
		this.mHandler.removeMessages(TAP);
		this.mInLongPress = false;
	    } else if (this.mAlwaysInTapRegion && !wasMultiTouched) {
		handled = this.mListener.onSingleTapUp(ev, cam);
	    } else {
		final VelocityTracker velocityTracker = this.mVelocityTracker;
		// The 1000 gives velocities in pixels per second, capped at mMaximumFlingVelocity.
		velocityTracker.computeCurrentVelocity(1000, this.mMaximumFlingVelocity);
		final float velocityY = velocityTracker.getYVelocity();
		final float velocityX = velocityTracker.getXVelocity();

		if ((Math.abs(velocityY) > this.mMinimumFlingVelocity)
			|| (Math.abs(velocityX) > this.mMinimumFlingVelocity)) {
		    handled = this.mListener.onFling(cam, this.mCurrentDownEvent, currentUpEvent, velocityX,
			    velocityY);
		}
	    }
	    // Stored so the next down can measure the time since this up for double-tap detection.
	    this.mPreviousUpEvent = MotionEvent.obtain(ev);
	    this.mVelocityTracker.recycle();
	    this.mVelocityTracker = null;
	    this.mIsDoubleTapping = false;

	    this.mHandler.removeMessages(SHOW_PRESS);
	    this.mHandler.removeMessages(LONG_PRESS);

	    this.mListener.onUp(currentUpEvent, cam);
	    break;
	case MotionEvent.ACTION_CANCEL:
	    cancelEveryThing();
	    // This assumes an earlier down or move created the tracker; a cancel arriving with no
	    // tracker throws a NullPointerException.
	    this.mVelocityTracker.recycle();
	    this.mVelocityTracker = null;
	    this.mIsDoubleTapping = false;
	    this.mStillDown = false;
	    if (mInLongPress) {
		this.mInLongPress = false;
	    }
	    break;
	}

	return handled;
    }

    private void cancelEveryThing() {
	this.mHandler.removeMessages(TAP);
	this.mHandler.removeMessages(SHOW_PRESS);
	this.mHandler.removeMessages(LONG_PRESS);
    }

    /**
     * True if the first touch stayed in the bigger tap region, the second down
     * comes within DOUBLE_TAP_TIMEOUT of the first up, and the squared distance
     * between both downs is below mDoubleTapSlopSquare.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {

	if (!this.mAlwaysInBiggerTapRegion) {
	    return false;
	}

	// The time is measured from the first up to the second down, not between the two downs.
	if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
	    return false;
	}

	// Each coordinate is truncated before subtracting, and the strict < means a distance exactly
	// equal to the slop is rejected.
	int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
	int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
	return (deltaX * deltaX + deltaY * deltaY < this.mDoubleTapSlopSquare);
    }

    /**
     * Removing TAP stops a long press from also being confirmed as a single tap. Setting
     * mInLongPress makes later moves ignored until the up event.
     */
    private void dispatchLongPress(BGLCamera cam) {
	this.mHandler.removeMessages(TAP);
	this.mInLongPress = true;
	this.mListener.onLongPress(this.mCurrentDownEvent, cam);
    }

    /**
     * The listener that is used to notify when a double-tap or a confirmed
     * single-tap occur.
     */
    public interface OnDoubleTapListener {
	/**
	 * Notified when a single-tap occurs.
	 * <p>
	 * Unlike {@link OnGestureListener#onSingleTapUp(MotionEvent, BGLCamera)}, this
	 * will only be called after the detector is confident that the user's
	 * first tap is not followed by a second tap leading to a double-tap
	 * gesture.
	 * 
	 * @param e
	 *            The down motion event of the single-tap.
	 * @return true if the event is consumed, else false
	 */
	boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera);

	/**
	 * Notified when a double-tap occurs.
	 * 
	 * @param e
	 *            The down motion event of the first tap of the double-tap.
	 * @return true if the event is consumed, else false
	 */
	boolean onDoubleTap(MotionEvent e, BGLCamera camera);

	/**
	 * Notified when an event within a double-tap gesture occurs, including
	 * the down, move, and up events.
	 * 
	 * @param e
	 *            The motion event that occurred during the double-tap
	 *            gesture.
	 * @return true if the event is consumed, else false
	 */
	boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera);
    }

    /**
     * A convenience class to extend when you only want to listen for a subset
     * of all the gestures. This implements all methods in the
     * {@link OnGestureListener} and {@link OnDoubleTapListener} but does
     * nothing, returning false where a result is expected.
     */
    public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener {
	public boolean onSingleTapUp(MotionEvent e, BGLCamera camera) {
	    return false;
	}

	public void onLongPress(MotionEvent e, BGLCamera camera) {
	}

	public boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    return false;
	}

	public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    return false;
	}

	public void onShowPress(MotionEvent e, BGLCamera camera) {
	}

	public boolean onDown(MotionEvent e, BGLCamera camera) {
	    return false;
	}

	public boolean onDoubleTap(MotionEvent e, BGLCamera camera) {
	    return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera) {
	    return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) {
	    return false;
	}

	public boolean onUp(MotionEvent event, BGLCamera camera) {
	    return false;
	}
    }

    @Override
    public boolean onTouchEvent(BGLTouchable touchable, BGLCamera camera, MotionEvent event) {
	return onTouchEvent(event, camera);
    }
}
