/*
 * Every MotionEvent has to go through onTouch. It keeps a mode (DRAG from the first finger down,
 * ZOOM once a pinch starts) and start and end points in fields. While fingers move it reports the
 * pinch scale, and when the last finger lifts it classifies the gesture. It then hands the event
 * to a GestureDetector, which calls back here for tap and long press. Those two callbacks read the
 * start and end fields as onTouch last left them.
 */
package com.sylerex.application3d.util;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.RelativeLayout;



/**
 * Turns raw touches into tap, drag, fling, long press and pinch zoom calls on
 * OnSylerexTouchListener.
 */
public class TouchState implements GestureDetector.OnGestureListener {
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private static final String TAG = "TouchState";
	
	private Context mContext;
	private Gallery mGallery;
	private RelativeLayout mLayout;
	
	private GestureDetector mGestureDetector;
	private OnSylerexTouchListener mOnSylerexTouchListener;
	
	private int mMode = NONE;
	private float mStartX, mStartY;
	private float mEndX, mEndY;
	private float mStart2X, mStart2Y;
	private long mDownTime;
	private long mUpTime;
	private PointF start = new PointF();
	private PointF mMid = new PointF();
	/**
	 * Spacing of the first two fingers when the last extra finger went down, used as the base for
	 * every scale in that pinch.
	 */
	private float mOldDist = 1f;
	
	/**
	 * Last scale reported in the pinch, reset to 1 on each extra finger down and compared with to
	 * choose zoom in or out.
	 */
	private float mOldScale;
	
	/**
	 * Distance is in pixels and velocity in pixels per millisecond, because times come from
	 * currentTimeMillis.
	 */
	private float mFlingDist = 20f;
	private float mFlingVelocity = 0.8f;
	private int mLongPressTime = 1000;
	
	
	
	public TouchState(Context c) {
		mContext = c;
		mGestureDetector = new GestureDetector(this);
	}
	
	public boolean onTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:
        	mStartX = event.getX();
        	mStartY = event.getY();
        	mDownTime = System.currentTimeMillis();
            mMode = DRAG;
            break;
        
        case MotionEvent.ACTION_POINTER_UP:
        	// Reports the direction of the whole pinch by the last scale: 1 or more counts as zoom
        	// in, as a growing scale does in the MOVE case. Fingers that started no zoom report none.
        	if (mMode != ZOOM) {
        	} else if (mOldScale >= 1f) {
        		mOnSylerexTouchListener.onZoomIn();
        	} else if (mOldScale < 1f) {
        		mOnSylerexTouchListener.onZoomOut();
        	}
        	Log.d(TAG, "mode=NONE");
        	break;
        case MotionEvent.ACTION_UP:
        	mEndY = event.getY();
        	mEndX = event.getX();
        	mUpTime = System.currentTimeMillis();
        	long time = mUpTime - mDownTime;
        	float dist = space(mStartX, mStartY, mEndX, mEndY);
        	// If down and up fall in the same millisecond, time is 0 and velocity is infinite,
        	// which passes the fling test. With zero distance it is NaN instead, which fails the
        	// test.
        	float velocity = dist/time;
        	distinguishState(time, dist, velocity);
			Log.d(TAG, "spend time = " + time + "; dist = " + dist + "; velocity = " + velocity);
			break;
        
        // Runs for each extra finger. It takes the first two pointers as the pinch start and
        // overwrites the one-finger start point. Fingers closer than 10 pixels do not start a
        // zoom.
        case MotionEvent.ACTION_POINTER_DOWN:  
        	mOldDist = spacing(event);
        	mOldScale = 1;
            mOldDist = spacing(event);
            mStartX = event.getX(0);
            mStartY = event.getY(0);
            mStart2X = event.getX(1);
            mStart2Y = event.getY(1);
			Log.d(TAG, "oldDist=" + mOldDist);
            if (mOldDist > 10f) {  
                midPoint(mMid, event);  
                mMode = ZOOM;
    			Log.d(TAG, "mode=ZOOM");  
            }

            break;
        
