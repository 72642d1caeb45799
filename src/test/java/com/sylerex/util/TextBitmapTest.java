/*
 * Checks TextBitmap's output by catching the Canvas it draws into and reading back the recorded
 * text draws: bitmap size, position for each alignment, the second pass of the outline and emboss
 * styles, erase colour for each format, and ellipsis.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Robolectric's legacy graphics keep a record of drawn text on the Canvas (measureText gives one
 * pixel a character, text bounds are empty), so the Canvas that TextBitmap draws into is caught.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextBitmapTest.LastCanvas.class)
public class TextBitmapTest {

	/**
	 * Each new Canvas given a bitmap replaces sLast, so after createTextBitmap it holds that
	 * call's canvas and its draws alone; the static field assumes the tests run one at a time.
	 */
	@Implements(Canvas.class)
	public static class LastCanvas extends ShadowLegacyCanvas {
		static LastCanvas sLast;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			super.setBitmap(bitmap);
			sLast = this;
		}
	}

	private static TextHistoryEvent drawn(int i) {
		return LastCanvas.sLast.getDrawnTextEvent(i);
	}

	@Test
	public void drawsTextCentredOnTransparentBitmap() {
		Bitmap bmp = TextBitmap.createTextBitmap(new TextBitmapParam(128, 32, 20, TextBitmap.Style.NORMAL, "12:34"));

		assertEquals(128, bmp.getWidth());
		assertEquals(32, bmp.getHeight());
		// The default erase leaves pixels fully transparent: alpha 0.
		assertEquals(0x00ffffff, bmp.getPixel(0, 0));
		assertEquals(1, LastCanvas.sLast.getTextHistoryCount());
		assertEquals("12:34", drawn(0).text);
		// 64 is half of the width 128, the horizontal centre.
		assertEquals(64f, drawn(0).x, 0f);
		assertEquals(14f, drawn(0).y, 0f);
	}

	@Test
	public void alignsTextInsideTheBitmap() {
		TextBitmap.createTextBitmap(new TextBitmapParam(100, 32, 20, TextBitmap.Style.NORMAL,
				TextBitmap.Align.LEFT, TextBitmap.VAlign.BOTTOM, "abc"));
		// With one pixel per character, "abc" measures 3; BOTTOM puts the baseline at 30 of the 32
		// rows.
		assertEquals(2f, drawn(0).x, 0f);
		assertEquals(30f, drawn(0).y, 0f);

		TextBitmap.createTextBitmap(new TextBitmapParam(100, 32, 20, TextBitmap.Style.NORMAL,
				TextBitmap.Align.RIGHT, "abc"));
		assertEquals(97f, drawn(0).x, 0f);
	}

	@Test
	public void outlineAndEmbossDrawASecondPass() {
		TextBitmap.createTextBitmap(new TextBitmapParam(100, 32, 20, TextBitmap.Style.OUTLINE,
				TextBitmap.Align.LEFT, "abc"));
		assertEquals(2, LastCanvas.sLast.getTextHistoryCount());
		// The outline's second pass draws at the same spot as the first.
		assertEquals(drawn(0).x, drawn(1).x, 0f);
		assertEquals(drawn(0).y, drawn(1).y, 0f);

		TextBitmap.createTextBitmap(new TextBitmapParam(100, 32, 20, TextBitmap.Style.EMBOSS,
				TextBitmap.Align.LEFT, "abc"));
		assertEquals(2, LastCanvas.sLast.getTextHistoryCount());
		// The emboss's second pass is shifted one pixel up and to the left.
		assertEquals(drawn(0).x - 1, drawn(1).x, 0f);
		assertEquals(drawn(0).y - 1, drawn(1).y, 0f);
	}

	@Test
	public void formatsWithoutAlphaEraseOpaque() {
		TextBitmapParam param = new TextBitmapParam(16, 16, 10, TextBitmap.Style.NORMAL, "a");
		param.setFormat(TextBitmap.Format.RGB_565);
		param.setEraseColor(0x00123456);
		Bitmap bmp = TextBitmap.createTextBitmap(param);
		assertEquals(Bitmap.Config.RGB_565, bmp.getConfig());
		// RGB_565 has no alpha, so the erase colour 0x00123456 reads back opaque as 0xff123456.
		assertEquals(0xff123456, bmp.getPixel(0, 0));

		param.setFormat(TextBitmap.Format.RGBA_8888);
		bmp = TextBitmap.createTextBitmap(param);
		assertEquals(Bitmap.Config.ARGB_8888, bmp.getConfig());
		// RGBA_8888 maps to ARGB_8888, which keeps the zero alpha.
		assertEquals(0x00123456, bmp.getPixel(0, 0));
	}

	@Test
	public void ellipsisShortensTextWiderThanTheBitmap() {
		TextBitmapParam param = new TextBitmapParam(8, 16, 10, TextBitmap.Style.NORMAL,
				TextBitmap.Align.LEFT, "abcdefghijklmnop");
		param.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
		TextBitmap.createTextBitmap(param);
		// At 8 pixels wide and one pixel per character, the 16-character text must shrink below 8
		// characters but keep its start.
		assertTrue(drawn(0).text.length() < 8);
		assertTrue(drawn(0).text.startsWith("abc"));
	}
}
