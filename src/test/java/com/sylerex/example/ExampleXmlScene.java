package com.sylerex.example;

import android.util.AttributeSet;

import com.sylerex.minibgl.util.scene.BGLAppScene;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;

/**
 * The scene class named by res/xml/example_scene.xml; the XML gives it its world, object and layer.
 */
public class ExampleXmlScene extends BGLAppScene {
	public ExampleXmlScene(BGLScenesConductor c, AttributeSet attrs) {
		super(c, attrs);
	}

	@Override
	public void onCreated() {
	}

	@Override
	public void onReleaseResources() {
	}

	@Override
	public void onRestoreResources() {
	}
}
