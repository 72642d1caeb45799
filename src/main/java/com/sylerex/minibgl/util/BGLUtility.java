/*
 * Helpers that pad bitmaps out to power-of-two dimensions.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BGLUtility {
	/**
	 * Returns 2 raised to the number of times value can be halved before reaching 0. So 5 gives 8,
	 * 4 also gives 8, 0 gives 1, and negative values give 0.
	 */
	public static int getNearestPowerOf2(int value) {
		if (value >= 0) {
			int count = 0;
			while (value > 0) {
				value /= 2;
				count++;
			}
			return (int) Math.pow(2, count);
		} else {
			return 0;
		}
	}

	/**
	 * Copies src into the top-left corner of an RGB_565 bitmap, which has no alpha channel.
	 */
	public static Bitmap createTextureBitmap(Bitmap src) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int dstWidth = getNearestPowerOf2(srcWidth);
		int dstHeight = getNearestPowerOf2(srcHeight);
		Canvas canvas = new Canvas();
		Bitmap textureBitmap = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.RGB_565);
		canvas.setBitmap(textureBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		return textureBitmap;
	}
}
