package com.sylerex.example;

import android.util.AttributeSet;
import android.view.View;

import com.sylerex.minibgl.util.scene.BGLCompositeLayer;
import com.sylerex.minibgl.util.scene.BGLLayer;

/**
 * The layer of res/xml/example_scene.xml; its layout attribute gives it an Android view over the
 * scene.
 */
public class ExampleOverlay extends BGLCompositeLayer {
	public ExampleOverlay(BGLLayer parent, AttributeSet attrs) {
		super(parent, attrs);
	}

	@Override
	public void onPreviousViewRemoved(View v) {
	}

	@Override
	public void onReleaseResources() {
	}

	@Override
	public void onRestoreResources() {
	}
}