        case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
			} else if (mMode == ZOOM && event.getPointerCount() > 1) {  
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					// Scale is measured against the spacing at finger down, not against the
					// previous move. Starting 100 pixels apart and moving to 200 gives 2.0, and
					// the move counts as zoom in as long as the scale does not drop below the last
					// one.
					float scale = newDist/mOldDist;
					if(scale >= mOldScale){
						mOnSylerexTouchListener.onZoomIn(scale);
					}else{
						mOnSylerexTouchListener.onZoomOut(scale);
					}
					mOldScale = scale;
				}
			}
			break;
		}
        
        
        // The detector sees each event after the switch has run, so on ACTION_UP its tap callback
        // already reads the end point set above.
        return mGestureDetector.onTouchEvent(event);
	}
	
	
	
	/**
	 * Because the mode only returns to DRAG on the next first finger down, any gesture in which a
	 * pinch started reports onMultiTouch with both fingers' start points. Otherwise, at least
	 * mFlingDist pixels faster than mFlingVelocity is a fling, a slower move past mFlingDist is a
	 * drag, and anything shorter reports nothing. 100 pixels in 50 ms gives 2.0, a fling, and in
	 * 500 ms gives 0.2, a drag.
	 */
	private void distinguishState(long time, float dist, float velocity) {
		 Path ePath = new Path();  
		 if(mMode == ZOOM){
			 if(mOnSylerexTouchListener != null) {
				 mOnSylerexTouchListener.onMultiTouch(mStartX, mStartY, mStart2X, mStart2Y);
			 }
		 }else if ( dist >= mFlingDist && velocity > mFlingVelocity){
			 if (mOnSylerexTouchListener != null){  
				 mOnSylerexTouchListener.onFling(velocity, mStartX, mStartY, mEndX, mEndY);
            }				
		 }else if(mMode == DRAG && dist > mFlingDist){
			 if (mOnSylerexTouchListener != null){  
				 mOnSylerexTouchListener.onDrag(velocity, mStartX, mStartY, mEndX, mEndY);
			 }
		 }
	 }
	 
	 /**
	  * Straight-line distance, so (0,0) to (30,40) gives 50.
	  */
	 private float space(float sx, float sy, float ex, float ey){
		 float x = sx - ex;
		 float y = sy - ey;
		 return FloatMath.sqrt(x*x+y*y);
	 }
	 
	 /**
	  * Stores the average of the first two pointers' positions in point.
	  */
	 private void midPoint(PointF point, MotionEvent event) {  
		 float x = event.getX(0) + event.getX(1);  
		 float y = event.getY(0) + event.getY(1);  
		    point.set(x / 2, y / 2);  
	 }
	 
	 private float spacing(MotionEvent event) {
		    float x = event.getX(0) - event.getX(1);
		    float y = event.getY(0) - event.getY(1);
		    return FloatMath.sqrt(x * x + y * y);
		}
	 


	
	 public void setLongPressTime( int time) {  
		 this.mLongPressTime = time;  
	 } 
	 
	 public void setFlingVelocity( float v) {  
		 this.mFlingVelocity = v ;  
	 } 
	 
	 public void setFlingDistance (float d) {  
		 this.mFlingDist = d;  
	 }
	 
	 /**
	  * Must be set before a pinch, because the zoom calls in onTouch use the listener without a
	  * null check.
	  */
	 public void setOnSylerexTouchListener(OnSylerexTouchListener l) {
		 this.mOnSylerexTouchListener = l;
	 }
	 
	 /**
	  * In each callback, sx, sy, ex and ey are the start and end points as TouchState holds them
	  * at that moment.
	  */
	 public interface OnSylerexTouchListener {
		 public void onTap(MotionEvent e, float sx, float sy, float ex, float ey);
		 public void onFling(float velocity, float sx, float sy, float ex, float ey);  
		 public void onLongPress(MotionEvent e, float sx, float sy, float ex, float ey);
		 public void onZoomIn();
		 public void onZoomIn(float scale);
		 public void onZoomOut();
		 public void onZoomOut(float scale);
		 public void onMultiTouch(float sx1, float sy1, float sx2, float sy2);
		 public void onDrag(float velocity, float sx, float sy, float ex, float ey);
	 }

 	 @Override
	 public boolean onDown(MotionEvent e) {
		return false;
	 }

	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	 }

	 @Override
	 public void onLongPress(MotionEvent e) {
		 // Runs while the finger is still down, so the end point passed on is the one from the
		 // previous finger up.
		 if(mOnSylerexTouchListener != null) {
			 mOnSylerexTouchListener.onLongPress(e, mStartX, mStartY, mEndX, mEndY);
		 }
	 }

	 @Override
	 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		 return false;
	 }

	 @Override
	 public void onShowPress(MotionEvent e) {
	 }

	 @Override
	 public boolean onSingleTapUp(MotionEvent e) {
		 if(mOnSylerexTouchListener != null) {
			 mOnSylerexTouchListener.onTap(e, mStartX, mStartY, mEndX, mEndY);
		 }
		return false;
}
	 

	 
}
