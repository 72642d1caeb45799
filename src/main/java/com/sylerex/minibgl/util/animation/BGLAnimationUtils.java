package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Loads animation resources, including the interpolators of this package.
 */
public class BGLAnimationUtils {

	/**
	 * Loads an interpolator resource. A root element named keyFrameInterpolator gives a
	 * {@link KeyFrameInterpolator}; any other is left to the platform's AnimationUtils.
	 */
	public static Interpolator loadInterpolator(Context context, int id) throws NotFoundException {
		XmlResourceParser parser = context.getResources().getAnimation(id);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
			if (type == XmlPullParser.START_TAG && parser.getName().equals("keyFrameInterpolator")) {
				return new KeyFrameInterpolator(context, Xml.asAttributeSet(parser));
			}
		} catch (XmlPullParserException e) {
			NotFoundException rnf = new NotFoundException("Can't load interpolator resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(e);
			throw rnf;
		} catch (IOException e) {
			NotFoundException rnf = new NotFoundException("Can't load interpolator resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(e);
			throw rnf;
		} finally {
			parser.close();
		}
		return AnimationUtils.loadInterpolator(context, id);
	}
}
