package com.sylerex.minibgl.util;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test support: writes a small resource file at run time (a model, TGA images and an init XML, in
 * the formats that the class comment of the renderer stand-in ShadowMiniBgl describes), selects it, makes the main looper the GL looper, and opens a 200x200 window with
 * a world and a camera at (0,0,-10) looking at the origin with a 60 degree fov.
 */
public final class TestScene {
	public static final int W = 200, H = 200;
	/** Five key frames, a 2x2x2 box, children A, B and 96x96, materials M and ndf, camera CAM. */
	public static final String MODEL = "BOX.B3D";
	public final BGLWorld world;
	public final BGLCamera camera;
	public final BGLWindow window;

	public TestScene() {
		try {
			File file = File.createTempFile("res", ".zip");
			file.deleteOnExit();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
				put(zip, MODEL, ("keyframes 5\nbox -1 -1 -1 1 1 1\nchild A 3 0 0\nchild B -3 0 0\n"
						+ "child 96x96 0 0 -2\nmaterial M\nmaterial ndf\ncamera CAM 0 0 -10 0 0 0 60\n").getBytes(StandardCharsets.UTF_8));
				put(zip, "fx.xml", "<miniBGL><effect name=\"ripple\"/><uniform name=\"click\" type=\"float\"/></miniBGL>"
						.getBytes(StandardCharsets.UTF_8));
				put(zip, "MESH.BSM", new byte[] { 0 });
				put(zip, "T1.TGA", tga(4, 4));
				put(zip, "T2.TGA", tga(8, 8));
				put(zip, "IMG.TGA", tga(100, 50));
				put(zip, "IMG2.TGA", tga(100, 50));
			}
			MiniBgl.bglSelectResourceFile(file.getPath());
			Method m = GLLooper.class.getDeclaredMethod("setLooper", Looper.class);
			m.setAccessible(true);
			m.invoke(null, Looper.getMainLooper());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		window = new BGLWindow(0, 0, W, H, 0);
		window.setActive();
		world = new BGLWorld("test", true);
		BGLCameraInfo info = new BGLCameraInfo();
		info.setFrom(new BGLFloatVector(0, 0, -10));
		info.setFov(60);
		info.setNearClip(1);
		info.setFarClip(100);
		camera = new BGLCamera("cam", info, W, H);
	}

	public BGLObject load() {
		return new BGLObject(world, MODEL, true);
	}

	/** A touch at pixel (x, y). */
	public static MotionEvent touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	public static void assertVec(float x, float y, float z, BGLFloatVector v) {
		org.junit.Assert.assertArrayEquals(new float[] { x, y, z }, new float[] { v.getX(), v.getY(), v.getZ() }, 1e-3f);
	}

	static void put(ZipOutputStream zip, String name, byte[] data) throws java.io.IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** An uncompressed 32-bit true-colour TGA of w x h blank pixels. */
	static byte[] tga(int w, int h) {
		byte[] b = new byte[18 + w * h * 4];
		b[2] = 2;
		b[12] = (byte) w;
		b[13] = (byte) (w >> 8);
		b[14] = (byte) h;
		b[15] = (byte) (h >> 8);
		b[16] = 32;
		return b;
	}
}
