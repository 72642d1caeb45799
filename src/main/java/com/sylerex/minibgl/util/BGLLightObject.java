/*
 * Adds nothing to BGLObject; the constructor passes world, name and load flag straight through.
 */
package com.sylerex.minibgl.util;

public class BGLLightObject extends BGLObject {

	private static final String TAG = "BGLLightObject";

	public BGLLightObject(BGLWorld world, String name, Boolean shouldLoad) {
		super(world, name, shouldLoad);
	}
}
