// Stand-in for the native renderer mini_bgl2 (a Robolectric shadow of MiniBgl): see the class comment.
package com.sylerex.opengles;

import static com.sylerex.minibgl.util.BGLConstant.BGL_GLOBAL_COORDINATE;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/*
 * Stand-in for the native renderer mini_bgl2 (the natives of MiniBgl that the project calls), as a
 * Robolectric shadow. It draws nothing: it keeps plain in-memory state (windows, worlds, objects,
 * cameras, materials, textures, images, effects, uniforms, meshes) under unique non-zero handles,
 * computes in doubles and answers in 16.16 fixed point. Models, textures, images and init XML are
 * read from the selected resource file (a zip entry of that name), else from disk, else from the
 * assets; a name that is not there gives a non-zero result.
 *
 * Formats it reads:
 * - A model is text, one item a line: "keyframes N" (frame count, default 1), "box x0 y0 z0 x1 y1 z1"
 *   (bounds), "child NAME [x y z]" (a sub-object at that offset), "material NAME" (the rest of the
 *   line is the name; children share the model's materials), "camera NAME fx fy fz ax ay az FOV"
 *   (a camera looking from f at a). Other lines are ignored.
 * - Textures and images: only the size and colour format, from a PNG or an uncompressed 24 or 32 bit
 *   true-colour TGA header.
 * - The init XML: each <world name visibility>, <effect name> and <uniform name type> element at any
 *   depth registers that name (type float, vec2..vec4, mat2..mat4 or sampler2D).
 *
 * Conventions chosen where the callers leave them open:
 * - Object transforms are kept relative to the parent; coordinate system 1 means world (global)
 *   and 0 local. Setting a position with 1 places it, anything else moves it by the vector.
 *   Rotating with 1 turns axes and position about the world origin, with 0 turns the axes about
 *   the object's own position, the rotation axis given in the object's frame.
 * - Cameras: center is the unit view direction, right = up x center, up = center x right
 *   (looking +z gives right +x, up +y); fov is horizontal, in degrees. Handle 0 is the default
 *   camera. Screen y grows downwards.
 * - bglRenderWorld takes world and camera in either order (callers pass camera first).
 * - bglTransformToScreenPosition(out, camera, in) writes screen x, y (pixels) and depth, fixed.
 *
 * Inspection API (static): frame() is what was rendered since the last bglClearRenderBuffer
 * (renders of worlds with their camera and drawn objects, images drawn with their arguments,
 * lines, uniforms set); frameCount() counts bglClearRenderBuffer calls, swapCount()
 * bglSwapRenderBuffer calls; windowSize(), resourceFile(), nameOf(handle), uniformData(name),
 * uniforms().
 * bglClose and reset() clear all state, and so does the first call in a new test (Robolectric
 * runs no @Resetter of shadows it did not generate; each test has a new Application).
 */
@Implements(value = MiniBgl.class, isInAndroidSdk = false)
public class ShadowMiniBgl {

	private static final double ONE = 65536.0;
	private static final Field HANDLE;

