package com.sylerex.minibgl.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.InflateException;

import com.sylerex.development.tool.ResCombineManager;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a BGLObject tree from an XML resource: the root tag creates an object through reflection,
 * and nested object tags are looked up by name under their parent.
 */
public class BGLObjectInflater {
    private ResCombineManager mManager;

    private Resources mResource;

    public BGLObjectInflater(ResCombineManager manager, Resources resource) {
        mManager = manager;
        mResource = resource;
    }

    public BGLObjectInflater(BGLObjectInflater inflater) {
        mManager = inflater.mManager;
        mResource = inflater.mResource;
    }

    /**
     * Returns null when parsing fails with one of the caught exceptions; an InflateException from
     * object creation is not caught here and propagates.
     */
    public BGLObject inflate(int resource, BGLWorld root) {
        XmlResourceParser parser = mResource.getXml(resource);

        try {
            // Look for the root node.
            int type;

            // Skips the prolog and anything else before the first start tag, which becomes the
            // root.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }

            final String name = parser.getName();
            final BGLObject obj = createObjectFromTag(root, name, parser);
            processObjectAttributes(parser, obj);

            // Inflate all children under obj
            rInflate(parser, obj);
            return obj;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }

        return null;
    }

    private void rInflate(XmlResourceParser parser, BGLObject parent)
            throws XmlPullParserException, IOException {
        // Depth of the current tag; the loop stops at the matching end tag, so each recursion
        // consumes exactly one element's subtree.
        final int depth = parser.getDepth();

        for (;;) {
            final int type = parser.next();

            if (type == XmlPullParser.END_TAG
                    && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                // We are outside of the start tag or a match.
                break;
            }

            if (type != XmlPullParser.START_TAG || parent == null) {
                // Only start tags are relevant; under a child the parent did not find, none are.
                continue;
            }

            final String name = parser.getName();
            // Tags are resolved to classes; a tag naming a non-BGLObject class is skipped without
            // its own subtree being handled here, though nested start tags still get visited by
            // this loop.
            if (isObjectClassName(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends BGLObject> c = (Class<? extends BGLObject>) getClassFromTag(name);
                String childName = getAttributeString(parser, "name");
                // Child objects are fetched by name from the parent, not constructed; the result
                // may be null if the parent finds nothing, and then the tag and its subtree are
                // skipped.
                final BGLObject obj = parent.getObjectByName(childName, c);

                if (obj != null) {
                    processObjectAttributes(parser, obj);
                }
                rInflate(parser, obj);
            } else if ("BGLMaterial".equals(name)) {
                processMaterialTag(parser, parent);
            }
        }
    }

    /**
     * Defaults when absent: id 0, touchable true, clickable false.
     */
    protected void processObjectAttributes(XmlResourceParser parser, BGLObject obj) {
        final int id = parser.getAttributeResourceValue(null, "id", 0);
        obj.setId(id);

        boolean touchable = parser.getAttributeBooleanValue(null, "touchable", true);
        obj.setTouchable(touchable);

        final boolean clickable = parser.getAttributeBooleanValue(null, "clickable", false);
        obj.setClickable(clickable);
    }

    private void processMaterialTag(XmlResourceParser parser, BGLObject parent) {
        final String materialName = getAttributeString(parser, "name");
        final BGLMaterial m = parent.getMaterialByName(materialName);

        // A texture given as a resource reference is decoded from resources; otherwise the raw
        // attribute string is passed to loadTexture as a name.
        final int textureId = parser.getAttributeResourceValue(null, "texture", 0);
        if (textureId != 0) {
            // use resource
            final Bitmap bitmap = BitmapFactory.decodeResource(mResource, textureId);
            final BGLTexture t = BGLTexture.loadTexture(bitmap);

            m.bindTexture(t);

            // Recycled right after binding, so the texture must not depend on the bitmap
            // afterwards.
            bitmap.recycle();
        } else {
            final String textureName = parser.getAttributeValue(null, "texture");

            if (textureName != null) {
                final BGLTexture t = BGLTexture.loadTexture(textureName);

                m.bindTexture(t);
            }
        }

        final int id = parser.getAttributeResourceValue(null, "id", 0);
        m.setId(id);
    }

    /**
     * An attribute holding a string resource reference is resolved to that string; a plain literal
     * is returned as written, or null if absent.
     */
    private String getAttributeString(XmlResourceParser parser, String key) {
        final int id = parser.getAttributeResourceValue(null, key, 0);
        return id == 0 ? parser.getAttributeValue(null, key) : mResource.getString(id);
    }

    protected Class<?> getClass(String name, String prefix) {
        Class<?> clazz = null;
        ClassLoader loader = this.getClass().getClassLoader();
        try {
            // Returns null when the class cannot be loaded; isObjectClassName then skips the tag.
            clazz = loader.loadClass(prefix != null ? (prefix + name) : name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            clazz = null;
        }

        return clazz;
    }

    /**
     * Override onGetClass to allow a class name without a package to be resolved.
     * Classes from other packages are declared in the xml with their fully
     * qualified name.
     * 
     * @param name the class name without package.
     * @return the class reference, or null if it cannot be loaded.
     */
    protected Class<?> onGetClass(String name) {
        return getClass(name, "com.sylerex.minibgl.util.");
    }

    private Class<?> getClassFromTag(String name) {
        Class<?> clazz = null;
        // Names without a dot get the default package prefix; dotted names are treated as fully
        // qualified.
        if (-1 == name.indexOf('.')) {
            clazz = onGetClass(name);
        } else {
            clazz = getClass(name, null);
        }
        return clazz;
    }

    private boolean isObjectClassName(String name) {
        final Class<?> clazz = getClassFromTag(name);
        return clazz != null && BGLObject.class.isAssignableFrom(clazz);
    }

    /**
     * Override onCreateObject to allow the BGLObject instance to be create.
     * 
     * @param parent the world the object belongs to
     * @param name the class name without package
     * @param parser the parser positioned at the object's tag
     * @return the created object
     * @throws ClassNotFoundException
     */
    protected BGLObject onCreateObject(BGLWorld parent, String name, XmlResourceParser parser)
            throws ClassNotFoundException {
        return createObject(parent, name, "com.sylerex.minibgl.util.", parser);
    }

    public final BGLObject createObject(BGLWorld parent, String name, String prefix,
            XmlResourceParser parser)
            throws ClassNotFoundException, InflateException {

        // The cache is static and keyed by the tag name, not the full class name, so one name
        // always maps to the first constructor found for it.
        final HashMap<String, Constructor<? extends BGLObject>> constructorMap =
                BGLObjectInflater.sConstructorMap;

        Constructor<? extends BGLObject> constructor = constructorMap.get(name);

        try {
            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                ClassLoader classLoader = getClass().getClassLoader();
                String fullName = (prefix != null ? (prefix + name) : name);

                Class<?> clazz = classLoader.loadClass(fullName);

                if (!BGLObject.class.isAssignableFrom(clazz)) {
                    throw new IllegalArgumentException("class : " + name + " is not a BGLObject class");
                }

                // Subclasses must declare a public (BGLWorld, String, Boolean) constructor, or
                // NoSuchMethodException becomes an InflateException.
                constructor = clazz.asSubclass(BGLObject.class)
                        .getConstructor(BGLWorld.class, String.class, Boolean.class);
                // Class not found in the cache, add it
                constructorMap.put(name, constructor);
            }

            // b3z selects the resource file in the manager before construction, so the constructor
            // loads from that file; b3d becomes the object name.
            String b3z = getAttributeString(parser, "b3z");
            String b3d = getAttributeString(parser, "b3d");

            mManager.selectBglResourceFile(b3z);

            final Object[] args = { parent, b3d, Boolean.TRUE };
            return constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            InflateException ie = new InflateException(
                    parser.getPositionDescription() + ": Error inflating class "
                            + (prefix != null ? (prefix + name) : name));
            ie.initCause(e);
            throw ie;
        } catch (ClassNotFoundException e) {
            // If loadClass fails, we should propagate the exception.
            throw e;
        } catch (Exception e) {
            InflateException ie = new InflateException(
                    parser.getPositionDescription() + ": Error inflating class "
                            + (constructor == null ? "<unknown>" : constructor.getDeclaringClass().getName()));
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * This routine is responsible for creating the correct subclass of BGLObject
     * given the xml element name.
     * 
     * @param parent the world the object belongs to.
     * @param name The class name of the object to be create.
     * @param parser The parser positioned at the element, from which to pull
     *            the attributes.
     * @return The new object.
     */
    BGLObject createObjectFromTag(BGLWorld parent, String name, XmlResourceParser parser) {
        // A generic object tag takes its class name from the class attribute.
        if (name.equals("object")) {
            name = parser.getAttributeValue(null, "class");
        }

        BGLObject obj = null;

        try {
            if (obj == null) {
                if (-1 == name.indexOf('.')) {
                    obj = onCreateObject(parent, name, parser);
                } else {
                    obj = createObject(parent, name, null, parser);
                }
            }
        } catch (InflateException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            InflateException ie = new InflateException(parser.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;

        } catch (Exception e) {
            InflateException ie = new InflateException(parser.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        }

        return obj;
    }

    /**
     * Default constructors hash.
     */
    private static final HashMap<String, Constructor<? extends BGLObject>> sConstructorMap =
            new HashMap<String, Constructor<? extends BGLObject>>();
}
