/*
 * Paces a loop to a target frame rate using the elapsed-realtime clock and a one-second window.
 * preTick starts or rolls the window and reports the finished window's frame count to an optional
 * listener. postTick counts a frame and sleeps until that frame's scheduled slot. tick runs
 * postTick and then preTick.
 */
package com.sylerex.util;

import android.os.SystemClock;

public class FPSController {
	private final long 	   	TARGET_TIME_FRAME;
	private final int	   	TARGET_FPS;
	private final int	   	ONE_TENTH_SLEEP_TIME_NANO;
	private final long	   	ONE_TENTH_SLEEP_TIME_MILLI;
	private int				mFrame = 0;
	private long            mLastSecond = 0;
	private long			mTickTime = 0;
	private TickListener	mListener = null;
	
	public FPSController(int fps){
		// Uses integer division: 60 fps gives 16 ms, so frame 60 is scheduled at 960 ms. An fps of
		// zero throws ArithmeticException.
		TARGET_TIME_FRAME = 1000/fps;
		TARGET_FPS = fps;
		// For 60 fps, 1000000000/60 is 16666666 ns, so this gives 666666 ns and the next line
		// gives 16 ms.
		ONE_TENTH_SLEEP_TIME_NANO = (1000000000/fps) % 1000000;
		ONE_TENTH_SLEEP_TIME_MILLI = 1000000000/fps / 1000000;
	}
	
	public void preTick(){		
		
		long t = SystemClock.elapsedRealtime();
		
		if(mLastSecond == 0){
			mLastSecond = t;
		}else{
			mTickTime = t - mLastSecond;
			// Carries the overshoot into the next window. A gap of 1030 ms leaves 30, so the new
			// window starts exactly 1000 ms after the old one.
			if(mTickTime > 1000){
				if(mListener != null)
					mListener.onTick(mFrame);
				mTickTime -= 1000;
				mLastSecond = t - mTickTime;
				mFrame = 0;
			}
		}
	}
	
	public void postTick(){
		mFrame++;
		// Milliseconds until this frame's slot. When the loop is behind, the value is zero or
		// negative and no sleep happens.
		long time = mLastSecond + (TARGET_TIME_FRAME*mFrame) - SystemClock.elapsedRealtime();
		if(time > 0){
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public long postTickWithoutSleep() {
		mFrame++;
		long t = mLastSecond + (TARGET_TIME_FRAME*mFrame);
		long now = SystemClock.elapsedRealtime();
		// Returns the later of the scheduled slot and now, instead of sleeping.
		return t > now ? t : now;
	}
	
	public void sleepOneTenthOfTick() throws InterruptedException {
		Thread.sleep(ONE_TENTH_SLEEP_TIME_MILLI, ONE_TENTH_SLEEP_TIME_NANO);
	}
	
	public void reset(){
		mFrame = 0;
		mLastSecond = 0;
		mTickTime = 0;
	}
	
	public void tick(){
		postTick();
		preTick();
	}
	
	public void setTickListener(TickListener l){
		mListener = l;
	}
	
	public interface TickListener{
		public void onTick(int frame);
	}
}
