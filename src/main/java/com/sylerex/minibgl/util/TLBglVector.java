/*
 * Gives each thread its own BglVector, created on that thread's first get.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

class TLBglVector extends ThreadLocal<BglVector> {
	@Override
	protected BglVector initialValue() {
		return new BglVector();
	}
}
