/*
 * Gives each thread its own BGLFloatVector, created on that thread's first get.
 */
package com.sylerex.minibgl.util;

class TLBGLFloatVector extends ThreadLocal<BGLFloatVector> {
	@Override
	protected BGLFloatVector initialValue() {
		return new BGLFloatVector();
	}
}
