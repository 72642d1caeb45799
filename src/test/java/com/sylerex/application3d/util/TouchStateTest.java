/*
 * Drives TouchState with hand-built one- and two-pointer motion events and records each listener
 * callback as its name followed by the numbers it received. The touch helper builds one pointer
 * for each coordinate pair, puts the second pointer's index into the action, and keeps the
 * gesture's down time. The tests check taps, the speed split between flings and drags, pinch
 * zooms, and a long press fired by idling the main looper.
 */
package com.sylerex.application3d.util;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchStateTest {

	private final List<String> mCalls = new ArrayList<>();
	private final TouchState mState = new TouchState(RuntimeEnvironment.getApplication());
	private long mDownTime;

	{
		// Fling and drag speeds, and the long press's end point, are left out of the record, so
		// the expected strings do not depend on timing.
		mState.setOnSylerexTouchListener(new TouchState.OnSylerexTouchListener() {
			public void onTap(MotionEvent e, float sx, float sy, float ex, float ey) { add("tap", sx, sy, ex, ey); }
			public void onFling(float v, float sx, float sy, float ex, float ey) { add("fling", sx, sy, ex, ey); }
			public void onLongPress(MotionEvent e, float sx, float sy, float ex, float ey) { add("longPress", sx, sy); }
			public void onZoomIn() { add("zoomIn"); }
			public void onZoomIn(float scale) { add("zoomIn", scale); }
			public void onZoomOut() { add("zoomOut"); }
			public void onZoomOut(float scale) { add("zoomOut", scale); }
			public void onMultiTouch(float sx1, float sy1, float sx2, float sy2) { add("multiTouch", sx1, sy1, sx2, sy2); }
			public void onDrag(float v, float sx, float sy, float ex, float ey) { add("drag", sx, sy, ex, ey); }
		});
	}

	/**
	 * Formats a call as its name and the float values, separated by spaces, for example "tap 10.0
	 * 20.0 12.0 21.0".
	 */
	private void add(String name, float... values) {
		StringBuilder call = new StringBuilder(name);
		for (float v : values) {
			call.append(' ').append(v);
		}
		mCalls.add(call.toString());
	}

	/**
	 * Builds an event from x,y pairs, where pointer i gets id i and the i-th pair.
	 */
	private void touch(int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// With two pointers, pointer index 1 goes into the action, so POINTER_DOWN and POINTER_UP
		// refer to the second finger.
		if (n > 1) {
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		mState.onTouch(MotionEvent.obtain(mDownTime, now, action, n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void tapReportsWhereItStartedAndEnded() {
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// A move of 2 px by 1 px still counts as a tap, reported with both its start and end
		// points.
		touch(MotionEvent.ACTION_UP, 12, 21);
		assertEquals(List.of("tap 10.0 20.0 12.0 21.0"), mCalls);
	}

	@Test
	public void strokesAreFlingsOrDragsByTheirSpeed() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// This stroke lifts at once after its move, fast enough to be reported as a fling.
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		touch(MotionEvent.ACTION_UP, 30, 40);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		// 50 px in 200 ms is 0.25 px/ms, under the fling speed of 0.8 px/ms.
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, 30, 40);
		assertEquals(List.of("fling 0.0 0.0 30.0 40.0", "drag 0.0 0.0 30.0 40.0"), mCalls);
	}

	@Test
	public void pinchReportsItsZoomAndLongPressItsStart() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Fingers 100 px apart start the pinch.
		touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		// Spread to 200 px, twice the starting 100, which reports zoomIn 2.0.
		touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// Back to 150 px, measured against the starting 100, which reports zoomOut with 150 / 100
		// = 1.5.
		touch(MotionEvent.ACTION_MOVE, 75, 100, 225, 100);
		// Lifting the second finger reports a plain zoomIn and then multiTouch with both fingers'
		// starting points.
		touch(MotionEvent.ACTION_POINTER_UP, 75, 100, 225, 100);
		// The remaining finger's move and lift add nothing to the record.
		touch(MotionEvent.ACTION_MOVE, 80, 100);
		touch(MotionEvent.ACTION_UP, 80, 100);
		assertEquals(List.of("zoomIn 2.0", "zoomOut 1.5", "zoomIn", "multiTouch 100.0 100.0 200.0 100.0"), mCalls);

		// Fingers 5 px apart start no zoom, so lifting one reports none.
		mCalls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 105, 100);
		touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 105, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertEquals(List.of(), mCalls);

		touch(MotionEvent.ACTION_DOWN, 30, 40);
		// Idling two seconds with the finger down fires the long press, reported at the down
		// point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("longPress 30.0 40.0"), mCalls);
	}
}
