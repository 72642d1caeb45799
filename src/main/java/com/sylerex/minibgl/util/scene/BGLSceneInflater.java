/*
 * Builds a tree of scene and layer controllers from compiled XML resources. inflateScene and
 * inflateLayer find the root tag and create its controller by reflection through
 * createControllerFromTag and createController. rInflate then walks the child tags depth-first:
 * Object tags become BGLObjects attached to the current layer, RenderPair tags create a world and
 * are queued, and any other tag becomes a child layer. Once the whole scene tree exists,
 * inflateScene sets up each queued camera and binds it to its world. Found constructors are cached
 * in a static map shared by all inflaters, and the shared argument array is guarded by
 * synchronizing on it.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * BGLSceneInflater class is to establish controller structure from resource xml files.
 * Please refer to BGLScene and BGLLayer.
 * 
 */
public class BGLSceneInflater {
	/**
	 * Tag names handled specially inside a document; any other tag name is treated as a controller
	 * class to instantiate.
	 */
	private static final String TAG_RENDERPAIR = "RenderPair";
	private static final String TAG_OBJECT = "Object";
	private static final String TAG_CAMERA = "Camera";
	private static final String TAG_WORLD = "World";

	/**
	 * include tags are skipped and merge is rejected below the root; a merge root makes both
	 * inflate methods build nothing.
	 */
	private static final String TAG_INCLUDE = "include";
	private static final String TAG_MERGE = "merge";

	/**
	 * Constructor signature looked up for BGLScene classes; other BGLLayer classes are looked up
	 * with (BGLLayer, AttributeSet) in createController.
	 */
	private static final Class[] mConstructorSignature = new Class[] { BGLScenesConductor.class, AttributeSet.class };

	/**
	 * Keyed by the name as passed to createController, so a short name and its fully qualified
	 * form are cached as separate entries.
	 */
	private static final HashMap<String, Constructor> sConstructorMap = new HashMap<String, Constructor>();

	/**
	 * Reused for every reflective constructor call: slot 0 is rewritten per controller with the
	 * conductor or the parent layer, and slot 1 with the current attributes.
	 */
	private final Object[] mConstructorArgs = new Object[2];

	/**
	 * Pairs collected during one inflateScene pass; the list is cleared before parsing so pairs
	 * left from an earlier call are not replayed.
	 */
	private ArrayList<RenderPair> mQueuedRenderPairs = new ArrayList<RenderPair>();

	private BGLScenesConductor mConductor;
	private Resources mResources;

	BGLSceneInflater(BGLScenesConductor conductor) {
		mConductor = conductor;
		mResources = conductor.getResources();
		mConstructorArgs[0] = mConductor;
	}

