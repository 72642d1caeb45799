/*
 * Draws a text string into a new Bitmap sized by a TextBitmapParam, with a choice of pixel format,
 * fill, outline or emboss style, horizontal and vertical alignment, and single-line overflow
 * handling. createTextBitmap uses the single-line path unless multiline is set and the text is at
 * least as wide as the bitmap. In that case it lays the text out with StaticLayout and draws it
 * line by line. Both paths erase the bitmap and draw with a Paint built from the same param. For
 * outline and emboss they draw in the outline color first, then draw again in the main color.
 */
package com.sylerex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextBitmap {
	private TextBitmap() {
	}

	public enum Format {
		RGBA_4444,
		RGBA_8888,
		RGB_565,
	}

	public enum Style {
		NORMAL,
		OUTLINE,
		EMBOSS,
	}

	public enum Align {
		LEFT,
		RIGHT,
		CENTER,
	}

	public enum VAlign {
		TOP,
		BOTTOM,
		VCENTER,
	}

	public enum SingleLineClip {
		FIT,
		CLIP,
		ELLIPSIS,
	}

	/**
	 * Any value other than RGBA_4444 or RGB_565, including null, maps to ARGB_8888.
	 */
	private static Bitmap.Config BFMT_to_TBFMT(Format fmt) {
		if (Format.RGBA_4444 == fmt)
			return Bitmap.Config.ARGB_4444;
		else
			if (Format.RGB_565 == fmt)
				return Bitmap.Config.RGB_565;
			else
				return Bitmap.Config.ARGB_8888;
	}

	/**
	 * Formats with alpha keep the param's erase alpha. Any other format gets a full alpha byte, so
	 * the erase color is opaque.
	 */
	private static int getEraseColorMask(Format fmt) {
		if (Format.RGBA_4444 == fmt || Format.RGBA_8888 == fmt)
			return 0;
		else
			return 0xFF000000;
	}

	private static Paint createPaint(TextBitmapParam param) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(null);
		paint.setTextSize(param.mFontsize);
		paint.setColor(param.mColor);
		// Sets up the first pass only. OUTLINE uses the outline color with a 2-pixel
		// fill-and-stroke, so the later plain fill in the main color leaves a border. EMBOSS fills
		// in the outline color.
		if (param.mStyle == Style.NORMAL) {
			paint.setStyle(Paint.Style.FILL);
		} else if (param.mStyle == Style.OUTLINE) {
			paint.setColor(param.mOutlineColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(2);
		} else if (param.mStyle == Style.EMBOSS) {
			paint.setColor(param.mOutlineColor);
		}

		if (param.mBlod) {
			paint.setFakeBoldText(param.mBlod);
		}
		return paint;
	}

	private static Bitmap createTextBitmapMultiline(TextBitmapParam param,
			Paint paint) {
		float origin_x = 0;
		float origin_y = 0;
		float origin_offset = 0;
		String outText = new String(param.mText);

		Bitmap bmp = Bitmap.createBitmap(param.mBitmapWidth,
				param.mBitmapHeight, BFMT_to_TBFMT(param.mFmt));

		bmp.eraseColor(param.getEraseColor()
				| getEraseColorMask(param.getFormat()));

		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);

		float descent = paint.descent();
		TextPaint tp = new TextPaint(paint);
		// The wrap width leaves 2 pixels for the left-aligned origin of 2.
		StaticLayout sl = new StaticLayout(outText.subSequence(0, outText
				.length()), tp, param.mBitmapWidth - 2,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

		int line_count = sl.getLineCount();
		if(param.mValign == VAlign.VCENTER){
			// Example: bitmap height 100, layout height 60 and descent 8 give an offset of
			// (100-60+8)/2 = 24.
			origin_offset = (param.mBitmapHeight - sl.getHeight() + descent) / 2;
		}else if(param.mValign == VAlign.BOTTOM){
			origin_offset = param.mBitmapHeight - sl.getHeight() - 1;
		}
		
		// Text taller than the bitmap starts at the top instead of above it.
		if(origin_offset < 0)
			origin_offset = 0;
		
		Rect bounds = new Rect();
		for (int i = 0; i < line_count; i++) {
			sl.getLineBounds(i, bounds);

			int ls = sl.getLineStart(i);
			int le = sl.getLineStart(i + 1);

			CharSequence outputLine = outText.subSequence(ls, le);
			// Puts the baseline above the line's bottom by the descent, shifted down by the
			// vertical offset.
			origin_y = bounds.bottom + origin_offset - descent;

			if (param.mAlign == Align.LEFT) {
				origin_x = 2;
				paint.setTextAlign(Paint.Align.LEFT);
			} else {
				float textwidth = paint
						.measureText(outputLine, 0, le - ls);

				if (param.mAlign == Align.RIGHT) {
					// Measures the line and starts it at width minus that measure, keeping LEFT
					// paint alignment, so the text ends at the right edge.
					origin_x = param.mBitmapWidth - textwidth;
					paint.setTextAlign(Paint.Align.LEFT);
				} else if (param.mAlign == Align.CENTER) {
					origin_x = param.mBitmapWidth / 2;
					paint.setTextAlign(Paint.Align.CENTER);
				}
			}

			canvas.drawText(outputLine, 0, le - ls, origin_x, origin_y, paint);

			// The paint is shared by every line, so the outline settings are restored for the next
			// line's first pass.
			if (param.mStyle == Style.OUTLINE) {
				paint.setColor(param.mColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(outputLine, 0, le - ls, origin_x, origin_y, paint);
				paint.setColor(param.mOutlineColor);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2);
			} else if (param.mStyle == Style.EMBOSS) {
				paint.setColor(param.mColor);
				canvas.drawText(outputLine, 0, le - ls, origin_x - 1, origin_y - 1, paint);
				paint.setColor(param.mOutlineColor);
			}
		}
		return bmp;
	}

	public static Bitmap createTextBitmap(TextBitmapParam param) {
		if (param.mMultiline) {
			Paint paint = createPaint(param);
			// Only text that overflows the width goes multiline. Shorter text takes the
			// single-line path even when multiline is set.
			if (paint.measureText(param.mText) >= param.mBitmapWidth) {
				return createTextBitmapMultiline(param, paint);
			}
		}

		// 1. Create a blank bitmap 2. attach a canvas to it 3. Draw the text
		float origin_x = 0;
		float origin_y = 0;
		String outText = param.mText;
		Bitmap bmp = Bitmap.createBitmap(param.mBitmapWidth,
				param.mBitmapHeight, BFMT_to_TBFMT(param.mFmt));

		bmp.eraseColor(param.getEraseColor()
				| getEraseColorMask(param.getFormat()));

		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);

		Paint paint = createPaint(param);
		float descent = paint.descent();
		if (param.mValign == VAlign.VCENTER) {
			Rect rc = getTextBounds(param);
			// Integer arithmetic: height 64 and bounds height 20 give a baseline of (64+20)/2-2 =
			// 40.
			origin_y = (param.mBitmapHeight + rc.height()) / 2 - 2;
		} else if (param.mValign == VAlign.TOP) {
			Rect rc = getTextBounds(param);
			origin_y = rc.height();
		}else if(param.mValign == VAlign.BOTTOM){
			origin_y = param.mBitmapHeight - descent - 2;
		}

		// CLIP limits drawing to a rectangle at the origin sized by the clip width and height.
		// ELLIPSIS shortens the text to fit the bitmap width minus 1, with a trailing ellipsis.
		if (param.mLineClip == SingleLineClip.CLIP) {
			Rect rc = new Rect(0, 0, param.mLineClipWidth, param.mLineClipHeight);
			canvas.clipRect(rc);
		}else if(param.mLineClip == SingleLineClip.ELLIPSIS){
			TextPaint tp = new TextPaint(paint);
			CharSequence csText = TextUtils.ellipsize(outText.subSequence(0, param.mText.length()), tp, param.mBitmapWidth - 1, TextUtils.TruncateAt.END);
			outText = csText.toString();
		}

		if (param.mAlign == Align.LEFT) {
			origin_x = 2;
			paint.setTextAlign(Paint.Align.LEFT);
		} else {
			float textwidth = paint.measureText(outText);
			if (param.mAlign == Align.RIGHT) {
				origin_x = param.mBitmapWidth - textwidth;
				paint.setTextAlign(Paint.Align.LEFT);
			} else if (param.mAlign == Align.CENTER) {
				origin_x = param.mBitmapWidth / 2;
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}

		canvas.drawText(outText, origin_x, origin_y, paint);

		if (param.mStyle == Style.OUTLINE) {
			paint.setColor(param.mColor);
			paint.setStyle(Paint.Style.FILL);
			// Stroke width returns to 0 so the second pass is a plain fill in the main color.
			paint.setStrokeWidth(0);
			canvas.drawText(outText, origin_x, origin_y, paint);
		} else if (param.mStyle == Style.EMBOSS) {
			paint.setColor(param.mColor);
			// The main-color pass is offset up and left by one pixel, so the outline-color pass
			// shows along the lower right.
			canvas.drawText(outText, origin_x - 1, origin_y - 1, paint);
		}

		return bmp;
	}

	/**
	 * Measures with the default typeface and only the given size and bold flag, independent of any
	 * param. A null bBlod throws NullPointerException on unboxing.
	 */
	public static Rect getTextBounds(String str, int fontSize, Boolean bBlod) {
		Rect rc = new Rect();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.LINEAR_TEXT_FLAG);
		paint.setTypeface(null);
		paint.setTextSize(fontSize);

		if (bBlod) {
			paint.setFakeBoldText(bBlod);
		}
		paint.getTextBounds(str, 0, str.length(), rc);

		return rc;
	}

	/**
	 * Single-line text gets its tight ink bounds. Multiline text gets the wrapped layout's width
	 * and height, anchored at the origin.
	 */
	public static Rect getTextBounds(TextBitmapParam param) {
		Rect rc = new Rect();
		Paint paint = createPaint(param);
		if (!param.mMultiline) {
			paint.getTextBounds(param.mText, 0, param.mText.length(), rc);
		} else {
			TextPaint tp = new TextPaint(paint);
			StaticLayout sl = new StaticLayout(param.mText.subSequence(0, param.mText.length()), tp, param.mBitmapWidth - 2,
					Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
			rc.set(0,0,sl.getWidth(), sl.getHeight());
		}
		return rc;
	}

}
