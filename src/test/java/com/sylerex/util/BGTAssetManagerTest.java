/*
 * Checks that BGTAssetManager copies an asset out to a directory and returns the copy's absolute
 * path, leaves a file that is already there untouched, and returns null for an asset that does not
 * exist.
 */
package com.sylerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BGTAssetManagerTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void copiesAnAssetOutAndGivesItsPath() throws Exception {
		// An asset the platform's own package carries.
		String name = "images" + File.separator + "clock_font.png";
		// The subdirectory is made beforehand, so the copy is not relied on to create parent
		// folders.
		new File(mDir.getRoot(), "images").mkdir();
		String path = new BGTAssetManager(mDir.getRoot(), mContext.getAssets()).prepareAssetFile(name);

		assertEquals(new File(mDir.getRoot(), name).getAbsolutePath(), path);
		try (InputStream in = mContext.getAssets().open(name)) {
			// The copy must match the asset byte for byte.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
		}
	}

	@Test
	public void keepsAnExistingCopyAndFailsOnAMissingAsset() throws Exception {
		// getFileStreamPath points into the app's files directory, where the one-argument
		// constructor is expected to look.
		File old = mContext.getFileStreamPath("PACK.ZIP");
		Files.write(old.toPath(), new byte[] { 1, 2 });
		BGTAssetManager assets = new BGTAssetManager(mContext);

		assertEquals(old.getAbsolutePath(), assets.prepareAssetFile("PACK.ZIP"));
		// The two bytes written above are unchanged, so the existing file was returned as it was
		// and not overwritten.
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(old.toPath()));
		// No such asset, so no path.
		assertNull(assets.prepareAssetFile("NONE.ZIP"));
	}
}
