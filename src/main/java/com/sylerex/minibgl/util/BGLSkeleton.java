/*
 * A skeleton object that keeps the meshes bound to it in a map keyed by native handle. Each bind
 * and unbind is mirrored in the native library, and each mesh is retained while it is bound.
 * Deleting unbinds and releases every mesh before the base object is deleted. Child lookups,
 * material and texture setters, polygon access and child alpha or visibility changes are not
 * supported here and throw UnsupportedOperationException.
 */
package com.sylerex.minibgl.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BGLSkeleton extends BGLObject {
	/**
	 * Keyed by mesh handle, so a mesh is bound at most once and its handle must stay the same
	 * while it is bound.
	 */
	protected Map<Integer, BGLSkeletonMesh> mMeshes = new HashMap<Integer, BGLSkeletonMesh>(); 

	public BGLSkeleton(BGLWorld world, String name, Boolean createNative) {
		super(world, name, createNative);
	}

	public void bindMesh(BGLSkeletonMesh mesh) {
		int meshHandle = mesh.getHandle();
		// A zero handle is ignored and nothing is bound. A mesh already in the map is also
		// skipped, so retain runs once per binding.
		if (meshHandle != 0) {
			if (mMeshes.containsKey(meshHandle) == false) {
				mMeshes.put(meshHandle, mesh);
				MiniBgl.bglBindSkeletonMesh(this, mesh);
				mesh.retain();
			}
		}
	}
	
	public void unbindMesh(BGLSkeletonMesh mesh) {
		int meshHandle = mesh.getHandle();
		// Unbinding a mesh that is not bound does nothing, so release here always matches an
		// earlier retain from bindMesh.
		if (mMeshes.containsKey(meshHandle)) {
			mMeshes.remove(meshHandle);
			MiniBgl.bglUnBindSkeletonMesh(this, mesh);
			mesh.release();
		}
	}
	
	@Override
	public void delete() {
		// Each bound mesh is unbound natively and released before the map is cleared and the base
		// object is deleted.
		for ( BGLSkeletonMesh mesh : mMeshes.values()) {
			MiniBgl.bglUnBindSkeletonMesh( this, mesh );
			mesh.release();
		}
		mMeshes.clear();
		super.delete();
	}
	
	@Override
	public void release() {
		// Clears the texture on the material of each bound mesh, working over a copy of the map's
		// values, before the base release runs.
		ArrayList<BGLSkeletonMesh> meshes = new ArrayList<BGLSkeletonMesh>( mMeshes.values() );
		
		for ( BGLSkeletonMesh mesh : meshes) {
			if (mesh.mMaterial != null)
				mesh.mMaterial.bindTexture(null);
		}
		super.release();
	}
	
	
	@Override
	public BGLPolygon[] getPolygons() {
		// Skeletons give no polygon data, and every lookup and material override below also
		// throws.
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject getObjectByNameWithoutAddToList(String objectName) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject getObjectByName(String objectName) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject getObjectByName(String objectName,
			Class<? extends BGLObject> clazz) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject findObjectByName(String name) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject findObjectById(int objId) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLMaterial findMaterialById(int materialId) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setMaterialTexture(int materialId, Bitmap bitmap) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setMaterialTexture(int materialId, String textureName) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setMaterialTexture(int materialId, BGLTexture texture) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setMaterialTexture(int materialId, Resources res,
			int resourceId) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLObject getHitChild() {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	protected void setChildrenAlpha(int alpha) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setChildrenAlpha(float alpha) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public void setChildrenVisibility(int visibility) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}

	@Override
	public BGLMaterial getMaterialByName(String materialName) {
		throw new UnsupportedOperationException( "does not supported in skeleton!");
	}


}
