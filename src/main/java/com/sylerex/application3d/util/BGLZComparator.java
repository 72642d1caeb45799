package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.BglVector;

import java.util.Comparator;

/**
 * Orders objects by the Z component of getPosition(1), smallest Z first; objects that are equal
 * compare as 0.
 */
public class BGLZComparator<T extends BGLObject> implements Comparator<T> {

	@Override
	public int compare(T obj1, T obj2) {
		int result = 0;
		if(obj1.equals(obj2))
		{
			return 0;
		}
		
		BglVector vec1 = obj1.getFixedPosition(1);
		BglVector vec2 = obj2.getFixedPosition(1);
		
		int z1 = vec1.getZ();
		int z2 = vec2.getZ();
		
		// Plain subtraction, so Z values far enough apart to overflow int would reverse the order.
		result = z1 - z2;
		
		return result;
	}

}