	/**
	 * Top level api to inflate scene.
	 * When inflating scene, renderPair data will be also retrieved and stored in this inflater.
	 * After inflating scene, the initCamera and setWorldCameraBinding calls written in scene xml,
	 * will be called as the order in xml file.
	 */
	BGLScene inflateScene(int sceneId) {
		BGLScene result = null;

		XmlResourceParser parser = mResources.getXml(sceneId);
		final Object[] args = mConstructorArgs;
		// Locks the shared argument array for the whole parse, since nested createController calls
		// overwrite it.
		synchronized (args) {
			final AttributeSet attrs = Xml.asAttributeSet(parser);

			try {
				int type;
				// Skips the prolog, comments and whitespace up to the first start tag; reaching
				// END_DOCUMENT first means the document has no elements.
				while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
					// Empty loop
				}
				if (type != XmlPullParser.START_TAG) {
					throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
				}

				final String name = parser.getName();
				// A merge root builds no scene, so result stays null.
				if (!TAG_MERGE.equals(name)) {
					mQueuedRenderPairs.clear();
					// A null parent is passed because a scene is constructed with the conductor
					// rather than a parent layer.
					BGLScene scene = (BGLScene) createControllerFromTag(name, attrs, null);
					rInflate(parser, scene, attrs);
					result = scene;

					// Cameras are set up only after the whole tree is built, in the order the
					// RenderPair tags appeared, each sized to the current window and bound to the
					// world created during parsing.
					for (RenderPair pair : mQueuedRenderPairs) {
						mConductor.initCamera(pair.cameraB3Z, pair.cameraB3D, pair.cameraName, mConductor.getWindowWidth(),
								mConductor.getWindowHeight());
						mConductor.setWorldCameraBinding(pair.worldName, pair.cameraName);
					}
					mQueuedRenderPairs.clear();
				}
			} catch (XmlPullParserException e) {
				// Parser and I/O errors are rethrown as unchecked InflateException; the finally
				// block closes the parser on every path.
				throw new InflateException(e.getMessage(), e);
			} catch (IOException e) {
				throw new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
			} finally {
				parser.close();
			}

		}
		return result;
	}

	/**
	 * Attaches the inflated layer to root.
	 */
	public BGLLayer inflateLayer(int layerId, BGLLayer root) {
		return inflateLayer(layerId, root, true);
	}

	/**
	 * With attachToRoot, the new layer is added to root at its zDepth attribute, defaulting to
	 * root's current child count (three existing children give zDepth 3), and root is returned.
	 * Otherwise the new layer itself is returned. In both cases root is passed as the
	 * constructor's parent.
	 */
	public BGLLayer inflateLayer(int layerId, BGLLayer root, boolean attachToRoot) {
		BGLLayer result = root;

		XmlResourceParser parser = mResources.getXml(layerId);

		final Object[] args = mConstructorArgs;
		synchronized (args) {
			final AttributeSet attrs = Xml.asAttributeSet(parser);

			try {
				int type;
				while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
					// Empty loop
				}
				if (type != XmlPullParser.START_TAG) {
					throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
				}

				final String name = parser.getName();
				if (!TAG_MERGE.equals(name)) {
					final BGLLayer controller = createControllerFromTag(name, attrs, result);
					// attrs reads from the parser's current tag, so zDepth must be read before
					// rInflate moves the parser past this element.
					final int zDepth = attrs.getAttributeIntValue(null, "zDepth", result.mLayerControllers.size());
					rInflate(parser, controller, attrs);
					if (attachToRoot) {
						result.addLayerController(controller, zDepth);
					} else {
						result = controller;
					}
					return result;
				}
			} catch (XmlPullParserException e) {
				throw new InflateException(e.getMessage(), e);
			} catch (IOException e) {
				throw new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
			} finally {
				parser.close();
			}

			// Reached for a <merge> root, so callers must handle null.
			return null;
		}
	}

	/**
	 * Consumes everything inside one RenderPair element. World tags are read until one yields a
	 * name, and Camera tags until one yields a b3d value. If all four strings are present, the
	 * world is created visible at once, while camera setup waits until inflateScene finishes the
	 * tree. An incomplete pair is dropped without error.
	 */
	private void renderPairInflate(XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException,
			IOException {
		final int depth = parser.getDepth();
		RenderPair pair = new RenderPair();
		int type;
		// Ends at the END_TAG at this element's own depth; end tags at greater depth belong to its
		// children.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();
			if (pair.worldName == null && TAG_WORLD.equals(name)) {
				pair.worldName = getAttributeString(attrs, "name");
			} else if (pair.cameraB3D == null && TAG_CAMERA.equals(name)) {
				pair.cameraB3Z = getAttributeString(attrs, "b3z");
				pair.cameraB3D = getAttributeString(attrs, "b3d");
				pair.cameraName = getAttributeString(attrs, "name");
			}
		}
		if (pair.isDataValid()) {
			mConductor.initWorld(pair.worldName, true);
			mQueuedRenderPairs.add(pair);
		}
	}

	/**
	 * Walks the children of the current element until its matching end tag. An Object tag inflates
	 * a BGLObject from its src resource into the named world, sets its id, and registers it with
	 * the parent, also as touchable when asked. Any unrecognized tag is created as a controller,
	 * added to the parent at its zDepth, and then recursed into.
	 */
	private void rInflate(XmlPullParser parser, BGLLayer parent, AttributeSet attrs) throws XmlPullParserException,
			IOException {

		final int depth = parser.getDepth();

		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();
			if (TAG_INCLUDE.equals(name)) {
				if (parser.getDepth() == 0) {
					throw new InflateException("<include /> cannot be the root element");
				}
				continue;
			} else if (TAG_MERGE.equals(name)) {
				throw new InflateException("<merge /> must be the root element");
			} else if (TAG_RENDERPAIR.equals(name)) {
				renderPairInflate(parser, attrs);
				continue;
			} else if (TAG_OBJECT.equals(name)) {
				int src = attrs.getAttributeResourceValue(null, "src", 0);
				String worldName = getAttributeString(attrs, "world");
				BGLWorld world = mConductor.getWorld(worldName);
				boolean touchable = attrs.getAttributeBooleanValue(null, "touchable", false);
				int id = attrs.getAttributeResourceValue(null, "id", 0);
				BGLObject object = mConductor.getObjectInflater().inflate(src, world);
				// An id of 0 means no id attribute was given, so setId is not called.
				if (id != 0) {
					object.setId(id);
				}
				parent.addControlObject(object);
				if (touchable) {
					parent.addTouchableObject(object);
				}
				continue;
			}

			final BGLLayer controller = createControllerFromTag(name, attrs, parent);
			// Read before the recursive call, because attrs follows the parser and would describe
			// a later tag afterwards; the default appends after the existing children.
			int zDepth = attrs.getAttributeIntValue(null, "zDepth", parent.mLayerControllers.size());
			parent.addLayerController(controller, zDepth);
			rInflate(parser, controller, attrs);
		}
	}

	/**
	 * Accepts either a string resource reference or a literal. A nonzero resource id is resolved
	 * through the resources; otherwise the raw attribute value is returned, or null when the
	 * attribute is absent.
	 */
	private String getAttributeString(AttributeSet attrs, String name) {
		String result = null;
		int resId = attrs.getAttributeResourceValue(null, name, 0);
		if (resId == 0) {
			result = attrs.getAttributeValue(null, name);
		} else {
			result = mResources.getString(resId);
		}
		return result;
	}

	/**
	 * Create a controller from a tag name.
	 * 
	 * @param name
	 *            The full name of the class to be instantiated.
	 * @param attrs
	 *            The XML attributes supplied for this instance.
	 * 
	 * @return The newly instantiated controller.
	 */
	BGLLayer createControllerFromTag(String name, AttributeSet attrs, BGLLayer parent) {
		// Generic layer and scene tags name their class in the class attribute; for example, a
		// layer tag with class my.pkg.Menu resolves to my.pkg.Menu.
		if (name.equals("layer") || name.equals("scene")) {
			name = attrs.getAttributeValue(null, "class");
		}

		try {
			BGLLayer controller;

			// Names without a dot are resolved in this package. For example, "BGLLayer" becomes
			// com.sylerex.minibgl.util.scene.BGLLayer.
			if (-1 == name.indexOf('.')) {
				controller = onCreateController(name, attrs, parent);
			} else {
				controller = createController(name, null, attrs, parent);
			}

			return controller;

		} catch (InflateException e) {
			// InflateException passes through unchanged; every other failure is wrapped with the
			// XML position and the class name.
			throw e;

		} catch (ClassNotFoundException e) {
			InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class "
					+ name);
			ie.initCause(e);
			throw ie;

		} catch (Exception e) {
			InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class "
					+ name);
			ie.initCause(e);
			throw ie;
		}
	}

	/**
	 * Resolves short names by prefixing this package; because the method is protected, a subclass
	 * can override it to resolve them elsewhere.
	 */
	protected BGLLayer onCreateController(String name, AttributeSet attrs, BGLLayer parent)
			throws ClassNotFoundException {
		return createController(name, "com.sylerex.minibgl.util.scene.", attrs, parent);
	}

	/**
	 * On a cache miss, loads prefix+name through the context class loader and picks the
	 * constructor from its kind. BGLScene subclasses take (BGLScenesConductor, AttributeSet) and
	 * other BGLLayer subclasses take (BGLLayer, AttributeSet). The scene check runs first, in both
	 * places, so it decides whenever it matches.
	 */
	public final BGLLayer createController(String name, String prefix, AttributeSet attrs, BGLLayer parent)
			throws ClassNotFoundException, InflateException {

		Constructor constructor = sConstructorMap.get(name);

		try {
			if (constructor == null) {
				// Class not found in the cache, see if it's real, and try to add it
				Context context = mConductor.getContext();
				Class clazz = context.getClassLoader().loadClass(prefix != null ? (prefix + name) : name);

				if (isSceneClass(clazz))
					constructor = clazz.getConstructor(mConstructorSignature);
				else if (isLayerClass(clazz))
					constructor = clazz.getConstructor(new Class[] { BGLLayer.class, AttributeSet.class });

				if (constructor != null) {
					// Only a resolved constructor is cached, under the unprefixed name.
					sConstructorMap.put(name, constructor);
				}
			}

			// Slot 0 depends on the class kind, so the shared array is rewritten on each call: the
			// conductor for a scene, the parent layer for a layer.
			Object[] args = mConstructorArgs;
			// Scenes are built with the conductor, layers with their parent layer
			if (isSceneClass(constructor.getDeclaringClass())) {
				args[0] = mConductor;
			} else if (isLayerClass(constructor.getDeclaringClass())) {
				args[0] = parent;
			}
			args[1] = attrs;
			return (BGLLayer) constructor.newInstance(args);

		} catch (NoSuchMethodException e) {
			// Reached when the class exists but lacks the constructor signature its kind requires.
			InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class "
					+ (prefix != null ? (prefix + name) : name));
			ie.initCause(e);
			throw ie;

		} catch (ClassNotFoundException e) {
			// If loadClass fails, we should propagate the exception.
			throw e;

		} catch (Exception e) {
			InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class "
					+ (constructor == null ? "<unknown>" : constructor.getDeclaringClass().getName()));
			ie.initCause(e);
			throw ie;
		}
	}

	/**
	 * These two subtype checks select both the constructor signature and the first constructor
	 * argument.
	 */
	private boolean isSceneClass(final Class<?> klass) {
		return BGLScene.class.isAssignableFrom(klass);
	}

	private boolean isLayerClass(final Class<?> klass) {
		return BGLLayer.class.isAssignableFrom(klass);

	}

	/**
	 * Strings gathered from one RenderPair tag: the world to create, plus the b3z name, b3d name
	 * and camera name passed to initCamera.
	 */
	class RenderPair {
		String worldName;
		String cameraB3Z;
		String cameraB3D;
		String cameraName;

		/**
		 * Checks that all four strings are set; renderPairInflate drops any pair that fails this
		 * test.
		 */
		public boolean isDataValid() {
			return (worldName != null && cameraB3Z != null && cameraB3D != null && cameraName != null);
		}
	}
}
