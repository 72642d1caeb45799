/*
 * Feeds synthetic touch events to BGLGestureDetector under Robolectric and records each listener
 * callback as a string, so a whole gesture is checked as one ordered list. Timed callbacks such as
 * show press, long press and tap confirmation run only when wait() idles the main looper and moves
 * its clock forward. A callback appends "!" when it gets a camera other than mCamera, so an
 * expected list with no "!" also shows that the camera is passed through.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLGestureDetectorTest {

	private final BGLCamera mCamera = new BGLCamera();
	/** Each callback, and "!" after one that got another camera. */
	private final List<String> mCalls = new ArrayList<>();
	/**
	 * Down time of the current gesture, set at the last ACTION_DOWN and reused on every later
	 * event of that gesture, including the hand-built pointer-down event.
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
		public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float vx, float vy) {
			call(vx < 0 ? "fling left" : "fling right", camera);
			return true;
		}
		public boolean onUp(MotionEvent e, BGLCamera camera) { call("up", camera); return true; }
		public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) { call("confirmed", camera); return true; }
		public boolean onDoubleTap(MotionEvent e, BGLCamera camera) { call("doubleTap", camera); return true; }
		public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera) { call("doubleTapEvent", camera); return true; }
	};

	private final BGLGestureDetector mDetector = new BGLGestureDetector(mListener);

	/**
	 * Event times come from uptimeMillis, which wait() moves forward, so each wait shows as a gap
	 * between event times.
	 */
	private boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		return mDetector.onTouchEvent(MotionEvent.obtain(mDownTime, now, action, x, y, 0), mCamera);
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tapIsConfirmedOnceNoSecondTapFollows() {
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		wait(50);
		touch(MotionEvent.ACTION_UP, 50, 50);
		// No second down comes within these 400 ms, so the tap is confirmed, and only after "up".
		wait(400);
		assertEquals(List.of("down", "tapUp", "up", "confirmed"), mCalls);
	}

	@Test
	public void longPressAndDoubleTapReplaceTheTap() {
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		wait(2200);
		// The long press has already fired, so this move and the release add no scroll and no
		// tapUp.
		touch(MotionEvent.ACTION_MOVE, 90, 90);
		touch(MotionEvent.ACTION_UP, 90, 90);
		wait(400);
		assertEquals(List.of("down", "showPress", "longPress", "up"), mCalls);

		mCalls.clear();
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		wait(50);
		touch(MotionEvent.ACTION_UP, 50, 50);
		wait(100);
		// This second down comes 100 ms after the first release and 5 px away, so it is a double
		// tap: doubleTap and doubleTapEvent come before its "down", and no "confirmed" follows.
		touch(MotionEvent.ACTION_DOWN, 55, 55);
		touch(MotionEvent.ACTION_UP, 55, 55);
		wait(400);
		assertEquals(List.of("down", "tapUp", "up", "doubleTap", "doubleTapEvent", "down",
				"doubleTapEvent", "up"), mCalls);
	}

	@Test
	public void dragScrollsAndFlingsAndASecondFingerCancels() {
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		// This 3 px move gives no scroll in the expected list, and the next scroll measures from
		// the down at x 200: 200 - 150 = 50, then 150 - 100 = 50.
		touch(MotionEvent.ACTION_MOVE, 203, 100);
		wait(10);
		touch(MotionEvent.ACTION_MOVE, 150, 100);
		wait(10);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		// The release follows a leftward drag, so vx is negative and the listener records "fling
		// left".
		touch(MotionEvent.ACTION_UP, 100, 100);
		wait(3000);
		assertEquals(List.of("down", "scroll 50,0", "scroll 50,0", "fling left", "up"), mCalls);

		mCalls.clear();
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		// Second finger: pointer index 1 is packed into the action above
		// ACTION_POINTER_INDEX_SHIFT, and ids 0 and 1 tell the two pointers apart. The detector
		// declines the event, and the later release gives no tapUp or confirmed.
		assertFalse(mDetector.onTouchEvent(MotionEvent.obtain(mDownTime, mDownTime,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, coords,
				0, 0, 1, 1, 0, 0, 0, 0), mCamera));
		touch(MotionEvent.ACTION_UP, 50, 50);
		wait(3000);
		assertEquals(List.of("down", "up"), mCalls);
	}
}
