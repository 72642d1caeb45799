// Stand-in for the home screen that shows a live wallpaper: see the class comment.
package com.sylerex.host;

import com.sylerex.bglwallpaper.clock.ClockWallpaperService;
import com.sylerex.bglwallpaper.clock.WaterwaveWallpaperService;

import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/*
 * Stand-in for the home screen that shows a live wallpaper: starts one with WallpaperHost and
 * prints what the renderer stand-in was told for the last frame. Run explicitly (see README), with
 * the system properties wallpaper (clock or waterwave), size (WxH, default 1080x1920), seconds
 * (default 3), and optionally offset (scroll offset, 0 to 1), tap (x,y: the tap command) and
 * touch (x,y), each given after two seconds (the clock enters in 1.5 s).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

	@Test
	public void run() {
		String[] size = System.getProperty("size", "1080x1920").split("x");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		boolean clock = !"waterwave".equals(System.getProperty("wallpaper", "clock"));
		WallpaperHost host = new WallpaperHost(clock ? ClockWallpaperService.class : WaterwaveWallpaperService.class, w, h);
		long ms = (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
		host.run(Math.min(ms, 2000));
		if (System.getProperty("offset") != null) {
			host.scroll(Float.parseFloat(System.getProperty("offset")));
		}
		int[] p = point("tap");
		if (p != null) {
			host.tap(p[0], p[1]);
		}
		p = point("touch");
		if (p != null) {
			host.touch(p[0], p[1]);
		}
		host.run(ms - Math.min(ms, 2000));
		System.out.println("---- last frame of the " + (clock ? "clock" : "water-wave") + " wallpaper, " + w + "x" + h + ":");
		System.out.print(host.lastFrame());
		host.onGLThread(() -> {
			ShadowMiniBgl.uniforms().forEach((n, d) -> System.out.println("uniform '" + n + "' now " + Arrays.toString(d)));
			return null;
		});
		host.destroy();
	}

	private static int[] point(String name) {
		String v = System.getProperty(name);
		if (v == null) {
			return null;
		}
		String[] s = v.split(",");
		return new int[] { Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()) };
	}
}
