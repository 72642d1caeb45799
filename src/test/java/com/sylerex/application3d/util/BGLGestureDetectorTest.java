/*
 * Feeds synthetic touch events to the gesture detector under Robolectric and records every
 * listener callback in order. A callback is marked with "!" if it received a camera other than the
 * one passed in. Time moves only by idling the main looper, so delayed callbacks such as the tap
 * confirmation and the long press fire only when wait runs long enough. The down time is kept so
 * that each event of a gesture carries its down's timestamp.
 */
package com.sylerex.application3d.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BGLGestureDetectorTest {

	private final BGLCamera mCamera = new BGLCamera();
	/** Each callback, and "!" after one that got another camera. */
	private final List<String> mCalls = new ArrayList<>();
	/**
	 * Down time of the gesture in progress, set on each ACTION_DOWN and reused for the events
	 * after it.
	 */
	private long mDownTime;

	private final BGLGestureDetector.SimpleOnGestureListener mListener = new BGLGestureDetector.SimpleOnGestureListener() {
		private void call(String name, BGLCamera camera) {
			mCalls.add(camera == mCamera ? name : name + "!");
		}

		public boolean onDown(MotionEvent e, BGLCamera camera) { call("down", camera); return true; }
		public void onShowPress(MotionEvent e, BGLCamera camera) { call("showPress", camera); }
		public boolean onSingleTapUp(MotionEvent e, BGLCamera camera) { call("tapUp", camera); return true; }
		public void onLongPress(MotionEvent e, BGLCamera camera) { call("longPress", camera); }
		public boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float dx, float dy) {
			call("scroll " + (int) dx + "," + (int) dy, camera);
			return true;
		}
		public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) { call("confirmed", camera); return true; }
		public boolean onDoubleTap(MotionEvent e, BGLCamera camera) { call("doubleTap", camera); return true; }
	};

	private final BGLGestureDetector mDetector = new BGLGestureDetector(RuntimeEnvironment.getApplication(), mListener);

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		// The camera passed here is the one each callback compares against.
		mDetector.onTouchEvent(MotionEvent.obtain(mDownTime, now, action, x, y, 0), mCamera);
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A 50 ms press: short enough that neither showPress nor longPress is reported for it in
		// these tests.
		wait(50);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tapIsConfirmedOnceNoSecondTapFollows() {
		tap(50, 50);
		// Waiting 400 ms with no second tap lets the delayed confirmation fire, once.
		wait(400);
		assertEquals(List.of("down", "tapUp", "confirmed"), mCalls);
	}

	@Test
	public void longPressDoubleTapAndScroll() {
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// Holding 2200 ms reports showPress and then longPress, and the up after it reports no
		// tap.
		wait(2200);
		touch(MotionEvent.ACTION_UP, 50, 50);
		tap(50, 50);
		wait(100);
		// This second tap comes 100 ms after the first and 5 px away, so it reports doubleTap and
		// then down, with no tapUp and no confirmation for either tap.
		tap(55, 55);
		wait(400);
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		// Scroll distances are the last position minus the current one: 200 - 150 = 50 and 100 -
		// 120 = -20.
		touch(MotionEvent.ACTION_MOVE, 150, 120);
		wait(3000);
		assertEquals(List.of("down", "showPress", "longPress", "down", "tapUp", "doubleTap", "down",
				"down", "scroll 50,-20"), mCalls);
	}
}
