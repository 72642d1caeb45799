/*
 * Gives each thread its own BglLocalWorld, created on that thread's first get.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglLocalWorld;

class TLBglLocalWorld extends ThreadLocal<BglLocalWorld> {
	@Override
	protected BglLocalWorld initialValue() {
		return new BglLocalWorld();
	}
}
