/*
 * Runs the clock wallpaper service through a WallpaperHost, with the renderer shadowed by
 * ShadowMiniBgl, and reads what the last frame drew. The tests check the displayed time, the
 * looping plane animation and the points that follow the planes, the camera's sway and its
 * response to scrolling, and the tap-driven exit and return of the clock. They also cover textures
 * chosen in settings, backgrounds for each orientation, and surviving pause, surface loss and
 * destroy. Time advances through host.run in milliseconds, and shownTime rebuilds the six digits
 * from the drawn objects, relying on each digit being drawn before its dots.
 */
package com.sylerex.bglwallpaper.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperTest extends WallpaperCase {

	/** The dots of each digit, 5x7 row by row ('#' lit). */
	private static final String[] GLYPHS = {
			".###.#...##..###.#.###..##...#.###.", "..#...##....#....#....#....#...###.",
			"####.....#....#.###.#....#....#####", "####.....#....#####.....#....#####.",
			"#..#.#..#.#..#..####...#....#....#.", "######....#....####.....#....#####.",
			".###.#....#....####.#...##...#.###.", "######...##...#...#...#....#....#..",
			".###.#...##...#.###.#...##...#.###.", ".###.#...##...#.####....#....#.###." };

	/** HHMMSS as the six digits show it, left to right. */
	private String shownTime() {
		// Keyed by each digit's x position, so iterating yields the digits left to right.
		TreeMap<Float, char[]> digits = new TreeMap<>();
		char[] dots = null;
		for (ShadowMiniBgl.Drawn d : scene().drawn()) {
			if (d.name().equals("DIGIT.B3D")) {
				// Each digit starts a fresh 35-cell grid, and the dots drawn after it, named DOT
				// with a two-digit 1-based cell number, light its cells.
				digits.put(d.position()[0], dots = ".".repeat(35).toCharArray());
			} else if (d.name().startsWith("DOT") && d.name().length() == 5) {
				dots[Integer.parseInt(d.name().substring(3)) - 1] = '#';
			}
		}
		StringBuilder s = new StringBuilder();
		// A grid that matches no glyph adds -1 to the string.
		digits.values().forEach(g -> s.append(List.of(GLYPHS).indexOf(new String(g))));
		return s.toString();
	}

	@Test
	public void digitsShowTheTimeAndChangeEachSecond() {
		start(ClockWallpaperService.class, 1080, 1920);
		host.run(1200);
		String shown = shownTime();
		// Seconds between now and the displayed HHMMSS, parsed as HH:MM:SS.
		int lag = LocalTime.now().toSecondOfDay() - LocalTime.parse(shown.replaceAll("(..)(..)(..)", "$1:$2:$3")).toSecondOfDay();
		// Adding 86400 before the modulo keeps a lag across midnight in range, so a display up to
		// 2 s behind passes.
		assertTrue(shown + " at " + LocalTime.now(), (lag + 86400) % 86400 <= 2);
		// One more second must change the display.
		host.run(1000);
		assertNotEquals(shown, shownTime());
	}

	@Test
	public void planesLoopAndPointsFollowThem() {
		start(ClockWallpaperService.class, 1080, 1920);
		List<Integer> frames = new ArrayList<>();
		// Samples the SPACE.B3D animation frame every 100 ms over 4.5 s.
		for (int i = 0; i < 45; i++) {
			host.run(100);
			frames.add(drawn("SPACE.B3D").get(0).frame());
		}
		assertTrue(frames.toString(), frames.get(20) > frames.get(5));
		// A frame past 45 together with a low frame at the end shows that the animation wrapped
		// back to its start.
		assertTrue(frames.toString(), frames.stream().anyMatch(f -> f > 45) && frames.get(44) < 20);
		// The planes sit at 0.4 of their place in the model; moved, the point goes with its plane.
		assertArrayEquals(new float[] { 4, 2.4f, 6 }, drawn("POINT.B3D").get(1).position(), 1e-3f);
		// On the GL thread, sets PLANE02's position to y = 1.0, since 0x10000 is 1 in 16.16 fixed
		// point.
		host.onGLThread(() -> {
			BglHandle plane = new BglHandle();
			MiniBgl.bglGetObjectByName(null, "PLANE02", plane);
			return MiniBgl.bglSetObjectPosition(plane, new BglVector(0, 0x10000, 0), 0);
		});
		host.run(100);
		// Worked: 0.4 of the new y of 1 raises the point from 2.4 to 2.8.
		assertArrayEquals(new float[] { 4, 2.8f, 6 }, drawn("POINT.B3D").get(1).position(), 1e-3f);
	}

	@Test
	public void cameraSwaysWhileTheOffsetIsHalf() {
		start(ClockWallpaperService.class, 1080, 1920);
		// Two samples 400 ms apart: with the offset at one half, the camera x is positive and
		// still growing.
		host.run(400);
		float x = scene().from()[0];
		host.run(400);
		assertTrue(x > 0 && scene().from()[0] > x);
	}

	@Test
	public void scrollingMovesTheCameraAndTurnsThePoints() {
		start(ClockWallpaperService.class, 1080, 1920);
		host.run(300);
		// An offset of 0.75 lies a quarter to the right of the centre 0.5 that start sets.
		host.scroll(0.75f);
		host.run(300);
		// 1250000 is the camera x in 16.16 fixed point, about 19.07 units.
		assertEquals(1250000, scene().from()[0] * 0x10000, 100);
		// asin(camera shift / shooting distance 40): the points turn about Y by 28.48 degrees.
		for (ShadowMiniBgl.Drawn p : drawn("POINT.B3D")) {
			// The sine of the turn about Y is the negated z of each point's X axis; asin(19.07 /
			// 40) comes to about 28.48 degrees.
			assertEquals(Math.toDegrees(Math.asin(1250000 / 65536.0 / 40)), Math.toDegrees(Math.asin(-p.xAxis()[2])), 0.05);
		}
		// The camera stays put once the scroll has settled.
		host.run(300);
		assertEquals(1250000, scene().from()[0] * 0x10000, 100);
	}

	@Test
	public void tapPlaysTheExitAnimationAndHidesTheClockSecondTapBringsItBack() {
		start(ClockWallpaperService.class, 1080, 1920);
		// After 1700 ms, as after the second tap below, the digits rest at frame 30.
		host.run(1700);
		host.tap(540, 960);
		host.run(500);
		int frame = drawn("DIGIT.B3D").get(0).frame();
		// Half a second into the exit, the digits are between the animation's first and last
		// frame.
		assertTrue("frame " + frame, frame > 0 && frame < 30);
		host.run(1300);
		// After 1.8 s in all, neither digits nor colons are drawn.
		assertEquals(0, drawn("DIGIT.B3D").size() + drawn("COLON.B3D").size());
		host.tap(540, 960);
		host.run(1700);
		assertEquals(6, drawn("DIGIT.B3D").size());
		assertEquals(30, drawn("DIGIT.B3D").get(0).frame());
	}

	@Test
	public void settingsChooseTheBackgroundAndTheDotTexture() {
		// Theme 1 and clock colour 3 are stored before start, so the service sees them when it
		// loads.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putInt("theme_id", 1).putInt("clockColor_id", 3).commit();
		start(ClockWallpaperService.class, 1080, 1920);
		host.run(300);
		assertEquals("BG1_P.TGA", host.lastFrame().images.get(0).name());
		assertEquals("STAR0_A.TGA", drawn("DOT01").get(0).texture());
	}

	@Test
	public void eachOrientationPicksItsBackground() {
		// Targets from 24 on refuse world-readable or world-writable preference files.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		// 1920x1080 is landscape, so the L background is used, and the camera z is -2293760 /
		// 65536 = -35.
		start(ClockWallpaperService.class, 1920, 1080);
		host.run(300);
		assertEquals("BG2_L.TGA", host.lastFrame().images.get(0).name());
		assertEquals(-2293760, scene().from()[2] * 0x10000, 1);
		// Resizing to portrait switches to the P background of the same theme.
		host.resize(1080, 1920);
		host.run(300);
		assertEquals("BG2_P.TGA", host.lastFrame().images.get(0).name());
	}

	@Test
	public void pauseResumeSurfaceLossAndDestroyRunWithoutErrors() {
		start(ClockWallpaperService.class, 1080, 1920);
		host.run(300);
		// While the wallpaper is hidden, no frames are rendered: the count taken 100 ms after
		// hiding is unchanged 200 ms later.
		host.setVisible(false);
		host.run(100);
		int frames = ShadowMiniBgl.frameCount();
		host.run(200);
		assertEquals(frames, ShadowMiniBgl.frameCount());
		host.setVisible(true);
		host.run(200);
		// Once visible again, frames resume.
		assertTrue(ShadowMiniBgl.frameCount() > frames);
		// After the surface is lost and restored, all six digits are drawn again and still advance
		// with time.
		host.loseSurface();
		host.restoreSurface(1080, 1920);
		host.run(300);
		assertEquals(6, drawn("DIGIT.B3D").size());
		String shown = shownTime();
		host.run(1100);
		assertNotEquals(shown, shownTime());
		assertEquals("BG2_P.TGA", host.lastFrame().images.get(0).name());
		host.destroy();
		// The host is cleared so the @After end does not destroy it a second time; the renderer's
		// window size then reads 0 by 0.
		host = null;
		assertArrayEquals(new int[2], ShadowMiniBgl.windowSize());
	}
}
