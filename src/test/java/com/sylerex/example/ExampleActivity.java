package com.sylerex.example;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.minibgl.util.scene.BGLScenesActivity;

/**
 * The example's Activity: it hosts the scenes in its layout, starting at ExampleScene.
 */
public class ExampleActivity extends BGLScenesActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_activity);
		init(R.id.example_root, R.id.example_surface, ExampleScene.class);
	}

	@Override
	protected boolean dispatchKeyEventToScenes(KeyEvent event) {
		return true;
	}
}
