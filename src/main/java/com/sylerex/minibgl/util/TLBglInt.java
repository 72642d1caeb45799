/*
 * Gives each thread a reusable BglInt, which mesh and texture queries use as an output holder.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglInt;

class TLBglInt extends ThreadLocal<BglInt> {
	@Override
	protected BglInt initialValue() {
		return new BglInt();
	}
}
