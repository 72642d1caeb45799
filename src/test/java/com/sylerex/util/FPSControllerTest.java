/*
 * Checks FPSController's once-a-second frame reports and its frame pacing against Robolectric's
 * shadowed clock, which moves only when the test advances it.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FPSControllerTest {

	@Test
	public void reportsTheFramesOfEachSecond() {
		FPSController fps = new FPSController(10);
		List<Integer> ticks = new ArrayList<>();
		fps.setTickListener(ticks::add);
		fps.preTick();
		for (int i = 0; i < 25; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			fps.tick();
		}
		// 1100 ms close the first window; its 100 ms surplus carries into the second.
		assertEquals(List.of(11, 10), ticks);
	}

	@Test
	public void pacesFramesFromTheStartOfTheWindow() {
		FPSController fps = new FPSController(10);
		fps.preTick();
		long start = SystemClock.elapsedRealtime();
		// At 10 frames a second each frame is 100 ms, and deadlines count from the window's start:
		// 100, then 200; after a 500 ms jump the next slot (300) is already past, so the current
		// time, start + 500, comes back.
		assertEquals(start + 100, fps.postTickWithoutSleep());
		assertEquals(start + 200, fps.postTickWithoutSleep());
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertEquals(start + 500, fps.postTickWithoutSleep());

		fps.reset();
		fps.preTick();
		long before = System.nanoTime();
		fps.postTick();
		// postTick must wait close to one 100 ms frame; the 90 ms bound leaves some slack.
		assertTrue(System.nanoTime() - before >= 90_000_000L);
	}
}
