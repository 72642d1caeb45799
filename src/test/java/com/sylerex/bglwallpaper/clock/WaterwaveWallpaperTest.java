/*
 * Runs the water-wave wallpaper and reads shader uniforms from the shadowed renderer on the GL
 * thread: the click point and a damp value that cycles with time.
 */
package com.sylerex.bglwallpaper.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterwaveWallpaperTest extends WallpaperCase {

	@Test
	public void clickSitsAtTheSurfaceCentre() {
		start(WaterwaveWallpaperService.class, 1080, 1920);
		host.run(200);
		// The click uniform starts at the surface centre, 1080/2 by 1920/2, and the frame's second
		// render is the water world.
		assertArrayEquals(new float[] { 540, 960 }, host.onGLThread(() -> ShadowMiniBgl.uniformData("click")), 0);
		assertEquals("water", host.lastFrame().renders.get(1).worldName());
	}

	private float damp() {
		return host.onGLThread(() -> ShadowMiniBgl.uniformData("damp"))[0];
	}

	@Test
	public void dampRisesAndWrapsEveryTwoSeconds() {
		start(WaterwaveWallpaperService.class, 1080, 1920);
		host.run(200);
		float first = damp(), last = first, now;
		long t0 = System.currentTimeMillis(), t = t0;
		// Samples damp every 50 ms until it drops, giving up after 3 s.
		while ((now = damp()) >= last && t - t0 < 3000) {
			last = now;
			t = System.currentTimeMillis();
			host.run(50);
		}
		// From 0 up to 2.0 at 1.0 a second, then back to 0.
		assertTrue(last + " then " + now, last > 1.8f && now < 0.2f);
		// At 1.0 a second, the rise times 1000 should match the elapsed milliseconds within 150.
		assertEquals((last - first) * 1000, t - t0, 150);
	}
}
