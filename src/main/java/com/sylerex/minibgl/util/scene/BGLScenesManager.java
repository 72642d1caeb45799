/*
 * Contract for creating, looking up and destroying named worlds and cameras, and for binding a
 * world to a camera. getDispatchMap returns the world-to-camera map. The scene inflater calls
 * initWorld, initCamera with b3z and b3d names, and setWorldCameraBinding for each complete
 * RenderPair tag.
 */
package com.sylerex.minibgl.util.scene;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglCamera;

import java.util.Map;

public interface BGLScenesManager {

	/**
	 * The inflater creates worlds through this with visible true.
	 */
	public abstract BGLWorld initWorld(String worldName, boolean visible);

	/**
	 * Builds a camera from b3z and b3d names; the inflater passes the current window width and
	 * height as the surface size.
	 */
	public abstract BGLCamera initCamera(String b3zName, String b3dName, String cameraName, int surfaceWidth,
			int surfaceHeight);
	
	public abstract BGLCamera initCamera(String cameraName, BglCamera bglCamera, int surfaceWidth,
			int surfaceHeight);
	

	/**
	 * Create a new camera, and put it into dispatchMap, with the <code>name</code> specified, using
	 * the area data of cameraInfo.
	 */
	public abstract BGLCamera initCamera(String name, BGLCameraInfo cameraInfo, int surfaceWidth, int surfaceHeight);

	public abstract BGLCamera getCamera(String cameraName);

	public abstract BGLWorld getWorld(String worldName);

	public abstract void destroyWorld(String worldName);

	public abstract void destroyCamera(String cameraName);

	public abstract void setWorldRendering(String worldName, boolean flag);

	public abstract void setTouchDispatchWorld(String worldName, boolean flag);

	/**
	 * The inflater calls this two-argument form once per RenderPair, after initCamera has created
	 * the named camera.
	 */
	public abstract void setWorldCameraBinding(String worldName, String cameraName);

	public abstract void setWorldCameraBinding(String worldName, String cameraName, boolean render);

	public abstract void removeWorldCameraBinding(String worldName);

	public abstract Map<BGLWorld, BGLCamera> getDispatchMap();
}
