/*
 * Gives each thread its own BGLBox, created on that thread's first get.
 */
package com.sylerex.minibgl.util;

public class TLBGLBox extends ThreadLocal<BGLBox> {
	@Override
	protected BGLBox initialValue() {
		return new BGLBox();
	}
}
