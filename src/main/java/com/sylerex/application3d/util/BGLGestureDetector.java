package com.sylerex.application3d.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.sylerex.minibgl.util.BGLCamera;

/**
 * A copy of the platform gesture detector's logic in which every callback also carries the camera
 * that the touch event came with.
 */
public class BGLGestureDetector {
	
	public interface OnGestureListener {
		boolean onDown(MotionEvent e, BGLCamera camera);

		/**
		 * The user has performed a down {@link MotionEvent} and not performed a
		 * move or up yet. This event is commonly used to provide visual
		 * feedback to the user to let them know that their action has been
		 * recognized i.e. highlight an element.
		 * 
		 * @param e
		 *            The down motion event
		 */
		void onShowPress(MotionEvent e, BGLCamera camera);

		/**
		 * Notified when a tap occurs with the up {@link MotionEvent} that
		 * triggered it.
		 * 
		 * @param e
		 *            The up motion event that completed the first tap
		 * @return true if the event is consumed, else false
		 */
		boolean onSingleTapUp(MotionEvent e, BGLCamera camera);

		/**
		 * Notified when a scroll occurs with the initial on down
		 * {@link MotionEvent} and the current move {@link MotionEvent}. The
		 * distance in x and y is also supplied for convenience.
		 * 
		 * @param e1
		 *            The first down motion event that started the scrolling.
		 * @param e2
		 *            The move motion event that triggered the current onScroll.
		 * @param distanceX
		 *            The distance along the X axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 * @param distanceY
		 *            The distance along the Y axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 * @return true if the event is consumed, else false
		 */
		boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		/**
		 * Notified when a long press occurs with the initial on down
		 * {@link MotionEvent} that trigged it.
		 * 
		 * @param e
		 *            The initial on down motion event that started the longpress.
		 */
		void onLongPress(MotionEvent e, BGLCamera camera);

