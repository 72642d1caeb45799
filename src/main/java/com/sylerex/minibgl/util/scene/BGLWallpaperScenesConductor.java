/*
 * Conductor contract for wallpaper scenes. It adds access to the wallpaper service, command
 * listeners registered per action string, offset listeners that can be added and removed, and a
 * switch for touch events.
 */
package com.sylerex.minibgl.util.scene;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public interface BGLWallpaperScenesConductor extends BGLScenesConductor {

	WallpaperService getWallpaperService();

	interface OnOffsetsChangedListener {
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset);
	}

	interface OnCommandListener {
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested);
	}

	void setCommandListener(String action, OnCommandListener listener);

	void addOffsetsChangedListener(OnOffsetsChangedListener listener);

	void removeOffsetsChangedListener(OnOffsetsChangedListener listener);

	void setTouchEventsEnabled(boolean enabled);

}
