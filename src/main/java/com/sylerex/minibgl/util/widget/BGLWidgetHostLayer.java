/*
 * Renders one widget as a scene layer by turning each incoming remote object into a single child
 * object. updateBGLWidget picks among three sources: the provider's default object when the update
 * is null, the remote object applied to the current child or freshly inflated, and a placeholder
 * group when those produce nothing. mViewMode and mObjectId remember what is shown, so a repeated
 * default or error update is skipped and an update with the same layout id tries to reuse the
 * child. A new child is registered for control and touch before the old one is unregistered,
 * released and deleted. The host creates the layer, calls setBGLWidget and then feeds it updates.
 */
package com.sylerex.minibgl.util.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLObjectGroup;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLLayer;

public class BGLWidgetHostLayer extends BGLLayer {
    static final String TAG = "BGLWidgetHostView";
    static final boolean LOGD = true;

    static final int FADE_DURATION = 1000;

    static final int VIEW_MODE_NOINIT = 0;
    static final int VIEW_MODE_CONTENT = 1;
    static final int VIEW_MODE_ERROR = 2;
    static final int VIEW_MODE_DEFAULT = 3;

    Context mContext;
    Context mRemoteContext;
    int mBGLWidgetId;
    BGLWidgetProviderInfo mInfo;
    
    BGLObject mObject;
    /**
     * One of the VIEW_MODE values; only DEFAULT and ERROR are checked, to skip rebuilding the same
     * fallback twice in a row.
     */
    int mViewMode = VIEW_MODE_NOINIT;
    /**
     * Layout id of the last remote object, or -1 after a null update; at -1 the first non-null
     * update always inflates rather than reapplies.
     */
    int mObjectId = -1;
    Paint mOldPaint = new Paint();
    private ResCombineManager mCombineManager;
    
    public BGLWidgetHostLayer(BGLLayer parent) {
        super(parent);
        mContext = getConductor().getContext();
    }
    
    public void setBGLWidget(int bglwidgetId, BGLWidgetProviderInfo info) {
        mBGLWidgetId = bglwidgetId;
        mInfo = info;
    }
    
    public int getBGLWidgetId() {
        return mBGLWidgetId;
    }
    
    public BGLWidgetProviderInfo getBGLWidgetInfo() {
        return mInfo;
    }
    
    public BGLObject getObject() {
        return mObject;
    }
    
    /**
     * Example: the first update with layout id 5 inflates a new child, and a second with id 5
     * reapplies onto it and skips re-registration; if inflation throws and the mode is not ERROR,
     * an error group replaces the child.
     */
    public void updateBGLWidget(BGLRemoteObject views) {
        boolean recycled = false;
        BGLObject content = null;
        Exception exception = null;

        if (views == null) {
            if (mViewMode == VIEW_MODE_DEFAULT) {
                // We've already done this -- nothing to do.
                return;
            }
            // getDefaultObject never returns null, since it falls back to the error group, so the
            // mode becomes DEFAULT even when that fallback was used.
            content = getDefaultObject();
            mObjectId = -1;
            mViewMode = VIEW_MODE_DEFAULT;
        } else {
            // The package context is stored for this update; an unknown package falls back to the
            // host's own context.
            mRemoteContext = getRemoteContext(views);
            int layoutId = views.getObjectXmlId();

            // If the layout matches the current one, try recycling the existing object
            if (content == null && layoutId == mObjectId) {
            try {
                // Reapplying onto the current child keeps it in place; if it throws, content stays
                // null and a fresh inflation is tried.
                views.reapply(getConductor(), mObject);
                content = mObject;
                recycled = true;
                if (LOGD) Log.d(TAG, "was able to recycled existing layout");
                } catch (RuntimeException e) {
                    exception = e;
                }
            }


            // Try normal remote object inflation
            if (content == null) {
            try {
                // Needs mInfo set through setBGLWidget beforehand, since its resourceXmlId is
                // passed to the inflation.
                content = views.apply(getConductor(), mInfo.resourceXmlId);
                if (LOGD) Log.d(TAG, "had to inflate new layout");
                } catch (RuntimeException e) {
                    exception = e;
                }
            }

            // The layout id is recorded even when both attempts failed, so the next update with the
            // same layout tries reapply first; the mode stays for the error check below.
            mObjectId = layoutId;
            if (content != null) {
                mViewMode = VIEW_MODE_CONTENT;
            }
        }

        if (content == null) {
            if (mViewMode == VIEW_MODE_ERROR) {
                // We've already done this -- nothing to do.
                return;
            }
            Log.w(TAG, "updateBGLWidget couldn't find any view, using error view", exception);
            // Reached only when neither reapply nor apply produced an object and the layer is not
            // already in error mode.
            content = getErrorObject();
            mViewMode = VIEW_MODE_ERROR;
        }

        // A recycled object is already registered, so only newly built content is added for
        // control and touch.
        if (!recycled) {
            addControlObject(content);
            addTouchableObject(content);
        }

        // The new content is attached before the old child is detached; the old one is then
        // released and deleted and must not be used afterwards.
        if (mObject != content) {
            // Remove old child
            if (mObject != null) {
                removeTouchableObject(mObject);
                removeControlObject(mObject);
                mObject.release();
                mObject.delete();
            }

            mObject = content;
        }
    }

