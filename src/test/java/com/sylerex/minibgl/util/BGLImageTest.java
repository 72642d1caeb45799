/*
 * Checks the BGL image types against ShadowMiniBgl by reading back the last image draw of its
 * current frame for name, position, scale and alpha. Touches built by TestScene.touch go to
 * onTouchEvent or dispatchTouchEvent. Scales and alpha are read back as fixed-point numbers with
 * 16 fraction bits. setUp builds a new TestScene for each test, which supplies the camera, the
 * world, the test model and the 100x50 IMG TGA images.
 */
package com.sylerex.minibgl.util;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.sylerex.minibgl.util.TestScene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sylerex.opengles.BglColorRGBAx;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLImageTest {
	private static final float E = 1e-3f;
	private TestScene s;

	@Before
	public void setUp() {
		s = new TestScene();
	}

	/**
	 * Returns the last image drawn in the current frame; with no image drawn, the get fails with
	 * an index error.
	 */
	private static ShadowMiniBgl.Draw lastDraw() {
		List<ShadowMiniBgl.Draw> images = ShadowMiniBgl.frame().images;
		return images.get(images.size() - 1);
	}

	@Test
	public void drawsAnImageAndClicksItOnlyWhenReleasedInside() {
		BGLImage image = new BGLImage("IMG.TGA");
		image.setScale(2, 2);
		image.setPosition(new BGLFloatVector(10, 20, 0), 0);
		image.setAlpha(0.5f);
		image.draw();
		ShadowMiniBgl.Draw d = lastDraw();
		// Scale 2 reads back as 2 << 16 = 131072, and alpha 0.5 as 1 << 15 = 32768.
		assertEquals(List.of(10, 20, 2 << 16, 2 << 16, 1 << 15), List.of(d.x(), d.y(), d.scaleX(), d.scaleY(), d.alpha()));

		List<BGLClickable> clicks = new ArrayList<>();
		image.setOnClickListener(clicks::add);
		// The 100x50 image doubled covers (10, 20)-(210, 120).
		assertTrue(image.onTouchEvent(s.camera, touch(ACTION_DOWN, 200, 110)));
		image.onTouchEvent(s.camera, touch(ACTION_UP, 200, 110));
		image.onTouchEvent(s.camera, touch(ACTION_DOWN, 200, 110));
		// This release is at x 220, past the right edge at 210, so this press gives no click and
		// only the first press is recorded.
		image.onTouchEvent(s.camera, touch(ACTION_UP, 220, 110));
		assertEquals(List.of(image), clicks);
		assertFalse(image.onTouchEvent(s.camera, touch(ACTION_DOWN, 5, 5)));

		image.setVisibility(false);
		// A hidden image adds no draw to the frame and declines touches.
		int drawn = ShadowMiniBgl.frame().images.size();
		image.draw();
		assertEquals(drawn, ShadowMiniBgl.frame().images.size());
		assertFalse(image.onTouchEvent(s.camera, touch(ACTION_DOWN, 200, 110)));
	}

	@Test
	public void coversTheScreenWithABackground() {
		BGLBackgroundImage bg = new BGLBackgroundImage("IMG.TGA");
		// 100x50 on 200x200: scale 4 gives 400x200, centred.
		bg.initWithScreenSize(TestScene.W, TestScene.H);
		// Centring a 400-wide image on the 200-wide screen puts its left edge at (200 - 400) / 2 =
		// -100; the height of 200 fits exactly.
		assertEquals(new Rect(-100, 0, 300, 200), bg.getDrawRect());

		// Takes a bitmap, a position of (5, 6) and separate x and y scales of 2 and 3.
		BGLOldBackgroundImage old = new BGLOldBackgroundImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888),
				5, 6, 2f, 3f);
		old.draw();
		ShadowMiniBgl.Draw d = lastDraw();
		assertEquals(List.of(5, 6, 2 << 16, 3 << 16), List.of(d.x(), d.y(), d.scaleX(), d.scaleY()));
	}

	@Test
	public void showsTheStateOfImageAlphaAndTextureButtons() {
		BGLImageButton imageButton = new BGLImageButton("IMG.TGA", "IMG2.TGA");
		// While pressed, the button draws its second image; once released, it draws its first
		// again.
		imageButton.onTouchEvent(s.camera, touch(ACTION_DOWN, 50, 25));
		imageButton.draw();
		assertEquals("IMG2.TGA", lastDraw().name());
		imageButton.onTouchEvent(s.camera, touch(ACTION_UP, 50, 25));
		imageButton.draw();
		assertEquals("IMG.TGA", lastDraw().name());

		// The button box is at the centre of the screen.
		BGLAlphaButton alphaButton = new BGLAlphaButton(s.world, TestScene.MODEL, true);
		alphaButton.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, 100, 100));
		assertEquals(0.3f, alphaButton.getAlpha(), E);
		// Moving off the button box brings alpha back to 1 before any release.
		alphaButton.dispatchTouchEvent(s.camera, touch(ACTION_MOVE, 5, 5));
		assertEquals(1f, alphaButton.getAlpha(), E);
		alphaButton.dispatchTouchEvent(s.camera, touch(ACTION_UP, 5, 5));

		BGLTextureButton textureButton = new BGLTextureButton(s.world, TestScene.MODEL, true);
		// Only material M has its texture swapped: to the pressed texture while down, and back to
		// the normal one after the up.
		textureButton.setMaterialName("M");
		BGLTexture normal = BGLTexture.loadTexture("T1.TGA"), pressed = BGLTexture.loadTexture("T2.TGA");
		textureButton.setTextures(normal, pressed);
		BGLMaterial m = textureButton.getMaterialByName("M");
		textureButton.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, 100, 100));
		assertSame(pressed, m.getTexture());
		textureButton.dispatchTouchEvent(s.camera, touch(ACTION_UP, 100, 100));
		assertSame(normal, m.getTexture());
	}

	@Test
	public void drawsALineThatMovesWithItsEnds() {
		BGLLine line = new BGLLine(new BglVector(), new BglVector(0, 0, 10 << 16));
		line.setLength(5);
		// setLength(5) puts the far end 5 from the start along the line's direction, and
		// moveAlongX(1) shifts both ends by 1, giving (1, 0, 0) to (1, 0, 5).
		line.moveAlongX(1);
		line.draw(new BglColorRGBAx());
		ShadowMiniBgl.Line drawn = ShadowMiniBgl.frame().lines.get(0);
		assertEquals(List.of(1f, 0f, 0f, 1f, 0f, 5f), List.of(drawn.from()[0], drawn.from()[1], drawn.from()[2],
				drawn.to()[0], drawn.to()[1], drawn.to()[2]));
	}
}
