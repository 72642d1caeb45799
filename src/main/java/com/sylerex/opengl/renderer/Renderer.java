/*
 * Extends GLSurfaceView.Renderer with surface size queries and callbacks for configuration changes
 * and a lost surface.
 */
package com.sylerex.opengl.renderer;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

public interface Renderer extends GLSurfaceView.Renderer {
	public abstract int getWidth();
	public abstract int getHeight();
	
	public void onConfigurationChanged(Configuration newConfig);
	public void onSurfaceLost();
}
