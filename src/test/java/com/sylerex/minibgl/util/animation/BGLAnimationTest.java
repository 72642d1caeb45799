/*
 * Drives the BGL animation classes on an object loaded from TestScene and reads back alpha,
 * position, turn, scale, key frame or a shader uniform in ShadowMiniBgl. A run is advanced either
 * by calling getTransformation with explicit times or through frameAfter, which idles the
 * Robolectric main looper and then lets o.control() run one frame. The shared listener records
 * start, repeat and end in events. End notices may be posted to the main looper, so tests idle it
 * before checking the list. Some animations are built from XML attribute sets, read by a plain
 * pull parser or from a compiled resource.
 */
package com.sylerex.minibgl.util.animation;

import static com.sylerex.minibgl.util.TestScene.assertVec;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.animation.LinearInterpolator;

import com.sylerex.minibgl.util.BGLEffect;
import com.sylerex.minibgl.util.BGLFloatLocalWorld;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.minibgl.util.TestScene;
import com.sylerex.opengles.BglUniformFloat;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.opengles.ShadowMiniBgl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLAnimationTest {
	private static final float E = 1e-3f;
	private BGLObject o;
	private final List<String> events = new ArrayList<>();
	private final BGLAnimation.BGLAnimationListener listener = new BGLAnimation.BGLAnimationListener() {
		public void onAnimationStart(BGLAnimation<?> a) { events.add("start"); }
		public void onAnimationEnd(BGLAnimation<?> a) { events.add("end"); }
		public void onAnimationRepeat(BGLAnimation<?> a) { events.add("repeat"); }
	};

	@Before
	public void setUp() {
		o = new TestScene().load();
	}

	/** One frame of the object, after ms on the clock; posted end notices run too. */
	private void frameAfter(long ms) {
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
		o.control();
	}

	@Test
	public void readsItsInterpolatorFromAResource() throws Exception {
		XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.example_animations);
		List<BGLAnimation<?>> read = new ArrayList<>();
		for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlResourceParser.START_TAG && parser.getName().equals("rotate")) {
				read.add(new BGLRotateAnimation(RuntimeEnvironment.getApplication(), Xml.asAttributeSet(parser)));
			}
		}
		assertEquals(1000, read.get(0).getDuration());
		assertEquals(0.2f, ((KeyFrameInterpolator) read.get(0).getInterpolator()).getTimeStep(), E);
		assertTrue(read.get(1).getInterpolator() instanceof LinearInterpolator);
	}

	@Test
	public void fadesMovesTurnsAndScalesAnObjectTogether() {
		BGLAnimationSet set = new BGLAnimationSet(true);
		set.addAnimation(new BGLAlphaAnimation(1, 0));
		set.addAnimation(new BGLTranslateAnimation(new BGLFloatVector(4, 0, 0), true));
		set.addAnimation(new BGLRotateAnimation(new BGLFloatVector(0, 1, 0), 0, 90));
		set.addAnimation(new BGLScaleAnimation(new BGLFloatVector(3, 3, 3), true));
		set.setDuration(1000);
		set.setInterpolator(new LinearInterpolator());
		set.setAnimationListener(listener);
		o.startAnimation(set);

		frameAfter(0);
		// Half of the 1000 ms linear run: alpha 1 to 0 gives 0.5, the move by (4, 0, 0) gives x 2,
		// the turn from 0 to 90 gives 45 degrees, and the scale from 1 to 3 gives 2.
		frameAfter(500);
		assertEquals(0.5f, o.getAlpha(), E);
		assertVec(2, 0, 0, o.getPosition(1));
		BGLFloatLocalWorld t = o.getTransform(1);
		// Turned 45 degrees: the quaternion's y is sin 22.5.
		assertEquals(0.3827f, Math.abs(t.matrix.getRotation().getVector().getY()), E);
		assertVec(2, 2, 2, t.scale);
		// 600 ms more is past the end at 1000. The frame after that runs the posted end notice,
		// and each value rests at its end.
		frameAfter(600);
		frameAfter(0);
		assertEquals(0f, o.getAlpha(), E);
		assertVec(4, 0, 0, o.getPosition(1));
		assertVec(3, 3, 3, o.getScale());
		assertEquals(List.of("start", "end"), events);
	}

	@Test
	public void repeatsBackwardAndReversesMidway() {
		BGLTranslateAnimation a = move();
		a.setRepeatCount(1);
		a.setRepeatMode(BGLAnimation.REVERSE);
		a.setAnimationListener(listener);
		a.start();
		a.getTransformation(0, o);
		a.getTransformation(250, o);
		assertEquals(2.5f, o.getPosition(1).getX(), E);
		a.getTransformation(1000, o);
		// The second cycle plays backward.
		a.getTransformation(1000, o);
		// The reverse cycle starts back at 10, so 250 ms into it gives 10 - 2.5 = 7.5.
		a.getTransformation(1250, o);
		assertEquals(7.5f, o.getPosition(1).getX(), E);
		// 2000 ends the second cycle and still counts as a frame; the next call reports the run as
		// over.
		assertTrue(a.getTransformation(2000, o));
		assertFalse(a.getTransformation(2100, o));
		ShadowLooper.idleMainLooper();

		// Reversed at 300 the run goes back from the same point and ends at the start.
		BGLTranslateAnimation b = move();
		b.setAnimationListener(listener);
		b.start();
		b.getTransformation(0, o);
		b.getTransformation(300, o);
		b.reverse();
		// From x 3 at 300, the run goes back 0.01 per millisecond: 450 gives 1.5, and x stays at 0
		// from 600 on.
		b.getTransformation(300, o);
		b.getTransformation(450, o);
		assertEquals(1.5f, o.getPosition(1).getX(), E);
		b.getTransformation(1300, o);
		assertEquals(0f, o.getPosition(1).getX(), E);
		ShadowLooper.idleMainLooper();
		// a gives start, repeat and end; b, which has no repeat count, gives only start and end.
		assertEquals(List.of("start", "repeat", "end", "start", "end"), events);
	}

	@Test
	public void cancelledAndReversedRunsEnd() {
		// A cancelled run, repeating or not, ends at its end state.
		for (int repeats : new int[] { 0, BGLAnimation.INFINITE }) {
			BGLTranslateAnimation a = move();
			a.setRepeatCount(repeats);
			a.start();
			a.getTransformation(0, o);
			a.getTransformation(300, o);
			a.cancel();
			// The first frame after cancel reports the run as over and applies its end, x 10.
			assertFalse(a.getTransformation(400, o));
			assertEquals(10f, o.getPosition(1).getX(), E);
		}
		BGLKeyFrameAnimation stepped = new BGLKeyFrameAnimation(0, 4);
		stepped.start();
		stepped.getTransformation(0, o);
		stepped.cancel();
		assertFalse(stepped.getTransformation(0, o));
		// A cancelled key frame run jumps to its last frame, 4.
		assertEquals(4, o.getKeyFrame());

		// A reversed run repeats as often on every start (less the extra frame of the first run).
		BGLTranslateAnimation twice = move();
		twice.setRepeatCount(1);
		twice.reverse();
		// Java evaluates the arguments left to right, so the first run's count is the expected
		// value and must be one more than the second run's.
		assertEquals(framesToEnd(twice), framesToEnd(twice) + 1);

		// A reversed step (zero duration) ends at its start.
		BGLAlphaAnimation step = new BGLAlphaAnimation(1, 0);
		step.reverse();
		assertTrue(framesToEnd(step) < 5);
		assertEquals(1f, o.getAlpha(), E);

		// A reversed key-frame run with a frame offset plays every frame back, then waits.
		BGLKeyFrameAnimation back = new BGLKeyFrameAnimation(0, 4);
		back.setStartFrameOffset(2);
		back.reverse();
		back.start();
		List<Integer> frames = new ArrayList<>();
		// The loop stops at the first false or at t 100; each call is one frame.
		for (int t = 0; t < 100 && back.getTransformation(t, o); t++) {
			frames.add(o.getKeyFrame());
		}
		assertEquals(List.of(4, 3, 2, 1, 0, 0, 0), frames);
	}

	/** Starts a and gives it a frame each 100 ms until it ends; the number of frames, at most 100. */
	private int framesToEnd(BGLAnimation<? super BGLObject> a) {
		a.start();
		int n = 0;
		// The raw cast lets getTransformation take o whatever type a is bound to. Frame n is at n
		// * 100 ms, so the first is at 0.
		while (n < 100 && ((BGLAnimation) a).getTransformation(n * 100L, o)) {
			n++;
		}
		return n;
	}

	@Test
	public void addsItsOffsetsToTheChildrenOnce() {
		BGLAnimationSet set = new BGLAnimationSet(false);
		set.setStartOffset(100);
		set.setDuration(1);
		set.addAnimation(new BGLIdleAnimation(300));
		set.addAnimation(new BGLIdleAnimation(500));
		// The set lasts as long as its longest child, 500; neither the 1 set on it nor the offset
		// of 100 counts.
		assertEquals(500, set.getDuration());

		BGLAnimationSet fades = new BGLAnimationSet(false);
		BGLAnimationSequence seq = new BGLAnimationSequence(false);
		for (BGLAnimation fadeGroup : new BGLAnimation[] { fades, seq }) {
			BGLAlphaAnimation fade = new BGLAlphaAnimation(1, 0);
			fade.setDuration(100);
			fade.setInterpolator(new LinearInterpolator());
			if (fadeGroup == seq) {
				seq.addAnimation(fade);
			} else {
				fades.addAnimation(fade);
			}
			fadeGroup.setStartOffset(100);
			// initialize is called twice, yet the offset is added once. At 150 the fade is 50 ms
			// into its 100 ms, giving 0.5; with the offset added twice, the fade would not have
			// started and alpha would be 1.
			fadeGroup.initialize();
			fadeGroup.initialize();
			fadeGroup.start();
			fadeGroup.getTransformation(0, o);
			fadeGroup.getTransformation(150, o);
			assertEquals(0.5f, o.getAlpha(), E);
		}

		BGLAnimationSequence frames = new BGLAnimationSequence(false);
		BGLKeyFrameAnimation key = new BGLKeyFrameAnimation(0, 4);
		frames.addAnimation(key);
		frames.setStartFrameOffset(1);
		frames.initialize();
		frames.initialize();
		// The two initialize calls pass the frame offset 1 to the key frame run once, not as 2.
		assertEquals(1, key.getStartFrameOffset());
	}

	/**
	 * Moves x from 0 to 10 over 1000 ms, linearly, so x = t / 100 with t in ms; for example, 250
	 * gives 2.5.
	 */
	private static BGLTranslateAnimation move() {
		BGLTranslateAnimation a = new BGLTranslateAnimation(new BGLFloatVector(), new BGLFloatVector(10, 0, 0), true);
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(1000);
		return a;
	}

	@Test
	public void playsASequenceInOrderAfterAnIdleWait() {
		BGLAnimationSequence seq = new BGLAnimationSequence(false);
		BGLAlphaAnimation fade = new BGLAlphaAnimation(1, 0);
		fade.setDuration(100);
		fade.setInterpolator(new LinearInterpolator());
		seq.addAnimation(new BGLIdleAnimation(200));
		seq.addAnimation(fade);
		seq.addAnimation(new BGLKeyFrameAnimation(0, 4));
		seq.setAnimationListener(listener);
		o.startAnimation(seq);

		seq.getTransformation(0, o);
		seq.getTransformation(150, o);
		// Still inside the 200 ms idle wait, so the fade has not begun.
		assertEquals(1f, o.getAlpha(), E);
		seq.getTransformation(200, o);
		seq.getTransformation(200, o);
		// At 250 the fade is 50 ms into its 100 ms, giving alpha 0.5.
		seq.getTransformation(250, o);
		assertEquals(0.5f, o.getAlpha(), E);
		assertTrue(fade.isInitialized());
		seq.getTransformation(300, o);
		// The key frame animation steps one frame a call.
		seq.getTransformation(300, o);
		seq.getTransformation(310, o);
		assertEquals(1, o.getKeyFrame());
		for (int t = 320; seq.getTransformation(t, o); t += 10) {
		}
		assertEquals(4, o.getKeyFrame());
		assertEquals(0f, o.getAlpha(), E);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("start", "end"), events);
		// An idle animation refuses a start offset.
		assertThrows(UnsupportedOperationException.class, () -> new BGLIdleAnimation(1).setStartOffset(5));
	}

	@Test
	public void stepsThroughEveryKeyFrameEitherWay() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<keyFrame startFrame='4' endFrame='0'/>"));
		parser.next();
		BGLKeyFrameAnimation fromXml = new BGLKeyFrameAnimation(RuntimeEnvironment.getApplication(),
				Xml.asAttributeSet(parser));
		// startFrame 4 to endFrame 0 spans 5 frames, counting both ends.
		assertEquals(5, ((KeyFrameInterpolator) fromXml.getInterpolator()).getDurationFrameCount());
		for (BGLKeyFrameAnimation a : List.of(new BGLKeyFrameAnimation(0, 4), new BGLKeyFrameAnimation(4, 0))) {
			List<Integer> frames = new ArrayList<>();
			// Times go up 10 ms per call, but each call moves exactly one frame, forward or
			// backward depending on the start and end.
			for (int t = 0; a.getTransformation(t, o); t += 10) {
				frames.add(o.getKeyFrame());
			}
			assertEquals(a.getStartFrame() < a.getEndFrame() ? List.of(0, 1, 2, 3, 4) : List.of(4, 3, 2, 1, 0), frames);
		}
	}

	@Test
	public void animatesAShaderUniformOfAnEffect() throws Exception {
		BGLEffect fx = BGLEffect.getEffectByName("fx.xml", "ripple");
		BglUniformFloat from = new BglUniformFloat(MiniBgl.U_FLOAT), to = new BglUniformFloat(MiniBgl.U_FLOAT);
		to.setValue(0, 2f);
		BGLEffectAnimation a = new BGLEffectAnimation(fx, fx.getUniformByName("click"), from, to,
				new BGLUniformFloatEvaluator());
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(100);
		o.startAnimation(a);
		frameAfter(0);
		// 25 ms into a 100 ms linear run from 0 to 2 gives 0.5 in the click uniform.
		frameAfter(25);
		assertArrayEquals(new float[] { 0.5f }, ShadowMiniBgl.uniformData("click"), E);

		// Read from XML, an effect animation and a rotation run too.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<a><effect effectFile='fx.xml' effect='ripple' uniform='click' endValue='4'"
				+ " duration='100'/><rotate axisY='1' endDegree='90' duration='100'/></a>"));
		// The first nextTag reaches <a> and the second reaches <effect>; the next two pass the
		// empty effect tag's end and reach <rotate>.
		parser.nextTag();
		parser.nextTag();
		BGLEffectAnimation fromXml = new BGLEffectAnimation(RuntimeEnvironment.getApplication(), Xml.asAttributeSet(parser));
		parser.nextTag();
		parser.nextTag();
		BGLRotateAnimation turn = new BGLRotateAnimation(RuntimeEnvironment.getApplication(), Xml.asAttributeSet(parser));
		for (BGLAnimation<BGLObject> b : List.of(fromXml, turn)) {
			b.start();
			b.getTransformation(0, o);
			b.getTransformation(50, o);
		}
		// Each run stops at 50 of its 100 ms. The uniform reaches half of endValue 4, which is 2,
		// and the turn reaches 45 of 90 degrees, whose quaternion y is sin 22.5 = 0.3827.
		assertArrayEquals(new float[] { 2f }, ShadowMiniBgl.uniformData("click"), E);
		assertEquals(0.3827f, Math.abs(o.getTransform(1).matrix.getRotation().getVector().getY()), E);
	}

	@Test
	public void animatesPropertiesWithAnimate() {
		boolean[] ended = { false };
		o.animate().position(new BGLFloatVector(2, 0, 0)).rotation(new BGLFloatVector(0, 1, 0), 90).alpha(0.5f)
				.setDuration(100).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ended[0] = true;
					}
				});
		// Idling 200 ms runs the 100 ms batch to its end and calls the listener; a 90 degree turn
		// has quaternion y of sin 45 = 0.7071.
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		assertTrue(ended[0]);
		assertVec(2, 0, 0, o.getPosition(1));
		assertEquals(0.5f, o.getAlpha(), E);
		assertEquals(0.7071f, Math.abs(o.getTransform(1).matrix.getRotation().getVector().getY()), E);

		// Turning an unturned object to 0 degrees leaves it unturned.
		BGLObject still = new TestScene().load();
		still.animate().rotation(new BGLFloatVector(0, 1, 0), 0).setDuration(100);
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		// Row 0 stays the x axis both midway and after the end.
		assertVec(1, 0, 0, still.getTransform(1).matrix.values[0]);
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertVec(1, 0, 0, still.getTransform(1).matrix.values[0]);

		// A later move keeps a scale set since the last batch.
		o.scaleTo(2, 2, 2);
		o.animate().positionBy(new BGLFloatVector(0, 1, 0));
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		// (2, 0, 0) moved by (0, 1, 0) gives (2, 1, 0), and the scale of 2 set before the batch
		// survives it.
		assertVec(2, 1, 0, o.getPosition(1));
		assertVec(2, 2, 2, o.getTransform(1).scale);
	}
}