		/**
		 * Notified of a fling event when it occurs with the initial on down
		 * {@link MotionEvent} and the matching up {@link MotionEvent}. The
		 * calculated velocity is supplied along the x and y axis in pixels per
		 * second.
		 * 
		 * @param e1
		 *            The first down motion event that started the fling.
		 * @param e2
		 *            The move motion event that triggered the current onFling.
		 * @param velocityX
		 *            The velocity of this fling measured in pixels per second
		 *            along the x axis.
		 * @param velocityY
		 *            The velocity of this fling measured in pixels per second
		 *            along the y axis.
		 * @return true if the event is consumed, else false
		 */
		boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	/**
	 * A convenience class to extend when you only want to listen for a subset
	 * of all the gestures. This implements all methods in the
	 * {@link OnGestureListener} but does nothing.
	 * {@link OnGestureListener#onSingleTapUp(MotionEvent, BGLCamera)} always returns false 
	 * {@link OnGestureListener#onLongPress(MotionEvent, BGLCamera)} does nothing,
	 * {@link OnGestureListener#onDown(MotionEvent, BGLCamera)} always returns false. 
	 * {@link OnGestureListener#onScroll(BGLCamera, MotionEvent, MotionEvent, float, float)}
	 * always returns false
	 * {@link OnGestureListener#onFling(BGLCamera, MotionEvent, MotionEvent, float, float)} 
	 * always returns false. 
	 * {@link OnGestureListener#onShowPress(MotionEvent, BGLCamera)} does nothing,
	 * all {@link OnDoubleTapListener} gestures always returns false
	 */
	public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e, BGLCamera camera) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e, BGLCamera camera) {
		}

		@Override
		public boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e, BGLCamera camera) {
		}

		@Override
		public boolean onDown(MotionEvent e, BGLCamera camera) {
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e, BGLCamera camera) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) {
			return false;
		}
		
	}
	
	public interface OnDoubleTapListener {
	    public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera);
	    
	    public boolean onDoubleTap(MotionEvent e, BGLCamera camera);
	    
	    public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera);
	}
	
	/**
	 * A tap that stays within 20 px may still start a double tap even after it has moved past the
	 * normal touch slop.
	 */
	private int mBiggerTouchSlopSquare = 20 * 20;
	
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	
	private static final int SHOW_PRESS = 1;
	
	private static final int LONG_PRESS = 2;
	
	private static final int TAP = 3;
	
	/**
	 * Long press fires 2000 ms after the tap timeout, much later than the platform default.
	 */
	private static final int LONGPRESS_TIMEOUT = 2*1000;
	
	private int mMinimumFlingVelocity;
	
	private int mMaximumFlingVelocity;
	
	private boolean mStillDown;
	
	private boolean mInLongPress;
	
	private boolean mAlwaysInTapRegion;
	
	private boolean mAlwaysInBiggerTapRegion;
	
	private MotionEvent mCurrentDownEvent;
	
	private MotionEvent mPreviousUpEvent;
	
	private boolean mIsDoubleTapping;
	
	private boolean mIsLongpressEnabled;
	
	private float mLastMotionX;
	
	private float mLastMotionY;
	
	private int mTouchSlopSquare;
	
	private int mDoubleTapSlopSquare;
	
	private final Handler mHandler;
	
	private final OnGestureListener mListener;
	
	private OnDoubleTapListener mDoubleTapListener;
	
	private VelocityTracker mVelocityTracker;
	
	private boolean wasMultiTouched = false;
	
	private class GestureHandler extends Handler {
		GestureHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message is posted with the camera as its obj; a custom handler must keep this,
			// or the cast fails.
			final BGLCamera camera = (BGLCamera)msg.obj;
			switch (msg.what) {
			case SHOW_PRESS:
				mListener.onShowPress(mCurrentDownEvent, camera);
				break;

			case LONG_PRESS:
				dispatchLongPress(camera);
				break;
			
			case TAP:
				// A single tap is confirmed only when the finger is already up; if it is still
				// down, the gesture goes on as a long press or scroll.
				if (mDoubleTapListener != null && !mStillDown) {
					mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent, camera);
				}				
				break;
				
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	};
	
	@Deprecated
	public BGLGestureDetector(BGLGestureDetector.OnGestureListener listener, Handler handler) {
		this(null, listener, handler);
	}
	
	@Deprecated
	public BGLGestureDetector(BGLGestureDetector.OnGestureListener listener) {
		this(null, listener, null);
	}
	
	public BGLGestureDetector(Context context, BGLGestureDetector.OnGestureListener listener) {
		this(context, listener, null);
	}
	
	public BGLGestureDetector(Context context, BGLGestureDetector.OnGestureListener listener, Handler handler) {
		// The given handler must send SHOW_PRESS, LONG_PRESS and TAP back to this detector, or
		// those callbacks never happen.
		if (handler == null) {
			mHandler = new GestureHandler();
		} else {
			mHandler = handler;
		}
		mListener = listener;
		// A listener that also does double taps is registered for them automatically.
		if (listener instanceof OnDoubleTapListener) {
			setOnDoubleTapListener((OnDoubleTapListener)listener);
		}
		init(context);
	}
	
	private void init(Context context) {
		if (mListener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		mIsLongpressEnabled = true;
		
		int touchSlop, doubleTapSlop;
		
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			// Without a Context the double-tap slop is a fixed 100 px and is not scaled for
			// density.
			doubleTapSlop = 100;
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		} else {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}
	
	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		mDoubleTapListener = onDoubleTapListener;
	}
	
	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mIsLongpressEnabled = isLongpressEnabled;
	}
	
	public boolean isLongpressEnabled() {
		return mIsLongpressEnabled;
	}
	
	public boolean onTouchEvent(MotionEvent ev, BGLCamera camera) {
		boolean handled = false;
		
		// Any multi-pointer event drops all pending timed callbacks, and the flag keeps the next
		// up from counting as a tap or double tap.
		if (ev.getPointerCount() > 1) {
			wasMultiTouched = true;
			cancelEveryThing();
			return false;
		} 
		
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
			if (mDoubleTapListener != null) {
				// A pending TAP means the previous tap is still inside the double-tap window;
				// removing it stops the single-tap confirmation.
				boolean hasTapMessage = mHandler.hasMessages(TAP);
				if (hasTapMessage) mHandler.removeMessages(TAP);
				if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) 
						&& hasTapMessage && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
					// Second tap of a double tap
					mIsDoubleTapping = true;
					handled = mDoubleTapListener.onDoubleTap(mCurrentDownEvent, camera);
		            handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
				} else {
					// Single tap is confirmed unless another down arrives in time
					mHandler.sendMessageDelayed(mHandler.obtainMessage(TAP, camera), DOUBLE_TAP_TIMEOUT);
				}
			}
			mLastMotionX = x;
			mLastMotionY = y;
			// A copy is needed because the platform recycles the event it passes in.
			if (mCurrentDownEvent != null) mCurrentDownEvent.recycle();
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mAlwaysInTapRegion = true;
			mAlwaysInBiggerTapRegion = true;
			mStillDown = true;
			mInLongPress = false;
			
			if (mIsLongpressEnabled) {
				mHandler.removeMessages(LONG_PRESS);
				// The times are measured from the down time, not from now, so a delayed delivery
				// does not move the deadlines.
				mHandler.sendMessageAtTime(
						mHandler.obtainMessage(LONG_PRESS, camera), 
						mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			}
			mHandler.sendMessageAtTime(mHandler.obtainMessage(SHOW_PRESS, camera),
					mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
			
			handled |= mListener.onDown(ev, camera);
			break;
			
		case MotionEvent.ACTION_MOVE:
			// After a long press fires, moves are ignored until the finger lifts.
			if (mInLongPress) break;
			
			// Positive when the finger moves left or up, matching the platform scroll distance
			// sign.
			float scrollX = mLastMotionX - x;
			float scrollY = mLastMotionY - y;
			
			if (mIsDoubleTapping) {
				handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
			} else if (mAlwaysInTapRegion) {
				int deltaX = (int)(x - mCurrentDownEvent.getX());
				int deltaY = (int)(y - mCurrentDownEvent.getY());
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				
				// The first scroll is reported once the touch slop is crossed, and all pending
				// show-press, long-press and tap messages are dropped.
				if (distance > mTouchSlopSquare) {
					handled = mListener.onScroll(camera, mCurrentDownEvent, ev, scrollX, scrollY);
					mLastMotionX = x;
					mLastMotionY = y;
					mAlwaysInTapRegion = false;
					cancelEveryThing();
				}
				
				if (distance > mBiggerTouchSlopSquare) mAlwaysInBiggerTapRegion = false;
			} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
				handled = mListener.onScroll(camera, mCurrentDownEvent, ev, scrollX, scrollY);
				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			mStillDown = false;
			final MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			if (mIsDoubleTapping && !wasMultiTouched) {
				handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
			} else if (mInLongPress) {
				mHandler.removeMessages(TAP);
				mInLongPress = false;
			} else if (mAlwaysInTapRegion && !wasMultiTouched) {
				// Single tap
				handled = mListener.onSingleTapUp(ev, camera);
			} else {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity is given in pixels per second and capped at the maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				final float velocityY = velocityTracker.getYVelocity();
				final float velocityX = velocityTracker.getXVelocity();
				
				if ((Math.abs(velocityY) > mMinimumFlingVelocity)
						|| (Math.abs(velocityX) > mMinimumFlingVelocity)) {
					handled = mListener.onFling(camera, mCurrentDownEvent, currentUpEvent, velocityX, velocityY);
				}
			}
			if (mPreviousUpEvent != null) mPreviousUpEvent.recycle();
			mPreviousUpEvent = currentUpEvent;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDoubleTapping = false;
			mHandler.removeMessages(SHOW_PRESS);
			mHandler.removeMessages(LONG_PRESS);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			cancelEveryThing();
			// This assumes a tracker exists, which holds only if an event was tracked since the
			// last up or cancel.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDoubleTapping = false;
			mStillDown = false;
			if (mInLongPress) {
				mInLongPress = false;
			}
			break;

		default:
			break;
		}
		
		return handled;
	}
	
	private void cancelEveryThing() {
		mHandler.removeMessages(TAP);
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
	}
	
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		// A first tap that moved past the bigger slop can never start a double tap.
		if (!mAlwaysInBiggerTapRegion) {
			return false;
		}
		
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		
		int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
		int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
		return deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare;
	}
	
	private void dispatchLongPress(BGLCamera camera) {
		// Once a long press fires, the tap can no longer be confirmed as a single tap.
		mHandler.removeMessages(TAP);
		mInLongPress = true;
		mListener.onLongPress(mCurrentDownEvent, camera);
	}

}