    private Context getRemoteContext(BGLRemoteObject views) {
        // Retrieve the package context that defines this remote object.
        String packageName = views.getPackage();
        Context packageContext = null;

        if (packageName == null) {
            // If the remote object has no package, assume it's in the local package.
            packageContext = mContext;
        } else {
            try {
                // Attempt to retrieve a package context for this remote object.
                packageContext = mContext.createPackageContext(packageName,
                            Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is logged and the host's own context is used instead, so the
                // update still goes ahead.
                Log.e(TAG, "Package name " + packageName + " not found");
                packageContext = mContext;
            }
        }

        return packageContext;
    }
    
    /**
     * Inflates the provider's initialObject from the provider package's resources, logs any lookup
     * or inflation failure, and returns the error group when nothing was built, so the result is
     * never null.
     */
    protected BGLObject getDefaultObject() {
        Exception exception = null;
        BGLObject defaultObj = null;
        try {
            if (mInfo != null) {
                Context theirContext = mContext.createPackageContext(
                        mInfo.provider.getPackageName(), Context.CONTEXT_RESTRICTED);
                // init combine instance.
                final Resources manualResources = theirContext.getResources();
                // The combine manager built from the provider's resources and resourceXmlId is
                // kept in a field and passed to the inflater.
                mCombineManager = ResCombineManager.initCombineInstantce(mContext, manualResources, mInfo.resourceXmlId);
                
                BGLObjectInflater inflater = new BGLObjectInflater(mCombineManager, manualResources);
                // Default and error objects are both built in the world named "_WidgetWorld".
                BGLWorld world = getConductor().initWorld("_WidgetWorld", true);
                defaultObj = inflater.inflate(mInfo.initialObject, world);
            } else {
                Log.w(TAG, "can't inflate defaultView because mInfo is missing");
            }
        } catch (PackageManager.NameNotFoundException e) {
            exception = e;
        } catch (RuntimeException e) {
            exception = e;
        }
        if (exception != null) {
            Log.w(TAG, "Error inflating BGLWidget " + mInfo, exception);
        }
        if (defaultObj == null) {
            Log.d(TAG, "getDefaultView couldn't find any view, so inflating error");
            defaultObj = getErrorObject();
        }
        return defaultObj;
    }
    
    protected BGLObject getErrorObject() {
        // Builds a new group each time it is called, named with this class's log tag.
        return new BGLObjectGroup(getConductor().initWorld("_WidgetWorld", true), TAG, false);
    }

    @Override
    public void onReleaseResources() {
        
    }

    @Override
    public void onRestoreResources() {
        
    }
}
