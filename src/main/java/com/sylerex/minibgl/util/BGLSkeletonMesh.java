/*
 * Wraps a natively loaded skeleton mesh and ties its native lifetime to a reference count kept per
 * mesh in a static map. The constructor loads the mesh and registers a count of 0. retain raises
 * the count and release lowers it, and the native mesh is unloaded when release brings the count
 * back to 0. Material and visibility are read from or written to the native side on demand.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

public class BGLSkeletonMesh extends BGLHandle {
	/**
	 * A plain, unsynchronized HashMap shared by all meshes. An entry exists from construction
	 * until the mesh is unloaded.
	 */
	private static HashMap<BGLSkeletonMesh, Integer> sMeshManager = new HashMap<BGLSkeletonMesh, Integer>();
	private static TLBglInt sTempValue = new TLBglInt();
	BGLMaterial mMaterial = null;
	private String mName;

	public BGLSkeletonMesh(String meshName) {
		int ret = MiniBgl.bglLoadSkeletonMesh(meshName, this);
		if (ret != 0) {
			throw new BGLError("could not load mesh : " + meshName);
		}
		
		mName = meshName;
		this.initCount();
	}

	private final void initCount() {
		if (!sMeshManager.containsKey(this)) {
			sMeshManager.put(this, 0);
		}
	}

	private final int incrementCount() {
		if (sMeshManager.containsKey(this)) {
			Integer count = sMeshManager.get(this);
			count++;
			sMeshManager.put(this, count);
			return count;
		} else {
			return -1;
		}
	}

	/**
	 * Returns -1 once the entry has been removed, so release after unloading never reaches a
	 * second unload.
	 */
	private final int decrementCount() {
		if (sMeshManager.containsKey(this)) {
			Integer count = sMeshManager.get(this);
			count--;
			sMeshManager.put(this, count);
			return count;
		} else {
			return -1;
		}
	}
	
	public void retain() {
		incrementCount();
	}

	/**
	 * Example: construct (0), retain (1), release (0) unloads. A release with no earlier retain
	 * goes to -1 and unloads nothing.
	 */
	public void release() {
		int ret = decrementCount();
		if (ret == 0) {
			// should release
			unloadMesh();
		}
	}
	
	private boolean unloadMesh() {
		Integer count = sMeshManager.remove(this);
		if (count != null && count.intValue() >= 0) {
			MiniBgl.bglUnLoadSkeletonMesh(this);
			return true;
		}
		
		return false;
	}
	
	public BGLMaterial getMaterial() {
		if (mMaterial == null) {
			BGLMaterial mat = new BGLMaterial();
			MiniBgl.bglGetMeshMaterial(this, mat);
			mMaterial = mat;
		}
		return mMaterial;
	}
	
	public int getVisibility() {
		BglInt store = sTempValue.get();
		MiniBgl.bglGetMeshVisibility(this, store);
		return store.getValue();
	}
	
	public void setVisibility(int visibility) {
		MiniBgl.bglSetMeshVisibility(this, visibility);
	}
}
