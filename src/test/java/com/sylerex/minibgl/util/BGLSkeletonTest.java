/*
 * Checks that a BGLSkeleton built on the test model holds the meshes bound to it and then lets
 * them go. Releasing the skeleton unloads a texture bound to a mesh's material. Unbinding a mesh
 * that was bound twice clears its handle, which ShadowMiniBgl.nameOf then reports as null. A
 * skeleton has no named children to look up, and a missing mesh file fails with BGLError.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLSkeletonTest {

	@Test
	public void holdsItsMeshesUntilReleased() {
		TestScene s = new TestScene();
		BGLSkeleton skeleton = new BGLSkeleton(s.world, TestScene.MODEL, true);
		BGLSkeletonMesh mesh = new BGLSkeletonMesh("MESH.BSM");
		skeleton.bindMesh(mesh);
		skeleton.bindMesh(mesh);
		BGLTexture t = BGLTexture.loadTexture("T1.TGA");
		mesh.getMaterial().bindTexture(t);
		assertSame(t, mesh.getMaterial().getTexture());

		// Releasing the skeleton lets go of its meshes' textures.
		skeleton.release();
		assertTrue(t.isUnloaded());
		// Bound twice but held once: one unbind unloads the mesh.
		skeleton.unbindMesh(mesh);
		assertNull(ShadowMiniBgl.nameOf(mesh.getHandle()));

		assertThrows(UnsupportedOperationException.class, () -> skeleton.getObjectByName("A"));
		assertThrows(BGLError.class, () -> new BGLSkeletonMesh("NONE.BSM"));
	}
}
