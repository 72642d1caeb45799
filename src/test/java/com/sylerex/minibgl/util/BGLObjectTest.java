/*
 * Tests BGLObject on the model that TestScene packs, loaded fresh in setUp. The tests cover
 * transforms, alpha and visibility, camera culling after world rendering, child and material
 * lookup with texture reference counts, inflation from XML, duplication, saved transforms, touch
 * picking and groups. Touches come from TestScene.touch and reach the object through
 * dispatchTouchEvent with the scene's camera, which sits at (0, 0, -10) looking at the origin. XML
 * inflation reads a string through a proxied XmlResourceParser.
 */
package com.sylerex.minibgl.util;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.sylerex.minibgl.util.TestScene.assertVec;
import static com.sylerex.minibgl.util.TestScene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.util.Xml;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.development.tool.ResCombineManager;

import com.sylerex.minibgl.util.animation.BGLTranslateAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLObjectTest {
	private static final float E = 1e-3f;
	private TestScene s;
	private BGLObject o;

	@Before
	public void setUp() {
		s = new TestScene();
		o = s.load();
	}

	@Test
	public void placesTurnsAndScalesAnObject() {
		o.setPosition(new BGLFloatVector(1, 2, 3), 1);
		o.rotate(0f, 90f, 0f, 0);
		o.scaleTo(2, 2, 2);

		assertVec(1, 2, 3, o.getPosition(1));
		BGLFloatLocalWorld t = o.getTransform(1);
		assertEquals(0, t.matrix.mX.getX(), E);
		// After the turn, the x row points along z, with either sign.
		assertEquals(1, Math.abs(t.matrix.mX.getZ()), E);
		assertVec(2, 2, 2, t.scale);
		// The 2x2x2 box doubled about (1, 2, 3).
		BGLBox box = o.getAABoundingBox(null);
		assertVec(-1, 0, 1, box.getMin());
		assertVec(3, 4, 5, box.getMax());
	}

	@Test
	public void keepsAlphaAndVisibility() {
		BGLObject a = o.getObjectByName("A");
		o.setChildrenAlpha(0.25f);
		// The children take the alpha, while the parent keeps 1.
		assertEquals(0.25f, a.getAlpha(), E);
		assertEquals(1f, o.getAlpha(), E);

		// The culling bit follows setCameraCullingEnabled through later visibility changes.
		o.setCameraCullingEnabled(false);
		o.setBBoxVisibility(true);
		o.setVisibility(BGLObject.GONE);
		assertFalse(o.isVisible());
		assertEquals(0x4000, o.getVisibility() & ~0x2000);
		o.setVisibility(BGLObject.VISIBLE);
		o.setCameraCullingEnabled(true);
		s.world.render(s.camera);
		assertTrue(o.isCameraVisible());
		// At z -20 the object is behind the camera at z -10, which looks toward the origin, so the
		// next render culls it.
		o.setPosition(new BGLFloatVector(0, 0, -20), 1);
		s.world.render(s.camera);
		assertFalse(o.isCameraVisible());

		// The box and axis can be hidden again.
		o.setBBoxVisibility(true);
		o.setAxisVisibility(true);
		o.setBBoxVisibility(false);
		o.setAxisVisibility(false);
		assertFalse(o.isBBoxVisible() || o.isAxisVisible());
	}

	@Test
	public void findsChildrenAndHoldsOneTextureAMaterial() {
		BGLObject a = o.getObjectByName("A");
		assertSame(a, o.getObjectByName("A"));
		assertVec(3, 0, 0, a.getPosition(1));
		a.setId(7);
		assertSame(a, o.findObjectById(7));
		assertNull(o.getObjectByName("none"));
		// An unknown file or material throws, while an unknown child name returns null.
		assertThrows(BGLObject.BGLObjectNotFoundError.class, () -> new BGLObject(s.world, "NONE.B3D", true));
		assertThrows(BGLMaterial.BGLMaterialNotFoundError.class, () -> o.getMaterialByName("none"));

		BGLMaterial m = o.getMaterialByName("M");
		BGLTexture t1 = BGLTexture.loadTexture("T1.TGA");
		m.bindTexture(t1);
		// Binding takes one reference.
		assertEquals(1, t1.getRefCount());
		// By id: the material takes the new texture and lets the old one go, which unloads it.
		m.setId(3);
		o.setMaterialTexture(3, "T2.TGA");
		BGLTexture t2 = m.getTexture();
		assertEquals("T2.TGA", t2.getName());
		assertTrue(t1.isUnloaded());
		o.release();
		// Releasing the object lets go of T2 as well, which unloads it.
		assertTrue(t2.isUnloaded());

		// A fresh drawable is drawn over the whole bitmap, not into empty bounds.
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(4);
		d.setIntrinsicHeight(2);
		BGLTexture.loadTexture(d);
		assertEquals(new Rect(0, 0, 4, 2), d.getBounds());
	}

	@Test
	public void inflatesAnObjectSkippingTagsItCannotResolve() {
		// An unknown tag, and a child the cube lacks (with its subtree), are skipped.
		BGLObject cube = inflate("<BGLObject b3z='example.b3z' b3d='EXAMPLE_CUBE.B3D'><NoSuchObject/>"
				+ "<BGLObject name='NONE'><BGLMaterial name='none'/></BGLObject><BGLObject name='EXAMPLE_LID'/></BGLObject>");
		assertNotNull(cube.getObjectByName("EXAMPLE_LID", null));
		// As the GL thread does at its end, so later tests' scenes load the cube, and its camera, again.
		BGLObject.clearLoadedRecord();
	}

	/** Inflates the XML text, read by a plain pull parser in place of a compiled resource. */
	private BGLObject inflate(String xml) {
		// The proxy passes every call to the pull parser except three that it answers itself.
		// close does nothing; getAttributeResourceValue returns its default argument, so resource
		// references read as unset; and getAttributeBooleanValue parses the attribute text, or
		// returns the default when the attribute is absent.
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { XmlResourceParser.class }, (proxy, m, a) -> switch (m.getName()) {
						case "close" -> null;
						case "getAttributeResourceValue" -> a[2];
						case "getAttributeBooleanValue" -> p.getAttributeValue(null, (String) a[1]) == null ? a[2]
								: Boolean.valueOf(p.getAttributeValue(null, (String) a[1]));
						default -> m.invoke(p, a);
					});
			Context context = RuntimeEnvironment.getApplication();
			Resources res = context.getResources();
			// getXml returns the proxy for any id, so the inflater reads this XML whatever id it
			// is given, here 1.
			Resources xmlRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public XmlResourceParser getXml(int id) {
					return parser;
				}
			};
			return new BGLObjectInflater(ResCombineManager.initManager(context, R.xml.resource_split), xmlRes).inflate(1, s.world);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void tellsTheCameraListenerOfMoves() {
		List<Float> seen = new ArrayList<>();
		s.camera.setCameraListener(c -> seen.add(c.getPosition().getZ()));
		s.camera.moveBy(0, 0, 1);
		s.camera.moveTo(new BGLFloatVector(0, 0, -5));
		// The camera starts at z -10; moveBy(0, 0, 1) gives -9 and moveTo then gives -5, with one
		// listener call for each.
		assertEquals(List.of(-9f, -5f), seen);
	}

	@Test
	public void duplicatesAnObjectWithItsTransform() {
		o.setPosition(new BGLFloatVector(1, 0, 0), 1);
		BGLObject copy = o.duplicate(0);
		// The copy has its own handle, and moving it leaves the original at (1, 0, 0).
		assertNotEquals(o.getHandle(), copy.getHandle());
		copy.setPosition(new BGLFloatVector(5, 0, 0), 1);
		assertVec(1, 0, 0, o.getPosition(1));
		copy.resetTransform();
		// resetTransform returns the copy to the transform it was made with, (1, 0, 0), not to the
		// origin.
		assertVec(1, 0, 0, copy.getPosition(1));
	}

	@Test
	public void restoresSavedTransforms() {
		// saveTransform returns the count after saving: 1, then 2.
		assertEquals(1, o.saveTransform());
		o.setPosition(new BGLFloatVector(1, 0, 0), 1);
		assertEquals(2, o.saveTransform());
		o.setPosition(new BGLFloatVector(2, 0, 0), 1);
		// Restoring pops the second save, made at (1, 0, 0), which discards the move to x 2.
		o.restoreTransform();
		assertVec(1, 0, 0, o.getPosition(1));
		// Unwinding past every save applies the initial transform.
		o.restoreTransformToCount(0);
		assertVec(0, 0, 0, o.getPosition(1));
		assertEquals(0, o.getSavedTransformCount());
	}

	@Test
	public void picksTheTouchedChildAndClicksIt() {
		BGLObject a = o.getObjectByName("A");
		o.getObjectByName("B");
		List<BGLClickable> clicks = new ArrayList<>();
		a.setOnClickListener(clicks::add);
		Point p = a.getScreenPosition(s.camera);
		assertEquals(p, s.camera.transformToScreenPosition(a.getFixedPosition(1)));
		// A down at A's screen point is hit-tested to A, which handles it, and the up at the same
		// point clicks A.
		assertTrue(o.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, p.x, p.y)));
		assertSame(a, o.getHitChild());
		o.dispatchTouchEvent(s.camera, touch(ACTION_UP, p.x, p.y));
		assertEquals(List.of(a), clicks);
		// Released off the child: no click.
		o.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, p.x, p.y));
		o.dispatchTouchEvent(s.camera, touch(ACTION_UP, 5, 5));
		assertEquals(1, clicks.size());

		// Off every child, the parent's touch listener takes the whole gesture.
		List<Integer> actions = new ArrayList<>();
		o.setOnTouchListener((view, camera, e) -> actions.add(e.getAction()));
		o.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, 5, 5));
		o.dispatchTouchEvent(s.camera, touch(ACTION_MOVE, 6, 6));
		o.dispatchTouchEvent(s.camera, touch(ACTION_UP, 6, 6));
		// The listener sees the down and each later event of the gesture.
		assertEquals(List.of(ACTION_DOWN, ACTION_MOVE, ACTION_UP), actions);

		o.setVisibility(BGLObject.GONE);
		// A gone object declines touches, even at A's point.
		assertFalse(o.dispatchTouchEvent(s.camera, touch(ACTION_DOWN, p.x, p.y)));
	}

	@Test
	public void movesAGroupOfChildrenTogether() {
		// G is fetched as a BGLObjectGroup, and setting its alpha sets its members' alpha too.
		BGLObjectGroup g = (BGLObjectGroup) o.getObjectByName("G", BGLObjectGroup.class);
		BGLObject a = g.getObjectByName("A"), b = g.getObjectByName("B");
		g.setAlpha(0.5f);
		assertEquals(0.5f, b.getAlpha(), E);

		BGLTranslateAnimation move = new BGLTranslateAnimation(new BGLFloatVector(1, 2, 0), true);
		move.setDuration(100);
		g.startAnimation(move);
		// Frames are driven by hand at 0 and at the end time of 100, so the move by (1, 2, 0) is
		// applied in full to both members.
		move.getTransformation(0, g);
		move.getTransformation(100, g);
		assertVec(1, 2, 0, a.getPosition(1));
		assertVec(1, 2, 0, b.getPosition(1));
	}
}
