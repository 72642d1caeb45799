package com.sylerex.bglwallpaper.clock;

import android.service.wallpaper.WallpaperService;

import com.sylerex.bglwallpaper.clock.controller.ClockController;
import com.sylerex.host.WallpaperHost;
import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.After;

import java.util.List;

/** Starts a wallpaper as the system would for a test, and ends it after. */
abstract class WallpaperCase {

	WallpaperHost host;

	void start(Class<? extends WallpaperService> clazz, int width, int height) {
		// Static in the program, so an earlier test's scroll would still hold.
		ClockController.mLastxOffset = 0.5f;
		host = new WallpaperHost(clazz, width, height);
	}

	@After
	public void end() {
		if (host != null) {
			host.destroy();
		}
	}

	/** The last frame's render of the scene's world "W" (the first one rendered). */
	ShadowMiniBgl.Render scene() {
		return host.lastFrame().renders.get(0);
	}

	List<ShadowMiniBgl.Drawn> drawn(String name) {
		return scene().drawn().stream().filter(d -> d.name().equals(name)).toList();
	}
}
