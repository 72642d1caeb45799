/*
 * Binds a shader uniform found by name at construction, ignoring the lookup's return code, and
 * forwards data to it through native calls.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglUniformBase;
import com.sylerex.opengles.MiniBgl;

public class BGLUniform extends BGLHandle {

	private String mName;

	BGLUniform(String name) {
		MiniBgl.bglGetUniformByName(name, this);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setUniformData(BglUniformBase data) {
		MiniBgl.bglSetUniformData(this, data);
	}
}
