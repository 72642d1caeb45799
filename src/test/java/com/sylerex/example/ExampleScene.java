/*
 * Sets up the world, the camera and their binding in onCreated, then selects the resource pack
 * before building the cube from it. The cube is registered both as a controlled object and as a
 * touch target, and its click listener starts the XML scene.
 */
package com.sylerex.example;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.minibgl.util.BGLClickable;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.scene.BGLAppScene;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;

/**
 * The example's root scene: one cube from the resource pack; a tap on it starts the scene of
 * res/xml/example_scene.xml.
 */
public class ExampleScene extends BGLAppScene {
	public ExampleScene(BGLScenesConductor c) {
		super(c);
	}

	@Override
	public void onCreated() {
		BGLScenesConductor c = getConductor();
		c.initWorld("example_world", true);
		// The camera comes from the pack's EXAMPLE_CAM and uses the conductor's current window
		// size.
		c.initCamera("example.b3z", "EXAMPLE_CUBE.B3D", "EXAMPLE_CAM", c.getWindowWidth(), c.getWindowHeight());
		c.setWorldCameraBinding("example_world", "EXAMPLE_CAM");
		getCombineManager().selectBglResourceFile("example.b3z");
		BGLObject cube = new BGLObject(c.getWorld("example_world"), "EXAMPLE_CUBE.B3D", true);
		cube.setOnClickListener(new BGLClickable.OnClickListener() {
			@Override
			public void onClick(BGLClickable clickable) {
				startController(R.xml.example_scene, null);
			}
		});
		addControlObject(cube);
		addTouchableObject(cube);
	}

	@Override
	public void onReleaseResources() {
	}

	@Override
	public void onRestoreResources() {
	}
}
