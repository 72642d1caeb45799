/*
 * Makes a scenes wallpaper whose renderer, as soon as it is created, is handed WaterwaveController
 * as the class of its root controller.
 */
package com.sylerex.bglwallpaper.clock;

import com.sylerex.bglwallpaper.clock.controller.WaterwaveController;
import com.sylerex.minibgl.util.scene.BGLScenesWallpaperService;
import com.sylerex.minibgl.util.scene.BGLWallpaperScenesRender;

public class WaterwaveWallpaperService extends BGLScenesWallpaperService {

	@Override
	public void onRendererCreated(BGLWallpaperScenesRender renderer) {
		renderer.setRootController(WaterwaveController.class);
	}
}
