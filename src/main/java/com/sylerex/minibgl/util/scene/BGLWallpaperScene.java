/*
 * Scene base for wallpapers. It keeps a typed reference when its conductor also implements the
 * wallpaper conductor interface; otherwise getWallpaperConductor returns null.
 */
package com.sylerex.minibgl.util.scene;

import android.util.AttributeSet;

/**
 * @hide
 *
 */
public abstract class BGLWallpaperScene extends BGLScene {

	private BGLWallpaperScenesConductor mConductor;

	public BGLWallpaperScene(BGLScenesConductor main) {
		super(main);
		if (main instanceof BGLWallpaperScenesConductor) {
			mConductor = (BGLWallpaperScenesConductor) main;
		}
	}

	public BGLWallpaperScene(BGLScenesConductor main, AttributeSet attrs) {
		super(main, attrs);
		if (main instanceof BGLWallpaperScenesConductor) {
			mConductor = (BGLWallpaperScenesConductor) main;
		}
	}

	protected BGLWallpaperScenesConductor getWallpaperConductor() {
		return mConductor;
	}

}
