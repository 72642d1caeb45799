/*
 * Handles compare and hash by the integer from getHandle alone, so distinct objects holding equal
 * values are equal.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglHandle;

public class BGLHandle extends BglHandle {
    public static final BGLHandle NULL_HANDLE = new BGLHandle();

    @Override
    public boolean equals(Object o) {
	if (o instanceof BglHandle) {
	    BglHandle handle = (BglHandle) o;
	    return handle.getHandle() == getHandle();
	}

	return false;
    }

    @Override
    public int hashCode() {
	return getHandle();
    }

}