	static {
		try {
			HANDLE = BglHandle.class.getDeclaredField("mHandle");
			HANDLE.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Item {
		int id;
		String name;
	}

	static class Win extends Item {
		int x, y, w, h, flag;
	}

	static class World extends Item {
		int vis;
		int[] light = { 0, 0, 0, MiniBgl.EGL_ONE };
	}

	static class Obj extends Item {
		World world;
		Obj parent;
		List<Obj> kids = new ArrayList<>();
		double[][] t = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		double[] min = { -.5, -.5, -.5 }, max = { .5, .5, .5 };
		int alpha = MiniBgl.EGL_ONE, vis = 1, frame, frames = 1, effect;
		Map<String, Mat> mats = new LinkedHashMap<>();
		List<Integer> meshes = new ArrayList<>();
	}

	static class Cam extends Item {
		double[] from, at, right = { 1, 0, 0 }, up = { 0, 1, 0 }, center = { 0, 0, 1 };
		double fov, near, far;
		int frame, frames = 1;
	}

	static class Mat extends Item {
		int tex;
		byte[] rgba = { -1, -1, -1, -1 };
	}

	static class Tex extends Item {
		int w, h, refs = 1;
	}

	static class Img extends Item {
		int w, h, fmt;
	}

	static class Effect extends Item {
	}

	static class Uni extends Item {
		int type, sampler = -1;
		float[] data = new float[0];
	}

	static class Mesh extends Item {
		int material, vis = 1;
	}

	static final TreeMap<Integer, Item> items = new TreeMap<>();
	/** Keys "world:", "cam:", "effect:", "uniform:", "tex:" + name. */
	static final Map<String, Integer> names = new HashMap<>();
	/** Never reset, so a handle is not reused even after bglClose. */
	static int next = 1;
	static int window, winW, winH, defaultCam, frames, swaps;
	static String resource;
	static Frame frame = new Frame();
	static Object app;

	// ===========================================================
	// Inspection API
	// ===========================================================

	/** One render of a world: its camera at that moment and the objects it drew. */
	public record Render(int world, String worldName, int camera, String cameraName, float[] from, float[] at,
			List<String> objects, List<Drawn> drawn) {
		@Override
		public String toString() {
			StringBuilder s = new StringBuilder();
			for (Drawn d : drawn) {
				s.append("\n  ").append(d);
			}
			return "render world " + world + (worldName != null ? " '" + worldName + "'" : "") + " camera " + camera
					+ (cameraName != null ? " '" + cameraName + "'" : "") + " from " + Arrays.toString(from) + " at "
					+ Arrays.toString(at) + " objects:" + s;
		}
	}

	/**
	 * An object drawn by a render: its world position, key frame, its first material's texture and
	 * the direction of its X axis in the world (shown when the object is turned).
	 */
	public record Drawn(String name, int frame, float[] position, String texture, float[] xAxis) {
		@Override
		public String toString() {
			boolean turned = Math.abs(xAxis[0] - 1) > 1e-4 || Math.abs(xAxis[1]) > 1e-4 || Math.abs(xAxis[2]) > 1e-4;
			return name + " at " + Arrays.toString(position) + " frame " + frame + " texture " + texture
					+ (turned ? " x-axis " + Arrays.toString(xAxis) : "");
		}
	}

	/** One bglDrawImage call: x, y, then scaleX, scaleY and alpha in 16.16, as BGLImage passes them. */
	public record Draw(int image, String name, int x, int y, int scaleX, int scaleY, int alpha) {
		@Override
		public String toString() {
			return "image " + image + " '" + name + "' at " + x + "," + y + " scale " + scaleX / ONE + "," + scaleY / ONE
					+ " alpha " + alpha / ONE;
		}
	}

	public record Line(float[] from, float[] to) {
		@Override
		public String toString() {
			return "line " + Arrays.toString(from) + " - " + Arrays.toString(to);
		}
	}

	public record Uniform(int uniform, String name, int type, float[] data, int sampler) {
		@Override
		public String toString() {
			return "uniform '" + name + "' " + (type == MiniBgl.U_SAMPLER2D ? "sampler " + sampler : Arrays.toString(data));
		}
	}

	public static final class Frame {
		public final List<Render> renders = new ArrayList<>();
		public final List<Draw> images = new ArrayList<>();
		public final List<Line> lines = new ArrayList<>();
		public final List<Uniform> uniforms = new ArrayList<>();

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder();
			for (List<?> l : List.of(uniforms, renders, images, lines)) {
				for (Object o : l) {
					s.append(o).append('\n');
				}
			}
			return s.toString();
		}
	}

	public static Frame frame() {
		fresh();
		return frame;
	}

	public static int frameCount() {
		fresh();
		return frames;
	}

	public static int swapCount() {
		fresh();
		return swaps;
	}

	public static int[] windowSize() {
		fresh();
		return new int[] { winW, winH };
	}

	public static String resourceFile() {
		fresh();
		return resource;
	}

	public static String nameOf(int handle) {
		fresh();
		Item it = items.get(handle);
		return it == null ? null : it.name;
	}

	public static float[] uniformData(String name) {
		fresh();
		Integer h = names.get("uniform:" + name);
		return h == null ? null : ((Uni) items.get(h)).data.clone();
	}

	/** The data each uniform holds now, by name. */
	public static Map<String, float[]> uniforms() {
		fresh();
		Map<String, float[]> m = new TreeMap<>();
		for (Item it : items.values()) {
			if (it instanceof Uni u) {
				m.put(u.name, u.data.clone());
			}
		}
		return m;
	}

	public static void reset() {
		items.clear();
		names.clear();
		window = winW = winH = defaultCam = frames = swaps = 0;
		resource = null;
		frame = new Frame();
	}

	// ===========================================================
	// Helpers
	// ===========================================================

	/** Drops the state of an earlier test (a new Application means a new test). */
	static void fresh() {
		Object a = RuntimeEnvironment.getApplication();
		if (a != app) {
			reset();
			app = a;
		}
	}

	static int add(Item it, BglHandle out) {
		fresh();
		it.id = next++;
		items.put(it.id, it);
		set(out, it.id);
		return 0;
	}

	static void set(BglHandle out, int h) {
		if (out != null) {
			try {
				HANDLE.setInt(out, h);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs op on t (result 0); no t gives 1. */
	static <T> int on(T t, Consumer<T> op) {
		if (t == null) {
			return 1;
		}
		op.accept(t);
		return 0;
	}

	@SuppressWarnings("unchecked")
	static <T extends Item> T get(BglHandle h, Class<T> c) {
		fresh();
		Item it = h == null ? null : items.get(h.getHandle());
		return c.isInstance(it) ? (T) it : null;
	}

	static int find(String key, BglHandle out) {
		fresh();
		Integer h = names.get(key);
		set(out, h == null ? 0 : h);
		return h == null ? 1 : 0;
	}

	static double[] v(BglVector a) {
		return new double[] { a.getX() / ONE, a.getY() / ONE, a.getZ() / ONE };
	}

	static int fx(double d) {
		return (int) Math.round(d * ONE);
	}

	static void put(BglVector out, double[] d) {
		if (out != null) {
			out.setXYZ(fx(d[0]), fx(d[1]), fx(d[2]));
		}
	}

	static float[] f(double[] d) {
		return new float[] { (float) d[0], (float) d[1], (float) d[2] };
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	/** a + b * s */
	static double[] add(double[] a, double[] b, double s) {
		return new double[] { a[0] + b[0] * s, a[1] + b[1] * s, a[2] + b[2] * s };
	}

	static double len(double[] a) {
		return Math.sqrt(dot(a, a));
	}

	static double[] unit(double[] a) {
		double l = len(a);
		return l > 0 ? add(new double[3], a, 1 / l) : a.clone();
	}

	/** Frame t = {base, X, Y, Z} applied to a point (with base) or a direction. */
	static double[] apply(double[][] t, double[] p, boolean point) {
		return add(add(add(point ? t[0] : new double[3], t[1], p[0]), t[2], p[1]), t[3], p[2]);
	}

	/** Inverse of apply: the coordinates of p in frame t (Cramer's rule; null if degenerate). */
	static double[] solve(double[][] t, double[] p, boolean point) {
		double[] q = point ? add(p, t[0], -1) : p;
		double d = dot(t[1], cross(t[2], t[3]));
		if (d == 0) {
			return null;
		}
		return new double[] { dot(q, cross(t[2], t[3])) / d, dot(q, cross(t[3], t[1])) / d, dot(q, cross(t[1], t[2])) / d };
	}

	/** Rodrigues: v turned by deg degrees about unit axis k. */
	static double[] rot(double[] v, double[] k, double deg) {
		double a = Math.toRadians(deg), c = Math.cos(a), s = Math.sin(a);
		return add(add(add(new double[3], v, c), cross(k, v), s), k, dot(k, v) * (1 - c));
	}

	static double[][] copy(double[][] t) {
		double[][] r = new double[t.length][];
		for (int i = 0; i < t.length; i++) {
			r[i] = t[i].clone();
		}
		return r;
	}

	static final double[][] IDENTITY = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	static double[][] world(Obj o) {
		double[][] t = copy(o.t);
		for (Obj p = o.parent; p != null; p = p.parent) {
			t = new double[][] { apply(p.t, t[0], true), apply(p.t, t[1], false), apply(p.t, t[2], false),
					apply(p.t, t[3], false) };
		}
		return t;
	}

	static double[][] parentWorld(Obj o) {
		return o.parent == null ? IDENTITY : world(o.parent);
	}

	static double[][] ucs(BglLocalWorld u) {
		return new double[][] { v(u.m_Base), v(u.m_X), v(u.m_Y), v(u.m_Z) };
	}

	static void put(BglLocalWorld u, double[][] t) {
		put(u.m_Base, t[0]);
		put(u.m_X, t[1]);
		put(u.m_Y, t[2]);
		put(u.m_Z, t[3]);
	}

	static boolean shown(Obj o) {
		for (; o != null; o = o.parent) {
			if ((o.vis & 1) == 0) {
				return false;
			}
		}
		return true;
	}

	/** Bounding sphere in world: centre and radius. */
	static double[] sphere(Obj o) {
		double[][] w = world(o);
		double[] c = apply(w, add(o.min, add(o.max, o.min, -1), .5), true);
		double s = Math.max(len(w[1]), Math.max(len(w[2]), len(w[3])));
		return new double[] { c[0], c[1], c[2], len(add(o.max, o.min, -1)) / 2 * s };
	}

	static boolean inView(Cam c, Obj o) {
		double[] s = sphere(o), d = add(s, c.from, -1);
		double r = s[3], z = dot(d, c.center), tx = Math.tan(Math.toRadians(c.fov / 2));
		double ty = winW > 0 && winH > 0 ? tx * winH / winW : tx;
		return z + r >= c.near && (c.far <= 0 || z - r <= c.far)
				&& Math.abs(dot(d, c.right)) <= z * tx + r * Math.sqrt(1 + tx * tx)
				&& Math.abs(dot(d, c.up)) <= z * ty + r * Math.sqrt(1 + ty * ty);
	}

	static Cam cam(BglHandle h) {
		fresh();
		if (h != null && h.getHandle() != 0) {
			return get(h, Cam.class);
		}
		if (!(items.get(defaultCam) instanceof Cam)) {
			Cam c = camera(null, new double[3], new double[] { 0, 0, 1 }, 60, 1);
			add(c, null);
			defaultCam = c.id;
		}
		return (Cam) items.get(defaultCam);
	}

	static Cam camera(String name, double[] from, double[] at, double fov, int frames) {
		Cam c = new Cam();
		c.name = name;
		c.from = from;
		c.at = at;
		c.fov = fov;
		c.near = 1;
		c.far = 10000;
		c.frames = frames;
		derive(c, c.up);
		return c;
	}

	/** Recomputes center, right and up from from/at, keeping the roll of the given up. */
	static void derive(Cam c, double[] up) {
		double[] d = add(c.at, c.from, -1);
		if (len(d) > 0) {
			c.center = unit(d);
		}
		double[] r = cross(len(up) > 0 ? up : c.up, c.center);
		if (len(r) < 1e-9) {
			r = cross(new double[] { 0, 1, 0 }, c.center);
		}
		if (len(r) < 1e-9) {
			r = c.right;
		}
		c.right = unit(r);
		c.up = cross(c.center, c.right);
	}

	// ----- files -----

	/** An entry of the selected resource file, matched exactly, then ignoring case. */
	static byte[] entry(String name) {
		fresh();
		if (resource == null || name == null) {
			return null;
		}
		try (ZipFile zip = new ZipFile(resource)) {
			ZipEntry e = zip.getEntry(name);
			for (Enumeration<? extends ZipEntry> en = zip.entries(); e == null && en.hasMoreElements();) {
				ZipEntry x = en.nextElement();
				if (x.getName().equalsIgnoreCase(name)) {
					e = x;
				}
			}
			if (e == null) {
				return null;
			}
			try (InputStream in = zip.getInputStream(e)) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** The resource file's entry, else a path on disk, else an Android asset. */
	static byte[] read(String name) {
		byte[] b = entry(name);
		if (b == null && name != null) {
			try {
				File f = new File(name);
				if (f.isFile()) {
					return Files.readAllBytes(f.toPath());
				}
				try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
					return in.readAllBytes();
				}
			} catch (Exception e) {
				return null;
			}
		}
		return b;
	}

	/** {width, height, colour format} from a PNG or an uncompressed true-colour TGA header. */
	static int[] imageSize(String name) {
		byte[] b = read(name);
		if (b == null || b.length < 18) {
			return null;
		}
		if (b.length >= 26 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			int w = (b[16] & 0xff) << 24 | (b[17] & 0xff) << 16 | (b[18] & 0xff) << 8 | (b[19] & 0xff);
			int h = (b[20] & 0xff) << 24 | (b[21] & 0xff) << 16 | (b[22] & 0xff) << 8 | (b[23] & 0xff);
			return new int[] { w, h, b[25] == 2 ? MiniBgl.BGL_COLORFMT_RGB888 : MiniBgl.BGL_COLORFMT_RGBA8888 };
		}
		if (b[2] == 2 && (b[16] == 24 || b[16] == 32)) {
			return new int[] { (b[12] & 0xff) | (b[13] & 0xff) << 8, (b[14] & 0xff) | (b[15] & 0xff) << 8,
					b[16] == 24 ? MiniBgl.BGL_COLORFMT_RGB888 : MiniBgl.BGL_COLORFMT_RGBA8888 };
		}
		return null;
	}

	static int newImage(String name, int w, int h, int fmt, BglHandle out) {
		Img i = new Img();
		i.name = name;
		i.w = w;
		i.h = h;
		i.fmt = fmt;
		return add(i, out);
	}

	/** A texture under a key: loading the same key again shares it and counts one more reference. */
	static int newTexture(String key, int w, int h, BglHandle out) {
		Integer old = names.get("tex:" + key);
		if (old != null) {
			((Tex) items.get(old)).refs++;
			set(out, old);
			return 0;
		}
		Tex t = new Tex();
		t.name = key;
		t.w = w;
		t.h = h;
		add(t, out);
		names.put("tex:" + key, t.id);
		return 0;
	}

	static double[] nums(String[] f, int from) {
		return new double[] { Double.parseDouble(f[from]), Double.parseDouble(f[from + 1]), Double.parseDouble(f[from + 2]) };
	}

	/** Builds an object from a model entry; children, materials and cameras as it lists them. */
	static Obj model(String name, String text, World world) {
		Obj o = new Obj();
		o.name = name;
		o.world = world;
		List<Cam> cams = new ArrayList<>();
		for (String line : text.split("\r?\n")) {
			String[] f = line.trim().split("\\s+");
			switch (f[0].toLowerCase()) {
			case "keyframes":
				o.frames = Math.max(1, Integer.parseInt(f[1]));
				break;
			case "box":
				o.min = nums(f, 1);
				o.max = nums(f, 4);
				break;
			case "child":
				Obj c = new Obj();
				c.name = f[1];
				c.world = world;
				c.parent = o;
				c.mats = o.mats;
				if (f.length >= 5) {
					c.t[0] = nums(f, 2);
				}
				o.kids.add(c);
				break;
			case "material":
				Mat m = new Mat();
				m.name = line.trim().substring(f[0].length()).trim();
				o.mats.put(m.name, m);
				break;
			case "camera":
				cams.add(camera(f[1], nums(f, 2), nums(f, 5), Double.parseDouble(f[8]), 1));
				break;
			default:
				break;
			}
		}
		add(o, null);
		for (Obj c : o.kids) {
			c.frames = o.frames;
			add(c, null);
		}
		for (Mat m : o.mats.values()) {
			add(m, null);
		}
		for (Cam c : cams) {
			if (!names.containsKey("cam:" + c.name)) {
				c.frames = o.frames;
				add(c, null);
				names.put("cam:" + c.name, c.id);
			}
		}
		return o;
	}

	static Obj copy(Obj s, Obj parent, Map<String, Mat> mats) {
		Obj c = new Obj();
		c.name = s.name;
		c.world = s.world;
		c.parent = parent;
		c.t = copy(s.t);
		c.min = s.min;
		c.max = s.max;
		c.alpha = s.alpha;
		c.vis = s.vis;
		c.frame = s.frame;
		c.frames = s.frames;
		c.effect = s.effect;
		c.mats = mats;
		c.meshes.addAll(s.meshes);
		add(c, null);
		for (Obj k : s.kids) {
			c.kids.add(copy(k, c, mats));
		}
		return c;
	}

	static void remove(Obj o) {
		items.remove(o.id);
		for (Obj k : o.kids) {
			remove(k);
		}
	}

	static Obj byName(List<Obj> list, String name, boolean ignoreCase) {
		for (Obj o : list) {
			if (ignoreCase ? o.name.equalsIgnoreCase(name) : o.name.equals(name)) {
				return o;
			}
			Obj k = byName(o.kids, name, ignoreCase);
			if (k != null) {
				return k;
			}
		}
		return null;
	}

	static void rotate(Obj o, double[] axis, double deg, int cs) {
		if (len(axis) == 0 || deg == 0) {
			return;
		}
		double[] k = cs == BGL_GLOBAL_COORDINATE ? unit(axis)
				: unit(apply(new double[][] { null, unit(o.t[1]), unit(o.t[2]), unit(o.t[3]) }, axis, false));
		for (int i = cs == BGL_GLOBAL_COORDINATE ? 0 : 1; i < 4; i++) {
			o.t[i] = rot(o.t[i], k, deg);
		}
	}

	static int step(int frame, int frames, int by) {
		return ((frame + by) % frames + frames) % frames;
	}

	// ===========================================================
	// Natives: maths
	// ===========================================================

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int EGL_FixedFromFloat(float value) {
		return (int) (value * 65536.0f);
	}

	@Implementation
	protected static float EGL_FloatFromFixed(int value) {
		return value / 65536.0f;
	}

	@Implementation
	protected static int EGL_Mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	@Implementation
	protected static void bglNormalize(BglVector vector) {
		double[] d = v(vector);
		if (len(d) > 0) {
			put(vector, unit(d));
		}
	}

	@Implementation
	protected static int Vlen(BglVector a) {
		double x = a.getX(), y = a.getY(), z = a.getZ();
		return (int) Math.round(Math.sqrt(x * x + y * y + z * z));
	}

	@Implementation
	protected static int Vdot(BglVector a, BglVector b) {
		return (int) (((long) a.getX() * b.getX() + (long) a.getY() * b.getY() + (long) a.getZ() * b.getZ()) >> 16);
	}

	@Implementation
	protected static void Vmm(BglVector a, BglVector b, BglVector c) {
		c.setXYZ(a.getX() - b.getX(), a.getY() - b.getY(), a.getZ() - b.getZ());
	}

	@Implementation
	protected static void Vcross(BglVector a, BglVector b, BglVector c) {
		c.setXYZ(EGL_Mul(a.getY(), b.getZ()) - EGL_Mul(a.getZ(), b.getY()),
				EGL_Mul(a.getZ(), b.getX()) - EGL_Mul(a.getX(), b.getZ()),
				EGL_Mul(a.getX(), b.getY()) - EGL_Mul(a.getY(), b.getX()));
	}

	/** b = base + a.x * X + a.y * Y + a.z * Z (b may be a). */
	@Implementation
	protected static int GlobalBase(BglVector a, BglLocalWorld u, BglVector b) {
		int x = a.getX(), y = a.getY(), z = a.getZ();
		b.setXYZ(u.m_Base.getX() + EGL_Mul(x, u.m_X.getX()) + EGL_Mul(y, u.m_Y.getX()) + EGL_Mul(z, u.m_Z.getX()),
				u.m_Base.getY() + EGL_Mul(x, u.m_X.getY()) + EGL_Mul(y, u.m_Y.getY()) + EGL_Mul(z, u.m_Z.getY()),
				u.m_Base.getZ() + EGL_Mul(x, u.m_X.getZ()) + EGL_Mul(y, u.m_Y.getZ()) + EGL_Mul(z, u.m_Z.getZ()));
		return 0;
	}
	// ===========================================================
	// Natives: frame and system
	// ===========================================================

	@Implementation
	protected static int bglClearRenderBuffer(int index, int width, int height, int mask) {
		fresh();
		frame = new Frame();
		frames++;
		return 0;
	}

	@Implementation
	protected static int bglSwapRenderBuffer() {
		fresh();
		swaps++;
		return 0;
	}

	@Implementation
	protected static int bglHint(int target, int mode) {
		return 0;
	}

	/** The GL thread's opening for its surface: the window size until a window is selected. */
	@Implementation
	protected static int bglOpen(int width, int height, int colorbufFmt, int flags) {
		return bglOrientationChange(width, height);
	}

	/** Called with (width, height): the size of the current window. */
	@Implementation
	protected static int bglOrientationChange(int width, int height) {
		fresh();
		winW = width;
		winH = height;
		on(items.get(window) instanceof Win w ? w : null, w -> {
			w.w = width;
			w.h = height;
		});
		return 0;
	}

	@Implementation
	protected static int bglClose() {
		reset();
		return 0;
	}

	@Implementation
	protected static int bglReleaseTextures() {
		return 0;
	}

	@Implementation
	protected static int bglReleaseShaders() {
		return 0;
	}

	@Implementation
	protected static int bglRestoreTextures() {
		return 0;
	}

	@Implementation
	protected static int bglRestoreShaders() {
		return 0;
	}

	@Implementation
	protected static int bglSelectResourceFile(String fileName) {
		fresh();
		resource = fileName;
		return fileName == null || new File(fileName).isFile() ? 0 : 1;
	}

	/** Registers the worlds, effects and uniforms that the init XML names. */
	@Implementation
	protected static int bglLoadInitXmlFile(String xmlFileName) {
		byte[] b = read(xmlFileName);
		if (b == null) {
			return 1;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(b)).getDocumentElement();
			for (String tag : new String[] { "world", "effect", "uniform" }) {
				NodeList l = root.getElementsByTagName(tag);
				for (int i = 0; i < l.getLength(); i++) {
					Element e = (Element) l.item(i);
					String name = e.getAttribute("name");
					if (names.containsKey(tag + ":" + name)) {
						continue;
					}
					Item it;
					if (tag.equals("world")) {
						World w = new World();
						w.vis = e.hasAttribute("visibility") ? Integer.parseInt(e.getAttribute("visibility")) : 1;
						it = w;
					} else if (tag.equals("effect")) {
						it = new Effect();
					} else {
						Uni u = new Uni();
						u.type = Math.max(0, Arrays.asList("", "float", "vec2", "vec3", "vec4", "mat2", "mat3", "mat4",
								"sampler2D").indexOf(e.getAttribute("type")));
						it = u;
					}
					it.name = name;
					add(it, null);
					names.put(tag + ":" + name, it.id);
				}
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	// ===========================================================
	// Natives: windows and worlds
	// ===========================================================

	@Implementation
	protected static int bglNewWindow(BglWindow in, BglHandle out) {
		Win w = new Win();
		w.x = in.m_x;
		w.y = in.m_y;
		w.w = in.m_w;
		w.h = in.m_h;
		w.flag = in.m_Flag;
		return add(w, out);
	}

	@Implementation
	protected static int bglSelectWindow(BglHandle h) {
		return on(get(h, Win.class), w -> {
			window = w.id;
			winW = w.w;
			winH = w.h;
		});
	}

	@Implementation
	protected static int bglGetWindowInfo(BglHandle h, BglWindow out) {
		return out == null ? 1 : on(get(h, Win.class), w -> {
			out.m_x = w.x;
			out.m_y = w.y;
			out.m_w = w.w;
			out.m_h = w.h;
			out.m_Flag = w.flag;
		});
	}

	@Implementation
	protected static int bglDeleteWindow(BglHandle h) {
		return on(get(h, Win.class), w -> {
			items.remove(w.id);
			window = window == w.id ? 0 : window;
		});
	}

	@Implementation
	protected static int bglNewWorld(int visibility, BglHandle out) {
		World w = new World();
		w.vis = visibility;
		return add(w, out);
	}

	@Implementation
	protected static int bglSetWorldVisibility(BglHandle h, int visibility) {
		return on(get(h, World.class), w -> w.vis = visibility);
	}

	/** The world goes with its objects. */
	@Implementation
	protected static int bglDeleteWorld(BglHandle h) {
		return on(get(h, World.class), w -> {
			items.values().removeIf(it -> it == w || it instanceof Obj o && o.world == w);
			names.values().remove(w.id);
		});
	}

	@Implementation
	protected static int bglSetWorldAmbientLight(BglHandle h, BglAmbientLight light) {
		return light == null ? 1 : on(get(h, World.class), w -> w.light = new int[] { light.m_Color.m_R & 0xff,
				light.m_Color.m_G & 0xff, light.m_Color.m_B & 0xff, light.m_Multiplier });
	}

	@Implementation
	protected static int bglGetWorldByName(String name, BglHandle out) {
		return find("world:" + name, out);
	}

	/**
	 * Renders a world through a camera (either order; camera handle 0 is the default camera):
	 * marks each object of the world visible to the camera (BGL_CAMERA_VISIBLE) or not, and
	 * records the render with the objects drawn (shown, and in view unless
	 * BGL_DISABLE_CAMERA_CULLING is set).
	 */
	@Implementation
	protected static int bglRenderWorld(BglHandle a, BglHandle b) {
		boolean worldFirst = get(a, World.class) != null;
		World w = get(worldFirst ? a : b, World.class);
		Cam c = cam(worldFirst ? b : a);
		if (w == null || c == null) {
			return 1;
		}
		List<String> drawn = new ArrayList<>();
		List<Drawn> details = new ArrayList<>();
		for (Item it : items.values()) {
			if (it instanceof Obj o && o.world == w) {
				boolean view = shown(o) && inView(c, o);
				o.vis = view ? o.vis | MiniBgl.BGL_CAMERA_VISIBLE : o.vis & ~MiniBgl.BGL_CAMERA_VISIBLE;
				if (shown(o) && (view || (o.vis & MiniBgl.BGL_DISABLE_CAMERA_CULLING) != 0)) {
					drawn.add(o.frames > 1 ? o.name + "#" + o.frame : o.name);
					Item t = o.mats.isEmpty() ? null : items.get(o.mats.values().iterator().next().tex);
					double[][] ow = world(o);
					details.add(new Drawn(o.name, o.frame, f(ow[0]), t == null ? null : t.name, f(unit(ow[1]))));
				}
			}
		}
		if (w.vis != 0) {
			frame.renders.add(new Render(w.id, w.name, c.id, c.name, f(c.from), f(c.at), drawn, details));
		}
		return 0;
	}

	// ===========================================================
	// Natives: objects
	// ===========================================================

	@Implementation
	protected static int bglLoadObject(String fileName, BglHandle world, BglHandle out) {
		byte[] b = entry(fileName);
		set(out, 0);
		if (b == null) {
			return 1;
		}
		try {
			set(out, model(fileName, new String(b, StandardCharsets.UTF_8), get(world, World.class)).id);
			return 0;
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** A descendant of the given object (or, for a world or none, any object) by name. */
	@Implementation
	protected static int bglGetObjectByName(BglHandle parent, String name, BglHandle out) {
		Obj p = get(parent, Obj.class);
		World w = get(parent, World.class);
		List<Obj> list = new ArrayList<>();
		if (p != null) {
			list = p.kids;
		} else {
			for (Item it : items.values()) {
				if (it instanceof Obj o && o.parent == null && (w == null || o.world == w)) {
					list.add(o);
				}
			}
		}
		Obj o = byName(list, name, false);
		o = o != null ? o : byName(list, name, true);
		set(out, o == null ? 0 : o.id);
		return o == null ? 1 : 0;
	}

	/** Options bit 2 (DUPLICATE_OBJECT) copies the materials too; otherwise they are shared. */
	@Implementation
	protected static int bglDuplicateObject(BglHandle src, BglHandle dest, int options) {
		return on(get(src, Obj.class), s -> {
			Map<String, Mat> mats = s.mats;
			if ((options & 2) != 0) {
				mats = new LinkedHashMap<>();
				for (Mat m : s.mats.values()) {
					Mat c = new Mat();
					c.name = m.name;
					c.tex = m.tex;
					c.rgba = m.rgba.clone();
					add(c, null);
					mats.put(c.name, c);
				}
			}
			Obj c = copy(s, s.parent, mats);
			if (s.parent != null) {
				s.parent.kids.add(c);
			}
			set(dest, c.id);
		});
	}

	@Implementation
	protected static int bglDeleteObject(BglHandle h) {
		return on(get(h, Obj.class), o -> {
			remove(o);
			if (o.parent != null) {
				o.parent.kids.remove(o);
			}
		});
	}

	@Implementation
	protected static int bglGetObjectTransform(BglHandle h, BglLocalWorld out, int cs) {
		return out == null ? 1 : on(get(h, Obj.class), o -> put(out, cs == BGL_GLOBAL_COORDINATE ? world(o) : o.t));
	}

	@Implementation
	protected static int bglSetObjectTransform(BglHandle h, BglLocalWorld in, int cs) {
		Obj o = get(h, Obj.class);
		double[][] t = in == null ? null : ucs(in);
		if (o != null && t != null && cs == BGL_GLOBAL_COORDINATE && o.parent != null) {
			double[][] p = parentWorld(o);
			t = new double[][] { solve(p, t[0], true), solve(p, t[1], false), solve(p, t[2], false), solve(p, t[3], false) };
		}
		double[][] local = t;
		return local == null || local[0] == null ? 1 : on(o, x -> x.t = local);
	}

	@Implementation
	protected static int bglGetObjectPosition(BglHandle h, BglVector out, int cs) {
		return out == null ? 1 : on(get(h, Obj.class), o -> put(out, cs == BGL_GLOBAL_COORDINATE ? world(o)[0] : o.t[0]));
	}

	@Implementation
	protected static int bglSetObjectPosition(BglHandle h, BglVector pos, int cs) {
		Obj o = get(h, Obj.class);
		double[] p = o == null || pos == null ? null : cs == BGL_GLOBAL_COORDINATE ? solve(parentWorld(o), v(pos), true) : add(o.t[0], v(pos), 1);
		return p == null ? 1 : on(o, x -> x.t[0] = p);
	}

	/** Turns by x, then y, then z degrees (16.16) about the X, Y and Z axes. */
	@Implementation
	protected static int bglRotateObject(BglHandle h, int x, int y, int z, int cs) {
		return on(get(h, Obj.class), o -> {
			rotate(o, new double[] { 1, 0, 0 }, x / ONE, cs);
			rotate(o, new double[] { 0, 1, 0 }, y / ONE, cs);
			rotate(o, new double[] { 0, 0, 1 }, z / ONE, cs);
		});
	}

	@Implementation
	protected static int bglRotateObjectQuat(BglHandle h, BglVector axis, int angle, int cs) {
		return axis == null ? 1 : on(get(h, Obj.class), o -> rotate(o, v(axis), angle / ONE, cs));
	}

	@Implementation
	protected static int bglGetObjectAlpha(BglHandle h, BglInt out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> out.mValue = o.alpha);
	}

	@Implementation
	protected static int bglSetObjectAlpha(BglHandle h, int alpha) {
		return on(get(h, Obj.class), o -> o.alpha = alpha);
	}

	@Implementation
	protected static int bglGetObjectVisibility(BglHandle h, BglInt out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> out.mValue = o.vis);
	}

	/** The bit BGL_CAMERA_VISIBLE is the renderer's own and kept. */
	@Implementation
	protected static int bglSetObjectVisibility(BglHandle h, int visibility) {
		return on(get(h, Obj.class), o -> o.vis = visibility & ~MiniBgl.BGL_CAMERA_VISIBLE | o.vis & MiniBgl.BGL_CAMERA_VISIBLE);
	}

	@Implementation
	protected static int bglSetObjectKeyFrame(BglHandle h, int keyFrame) {
		return on(get(h, Obj.class), o -> o.frame = Math.max(0, Math.min(keyFrame, o.frames - 1)));
	}

	@Implementation
	protected static int bglGetObjectKeyFrame(BglHandle h, BglInt out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> out.mValue = o.frame);
	}

	@Implementation
	protected static int bglGetObjectKeyFrameLength(BglHandle h, BglInt out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> out.mValue = o.frames);
	}

	@Implementation
	protected static int bglNextObjectKeyFrame(BglHandle h) {
		return on(get(h, Obj.class), o -> o.frame = step(o.frame, o.frames, 1));
	}

	@Implementation
	protected static int bglBackObjectKeyFrame(BglHandle h) {
		return on(get(h, Obj.class), o -> o.frame = step(o.frame, o.frames, -1));
	}

	/** The local (model) box. */
	@Implementation
	protected static int bglGetObjectBoundingBox(BglHandle h, BglBoundBox out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> {
			put(out.m_BB_Min, o.min);
			put(out.m_BB_Max, o.max);
		});
	}

	@Implementation
	protected static int bglGetObjectSphere(BglHandle h, BglInt out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> out.mValue = fx(sphere(o)[3]));
	}

	@Implementation
	protected static int bglGetObjectGlobalPivot(BglHandle h, BglVector out) {
		return out == null ? 1 : on(get(h, Obj.class), o -> put(out, world(o)[0]));
	}

	private static final int[][] FACES = { { 0, 4, 6, 2 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 2, 3, 1 },
			{ 4, 5, 7, 6 } };

	/** The box as 12 triangles in local coordinates; a null array asks for the count only. */
	@Implementation
	protected static int bglGetObjectPolygons(BglHandle h, BglInt count, BglPolygon[] polygons) {
		return on(get(h, Obj.class), o -> {
			if (count != null) {
				count.mValue = 12;
			}
			double[][] w = world(o);
			Mat m = o.mats.isEmpty() ? null : o.mats.values().iterator().next();
			int[][] uv = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
			for (int i = 0; polygons != null && i < Math.min(12, polygons.length); i++) {
				int[] q = FACES[i / 2];
				BglPolygon p = polygons[i] = new BglPolygon();
				put(p.m_Wcs, w);
				set(p.m_Material, m == null ? 0 : m.id);
				for (int k = 0; k < 3; k++) {
					int c = i % 2 == 0 ? k : (k == 0 ? 0 : k + 1), n = q[c];
					double[] pt = { (n & 1) != 0 ? o.max[0] : o.min[0], (n & 2) != 0 ? o.max[1] : o.min[1],
							(n & 4) != 0 ? o.max[2] : o.min[2] };
					double[] normal = new double[3];
					normal[i / 4] = i / 2 % 2 == 0 ? -1 : 1;
					put(p.m_Vertexs[k].m_Vertex, pt);
					put(p.m_Vertexs[k].m_Normal, normal);
					p.m_Vertexs[k].m_Uv.setXY(uv[c][0] << 16, uv[c][1] << 16);
				}
			}
		});
	}

	/** 0 when the ray from + s * dir (s >= 0) meets the object's box; the hit point goes to out. */
	@Implementation
	protected static int bglRayHitObject(BglVector from, BglVector dir, BglHandle h, BglVector out, int alphaTest) {
		Obj o = get(h, Obj.class);
		if (o == null || from == null || dir == null) {
			return 1;
		}
		double[][] w = world(o);
		double[] p = solve(w, v(from), true), d = solve(w, v(dir), false);
		if (p == null) {
			return 1;
		}
		double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0) {
				if (p[i] < o.min[i] || p[i] > o.max[i]) {
					return 1;
				}
			} else {
				double a = (o.min[i] - p[i]) / d[i], b = (o.max[i] - p[i]) / d[i];
				near = Math.max(near, Math.min(a, b));
				far = Math.min(far, Math.max(a, b));
			}
		}
		if (far < Math.max(near, 0)) {
			return 1;
		}
		put(out, apply(w, add(p, d, Math.max(near, 0)), true));
		return 0;
	}

	/** Handle 0 clears the effect. */
	@Implementation
	protected static int bglSetObjectEffect(BglHandle h, BglHandle effect) {
		Effect e = get(effect, Effect.class);
		return e == null && effect != null && effect.getHandle() != 0 ? 1
				: on(get(h, Obj.class), o -> o.effect = e == null ? 0 : e.id);
	}

	// ===========================================================
	// Natives: cameras
	// ===========================================================

	@Implementation
	protected static int bglNewCamera(BglCamera in, BglHandle out) {
		if (in == null) {
			return 1;
		}
		Cam c = camera(null, v(in.m_From), v(in.m_At), in.m_Fov / ONE, 1);
		c.near = in.m_Near_Clip / ONE;
		c.far = in.m_Far_Clip / ONE;
		return add(c, out);
	}

	@Implementation
	protected static int bglGetCameraByName(String name, BglHandle out) {
		return find("cam:" + name, out);
	}

	@Implementation
	protected static int bglGetCameraInfo(BglHandle h, BglCameraInfo out) {
		return out == null ? 1 : on(cam(h), c -> {
			put(out.m_From, c.from);
			put(out.m_At, c.at);
			put(out.m_Right, c.right);
			put(out.m_Up, c.up);
			put(out.m_Center, c.center);
			out.m_Fov = fx(c.fov);
			out.m_Near_Clip = fx(c.near);
			out.m_Far_Clip = fx(c.far);
		});
	}

	/** Takes from, at, fov and clips; center, right and up are derived again (keeping the roll). */
	@Implementation
	protected static int bglSetCameraInfo(BglHandle h, BglCameraInfo in) {
		return in == null ? 1 : on(cam(h), c -> {
			c.from = v(in.m_From);
			c.at = v(in.m_At);
			c.fov = in.m_Fov / ONE;
			c.near = in.m_Near_Clip / ONE;
			c.far = in.m_Far_Clip / ONE;
			derive(c, v(in.m_Up));
		});
	}

	@Implementation
	protected static int bglGetCameraPos(BglHandle h, BglVector out) {
		return out == null ? 1 : on(cam(h), c -> put(out, c.from));
	}

	@Implementation
	protected static int bglSetCameraPos(BglHandle h, BglVector pos) {
		return pos == null ? 1 : on(cam(h), c -> {
			c.from = v(pos);
			derive(c, c.up);
		});
	}

	@Implementation
	protected static int bglSetCameraAt(BglHandle h, BglVector at) {
		return at == null ? 1 : on(cam(h), c -> {
			c.at = v(at);
			derive(c, c.up);
		});
	}

	@Implementation
	protected static int bglSetDefaultCam(BglHandle h) {
		return on(cam(h), c -> defaultCam = c.id);
	}

	@Implementation
	protected static int bglSetCameraKeyFrame(BglHandle h, int keyFrame) {
		return on(cam(h), c -> c.frame = Math.max(0, Math.min(keyFrame, c.frames - 1)));
	}

	@Implementation
	protected static int bglGetCameraKeyFrame(BglHandle h, BglInt out) {
		return out == null ? 1 : on(cam(h), c -> out.mValue = c.frame);
	}

	@Implementation
	protected static int bglNextCameraKeyFrame(BglHandle h) {
		return on(cam(h), c -> c.frame = step(c.frame, c.frames, 1));
	}

	@Implementation
	protected static int bglDeleteCamera(BglHandle h) {
		return on(get(h, Cam.class), c -> {
			items.remove(c.id);
			names.values().remove(c.id);
		});
	}

	/** The unit direction from the camera through pixel (sx, sy) of the current window. */
	@Implementation
	protected static int bglGetShootingVector(BglHandle h, int sx, int sy, BglVector out) {
		return out == null || winW <= 0 || winH <= 0 ? 1 : on(cam(h), c -> {
			double t = Math.tan(Math.toRadians(c.fov / 2));
			double x = (2.0 * sx / winW - 1) * t, y = (1 - 2.0 * sy / winH) * t * winH / winW;
			put(out, unit(add(add(c.center, c.right, x), c.up, y)));
		});
	}

	/** Declared (out, camera, in): the screen pixel x, y and the depth of a world point, fixed. */
	@Implementation
	protected static int bglTransformToScreenPosition(BglVector out, BglHandle h, BglVector in) {
		Cam c = cam(h);
		if (c == null || out == null || in == null || winW <= 0 || winH <= 0) {
			return 1;
		}
		double[] d = add(v(in), c.from, -1);
		double z = dot(d, c.center), t = Math.tan(Math.toRadians(c.fov / 2));
		if (z <= 0) {
			return 1;
		}
		double x = dot(d, c.right) / (z * t), y = dot(d, c.up) / (z * t * winH / winW);
		put(out, new double[] { (x + 1) * winW / 2, (1 - y) * winH / 2, z });
		return 0;
	}

	// ===========================================================
	// Natives: materials and textures
	// ===========================================================

	/** Exact name first, then ignoring case; children share the materials of their model. */
	@Implementation
	protected static int bglGetObjectMaterialByName(BglHandle h, String name, BglHandle out) {
		Obj o = get(h, Obj.class);
		Mat m = null;
		if (o != null) {
			m = o.mats.get(name);
			for (Mat x : o.mats.values()) {
				m = m == null && x.name.equalsIgnoreCase(name) ? x : m;
			}
		}
		set(out, m == null ? 0 : m.id);
		return m == null ? 1 : 0;
	}

	/** Texture handle 0 unbinds. */
	@Implementation
	protected static int bglBindMaterialTexture(BglHandle mat, BglHandle tex) {
		Tex t = get(tex, Tex.class);
		return t == null && tex != null && tex.getHandle() != 0 ? 1
				: on(get(mat, Mat.class), m -> m.tex = t == null ? 0 : t.id);
	}

	@Implementation
	protected static int bglGetMaterialTexture(BglHandle mat, BglHandle out) {
		Mat m = get(mat, Mat.class);
		set(out, m == null ? 0 : m.tex);
		return m == null ? 1 : 0;
	}

	@Implementation
	protected static int bglSetMaterialColor(BglHandle mat, BglColorRGBA color) {
		return color == null ? 1 : on(get(mat, Mat.class), m -> m.rgba = new byte[] { color.m_R, color.m_G, color.m_B, color.m_A });
	}

	@Implementation
	protected static int bglGetTextureByName(String name, BglHandle out) {
		return find("tex:" + name, out);
	}

	@Implementation
	protected static int bglLoadTexture(String name, BglHandle out) {
		int[] s = names.containsKey("tex:" + name) ? new int[2] : imageSize(name);
		if (s == null) {
			set(out, 0);
			return 1;
		}
		return newTexture(name, s[0], s[1], out);
	}

	/** The same Bitmap again gives the same texture. */
	@Implementation
	protected static int bglLoadTextureFromBitmap(Bitmap bitmap, BglHandle out) {
		return bitmap == null ? 1 : newTexture("bitmap@" + Integer.toHexString(System.identityHashCode(bitmap)),
				bitmap.getWidth(), bitmap.getHeight(), out);
	}

	/** Width, height and (fourth) the native reference count; null holders are skipped. */
	@Implementation
	protected static int bglGetTextureInfo(BglHandle h, BglInt width, BglInt height, BglInt refs) {
		return on(get(h, Tex.class), t -> {
			for (Object[] p : new Object[][] { { width, t.w }, { height, t.h }, { refs, t.refs } }) {
				if (p[0] != null) {
					((BglInt) p[0]).mValue = (Integer) p[1];
				}
			}
		});
	}

	/** Drops one reference; at none the texture goes and materials lose it. */
	@Implementation
	protected static int bglUnloadTexture(BglHandle h) {
		return on(get(h, Tex.class), t -> {
			if (--t.refs <= 0) {
				items.remove(t.id);
				names.values().remove(t.id);
				for (Item it : items.values()) {
					if (it instanceof Mat m && m.tex == t.id) {
						m.tex = 0;
					}
				}
			}
		});
	}

	// ===========================================================
	// Natives: images and lines
	// ===========================================================

	@Implementation
	protected static int bglNewImage(String name, BglHandle out) {
		int[] s = imageSize(name);
		if (s == null) {
			set(out, 0);
			return 1;
		}
		return newImage(name, s[0], s[1], s[2], out);
	}

	@Implementation
	protected static int bglNewImageFromBitmap(Bitmap bitmap, int flags, BglHandle out) {
		return bitmap == null ? 1 : newImage("bitmap", bitmap.getWidth(), bitmap.getHeight(), MiniBgl.BGL_COLORFMT_RGBA8888, out);
	}

	@Implementation
	protected static int bglGetImageInfo(BglHandle h, BglImageInfo out) {
		return out == null ? 1 : on(get(h, Img.class), i -> {
			out.m_width = i.w;
			out.m_height = i.h;
			out.m_format = i.fmt;
			out.m_data = 0;
		});
	}

	/** Called with (left, top, scaleX, scaleY, alpha), as BGLImage passes them. */
	@Implementation
	protected static int bglDrawImage(BglHandle h, int x, int y, int scaleX, int scaleY, int alpha) {
		return on(get(h, Img.class), i -> frame.images.add(new Draw(i.id, i.name, x, y, scaleX, scaleY, alpha)));
	}

	@Implementation
	protected static int bglDeleteImage(BglHandle h) {
		return on(get(h, Img.class), i -> items.remove(i.id));
	}

	@Implementation
	protected static int bglDrawLine(BglVector from, BglColorRGBAx c0, BglVector to, BglColorRGBAx c1) {
		fresh();
		return from == null || to == null ? 1 : on(frame, r -> r.lines.add(new Line(f(v(from)), f(v(to)))));
	}

	// ===========================================================
	// Natives: effects and uniforms
	// ===========================================================

	@Implementation
	protected static int bglGetEffectByName(String name, BglHandle out) {
		return find("effect:" + name, out);
	}

	@Implementation
	protected static int bglGetUniformByName(String name, BglHandle out) {
		return find("uniform:" + name, out);
	}

	private static final int[] UNIFORM_SIZE = { 0, 1, 2, 3, 4, 4, 9, 16, 0 };

	/** Keeps the values the uniform's type uses (the sampler for sampler2D) and records them. */
	@Implementation
	protected static int bglSetUniformData(BglHandle h, BglUniformBase data) {
		return data == null || data.m_type < 0 || data.m_type >= UNIFORM_SIZE.length ? 1 : on(get(h, Uni.class), u -> {
			u.data = Arrays.copyOf(data.m_fArray, UNIFORM_SIZE[data.m_type]);
			u.sampler = data.m_sampler2D;
			frame.uniforms.add(new Uniform(u.id, u.name, data.m_type, u.data.clone(), u.sampler));
		});
	}

	// ===========================================================
	// Natives: skeleton meshes
	// ===========================================================

	/** A mesh entry of the resource file (any content), with a material of its own. */
	@Implementation
	protected static int bglLoadSkeletonMesh(String name, BglHandle out) {
		if (entry(name) == null) {
			set(out, 0);
			return 1;
		}
		Mat m = new Mat();
		m.name = name;
		add(m, null);
		Mesh s = new Mesh();
		s.name = name;
		s.material = m.id;
		return add(s, out);
	}

	@Implementation
	protected static int bglUnLoadSkeletonMesh(BglHandle h) {
		return on(get(h, Mesh.class), s -> {
			items.remove(s.id);
			items.remove(s.material);
		});
	}

	@Implementation
	protected static int bglBindSkeletonMesh(BglHandle skeleton, BglHandle mesh) {
		Mesh s = get(mesh, Mesh.class);
		return s == null ? 1 : on(get(skeleton, Obj.class), o -> {
			if (!o.meshes.contains(s.id)) {
				o.meshes.add(s.id);
			}
		});
	}

	@Implementation
	protected static int bglUnBindSkeletonMesh(BglHandle skeleton, BglHandle mesh) {
		Obj o = get(skeleton, Obj.class);
		return o != null && mesh != null && o.meshes.remove((Integer) mesh.getHandle()) ? 0 : 1;
	}

	@Implementation
	protected static int bglGetMeshMaterial(BglHandle mesh, BglHandle out) {
		Mesh s = get(mesh, Mesh.class);
		set(out, s == null ? 0 : s.material);
		return s == null ? 1 : 0;
	}

	@Implementation
	protected static int bglGetMeshVisibility(BglHandle mesh, BglInt out) {
		return out == null ? 1 : on(get(mesh, Mesh.class), s -> out.mValue = s.vis);
	}

	@Implementation
	protected static int bglSetMeshVisibility(BglHandle mesh, int visible) {
		return on(get(mesh, Mesh.class), s -> s.vis = visible);
	}
}
