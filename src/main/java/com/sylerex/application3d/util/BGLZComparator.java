package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLObject;
import java.util.Comparator;

/**
 * Orders objects by the Z component of getPosition(1), smallest Z first; objects that are equal
 * compare as 0.
 */
public class BGLZComparator<T extends BGLObject> implements Comparator<T> {

	@Override
	public int compare(T obj1, T obj2) {
		if(obj1.equals(obj2))
		{
			return 0;
		}
		
		// getFixedPosition returns one shared vector, so each z is read before the next call.
		int z1 = obj1.getFixedPosition(1).getZ();
		int z2 = obj2.getFixedPosition(1).getZ();
		
		// Plain subtraction, so Z values far enough apart to overflow int would reverse the order.
		return z1 - z2;
	}

}
