/*
 * Routes touch input for one scene and ties the scene's lifecycle and navigation to its conductor.
 * Each gesture's ACTION_DOWN is offered first to visible touchable 2D images, then to touchable 3D
 * objects picked by camera rays, and finally to the layer tree through the inherited dispatch.
 * Whichever target accepts the DOWN is remembered with its layer path, so later events of that
 * gesture go back to it, and any layer on that path may still intercept them. Configuration
 * changes, rendering and navigation requests only act while the scene has focus; destruction goes
 * through performDestroy and prepareDestroy because destroy() is refused.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLBackgroundImage;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class BGLScene extends BGLLayer {

    private static final String TAG = "BGLScene";

    /**
     * Set by prepareInitialization before onInitialization runs.
     */
    private boolean isInitialized = false;
    private boolean isSceneCreated = false;

    /**
     * True between performResume and performPause; it gates rendering, configuration dispatch and
     * navigation.
     */
    private boolean hasFocus = false;
    private BGLScenesConductor mConductor = null;
    private int mRequestCode = 0; // request code
    private Bundle mResultData = null; // return value
    /**
     * Records a configuration change that arrived while unfocused, so performResume can replay it.
     */
    private boolean isConfigChanged = false;
    /**
     * Whether the current gesture's ACTION_DOWN was accepted; once false, the rest of that gesture
     * is dropped until the next DOWN.
     */
    private boolean wasTouchHandled = true;

    /**
     * Layers from the scene down to the image or object that took the DOWN, rechecked for
     * interception on every later event of the gesture.
     */
    private BGLLayer[] mInterceptPath = null;
    /**
     * Last layer that intercepted; when no hit image or object is held, later events go to it
     * instead.
     */
    private BGLLayer mIntercepter = null;

    /**
     * True while an image owns the gesture; dispatchTouchEvent checks it before isTouchingObject.
     */
    private boolean isTouchingImage = false;
    protected BGLImage mHitImage = null;
    private BglVector mHitVector = new BglVector();

    /**
     * Camera of the hit object's world, kept so later events reach the object through the same
     * camera.
     */
    private boolean isTouchingObject = false;
    private BGLCamera mHitCamera = null;
    protected BGLObject mHitObject = null;

    /**
     * Owned by the scene: replacing it deletes the previous one.
     */
    private BGLBackgroundImage mBackgroundImage = null;
    
    /** extra passing when starting scene controller */
    private Bundle mExtra;
    
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 0;

    /**
     * The attribute set is not used; the handler is bound to the GL looper, so messages posted to
     * it run on the rendering thread.
     */
    public BGLScene(BGLScenesConductor conductor, AttributeSet attr) {
        super(null);
        mConductor = conductor;
        mH = new H(GLLooper.getLooper());
    }

    public BGLScene(BGLScenesConductor conductor) {
        this(conductor, null);
    }

    public BGLWindow getWindow() { return mConductor.getWindow(); }
    @Override
    public BGLScenesConductor getConductor() { return mConductor; }
    @Override
    public Context getContext() { return mConductor.getContext(); }
    /**
     * Delivers the change only while focused; otherwise it sets isConfigChanged, and performResume
     * later dispatches the conductor's current configuration.
     */
    @Override
    protected void dispatchConfigurationChanged(Configuration newConfigs) {
        isConfigChanged = false;
        if (hasFocus) {
            super.dispatchConfigurationChanged(newConfigs);
        } else {
            isConfigChanged = true;
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Returns false for every event of a gesture whose DOWN nobody accepted, because
     * wasTouchHandled stays false until the next DOWN resets it.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        wasTouchHandled = (event.getAction() == MotionEvent.ACTION_DOWN) ? true : wasTouchHandled;

        // On DOWN the priority is images, then 3D objects, then the layer tree; the first acceptor
        // wins and its flag decides where MOVE and UP events go.
        if (wasTouchHandled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                checkLayers();
                wasTouchHandled = dispatchToVisibleImages(event);
                if (!wasTouchHandled) {
                    wasTouchHandled = dispatchToTouchableObjects(event);
                    if (!wasTouchHandled) {
                        wasTouchHandled = super.dispatchTouchEvent(null, event);
                    }
                }
            } else {
                // After the DOWN, events follow the owner chosen at DOWN rather than being
                // hit-tested again.
                if (isTouchingImage) {
                    wasTouchHandled = dispatchToVisibleImages(event);
                } else if (isTouchingObject) {
                    wasTouchHandled = dispatchToTouchableObjects(event);
                } else {
                    wasTouchHandled = super.dispatchTouchEvent(null, event);
                }
            }
        }

        return wasTouchHandled;
    }

    /**
     * Check in order if any hit image could "dispatchTouchEvent".
     * If yes, use one that lies closest to us, then scan the layers on
     * its dispatch path from the scene downwards to see if any of them
     * intercepts the event by onInterceptTouchEvent(...). If none of
     * them intercepts, we use the image that lies closest to us to
     * handle the event.
     * @param event the motion event to dispatch
     * @return flag indicating if we should consume the next motion event
     */
    protected boolean dispatchToVisibleImages(MotionEvent event) {
        // Screen coordinates are truncated to int pixels before the image ray test.
        boolean ret; int i;
        int x = (int) event.getX(); int y = (int) event.getY();
        
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mHitImage = null;
            isTouchingImage = false;
            
            checkTouchableImages();
            BGLImage[] images = getLockedTouchableImages();

            if (images != null) {
                final int N = images.length;

                ArrayList<BGLImage> hitImages = new ArrayList<>();

                // Scans from the highest index down, so hitImages.get(0) is the hit image with the
                // largest index, which is treated as the closest one.
                for (i = N - 1; i >= 0; i--) {
                    BGLImage image = images[i];
                    if (image.isVisible() && image.rayHitImage(x, y)) {
                        hitImages.add(image);
                    }
                }
                if (!hitImages.isEmpty()) {
                    BGLImage image = hitImages.get(0); // closest image
                    ArrayList<BGLLayer> dispatchPath = getImageDispatchPath(image);

                    // Interception is asked from the scene downward, so an outer layer that
                    // returns true stops the search before inner layers see the event.
                    final int M = dispatchPath.size();
                    ret = false;
                    for (i = 0; i < M; i++) {
                        ret = dispatchPath.get(i).onInterceptTouchEvent(null, event);
                        if (ret) {
                            mIntercepter = dispatchPath.get(i);
                            break;
                        }
                    }

                    // An intercepting layer takes the DOWN instead of the image, and no path or
                    // hit image is stored, so later events reach the intercepter through the
                    // mIntercepter branch.
                    if (ret) {
                        isTouchingImage = mIntercepter.onTouchEvent(null, event);
                    } else {
                        isTouchingImage = image.onTouchEvent(null, event);
                        if (isTouchingImage) {
                            // The path is saved only when the image accepts the DOWN, so an image
                            // that declines leaves mHitImage null and the gesture can fall through
                            // to objects.
                            mInterceptPath = new BGLLayer[M];
                            dispatchPath.toArray(mInterceptPath);
                            mHitImage = image;
                        }
                    }
                }
            }

            ret = isTouchingImage;
        } else {
            // Kept in a local because mHitImage may be cleared below, and the image must still
            // receive the final UP or CANCEL.
            BGLImage touchingImage = mHitImage;
            boolean shouldBreakIt = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL);

            // Each later event is offered again to every layer on the saved path, so a layer can
            // take over partway through a gesture, for example after a drag starts.
            if (touchingImage != null) {
                final int M = mInterceptPath.length;

                ret = false;
                for (i = 0; i < M; i++) {
                    ret = mInterceptPath[i].onInterceptTouchEvent(null, event);
                    if (ret) {
                        mIntercepter = mInterceptPath[i];
                        break;
                    }
                }

                if (ret) {
                    // The event is rewritten to CANCEL for the image and returned as handled, so
                    // the intercepting layer takes over and the image's hit state is dropped for
                    // the rest of the gesture.
                    event.setAction(MotionEvent.ACTION_CANCEL); // intercept ACTION_MOVE event
                    touchingImage.onTouchEvent(null, event);
                    mHitImage = null;
                    return true;
                }
            } else if (mIntercepter != null) {
                isTouchingImage = mIntercepter.onTouchEvent(null, event);
            }

            // Clearing on UP or CANCEL ends image ownership; the local reference still lets the
            // image see this last event just below.
            if (shouldBreakIt)
                mHitImage = null;

            if (touchingImage != null)
                isTouchingImage = touchingImage.onTouchEvent(null, event);
            ret = isTouchingImage;
        }
        return ret;
    }

    /**
     * Returns null when there are no touchable objects; otherwise it returns the objects hit by
     * the ray through (x, y), nearest first.
     */
    private ArrayList<BGLObject> rayHitObjectsInLayers(int x, int y, Map<BGLWorld, BGLCamera> dispatchMap) {
        ArrayList<BGLObject> hitObjects = null;

        BGLObject[] objects = getLockedTouchableObjects();

        if (objects != null) {

            // This first list only checks for emptiness; it is replaced by the list of actual hits
            // before the loop.
            hitObjects = new ArrayList<>(Arrays.asList(objects));

            if (!hitObjects.isEmpty()) {
                BGLCamera camera;
                BglVector shootVec;
                BglVector cameraPos;
                double distance;

                // Shooting vectors and camera positions are cached per camera, so several objects
                // in one world share a single computation for this touch.
                HashMap<BGLCamera, BglVector> shootVectorsMap = new HashMap<>();
                HashMap<BGLCamera, BglVector> camerasPositionMap = new HashMap<>();
                HashMap<BGLObject, Double> distancesMap = new HashMap<>();
                BGLFloatVector fV = mTempVector;
                BglVector hitPoint = mHitVector;

                hitObjects = new ArrayList<>();

                for (BGLObject o : objects) {
                    if (o.isTouchable()) {
                        // Objects whose world has no camera in the dispatch map, or whose camera
                        // has no name, are skipped.
                        camera = dispatchMap.get(o.getWorld());
                        if (camera != null && camera.getName() != null) {
                            shootVec = shootVectorsMap.get(camera);
                            if (shootVec == null) {
                                shootVec = camera.getShootingVector(x, y);
                                shootVectorsMap.put(camera, shootVec);
                            }
                            cameraPos = camerasPositionMap.get(camera);
                            if (cameraPos == null) {
                                cameraPos = camera.getFixedPosition();
                                camerasPositionMap.put(camera, cameraPos);
                            }

                            // rayHitObject writes the hit point into the shared mHitVector, which
                            // is read right after and overwritten by the next hit.
                            if (o.rayHitObject(cameraPos, shootVec, hitPoint, 1)) {
                                hitObjects.add(o);
                                // Distance is the norm of hitPoint minus cameraPos; for example, a
                                // hit at (0, 0, -5) seen from the origin gives 5.
                                fV.setAs(hitPoint);
                                fV.substract(cameraPos);
                                distance = fV.getNorm();
                                distancesMap.put(o, distance);
                            }
                        }
                    }
                }

                // Sorting by ascending distance puts the nearest hit object at index 0, which
                // dispatchToTouchableObjects picks.
                Collections.sort(hitObjects, new HitObjectsDistanceComparator(distancesMap));
            }

        }

        return hitObjects;
    }

    /**
     * Finds the chain of layers from the scene down to the layer that holds object o, by locating
     * o's index q in the scene's flattened touchable array and narrowing the index range layer by
     * layer.
     */
    ArrayList<BGLLayer> getObjectDispatchPath(BGLObject o) {
        ArrayList<BGLLayer> path = null;
        BGLObject[] arr = getLockedTouchableObjects();
        int q;

        if (arr != null) {
            q = -1;
            final int N = arr.length;
            for (int i = 0; i < N; i++)
                if (arr[i].equals(o)) {
                    q = i;
                    break;
                }

            if (q != -1) {
                path = new ArrayList<>();

                int s = 0;
                BGLLayer panel = BGLScene.this;
                int m, l;
                boolean found;

                // n is the top index of the current panel's range; each sublayer, from last to
                // first, claims the l indices just below n.
                int n = N - 1;

                while (panel != null) {
                    path.add(panel);
                    BGLLayer[] subLayers = panel.getLockedLayers();
                    BGLObject[] panelObjects = panel.getLockedTouchableObjects();

                    panel = null;
                    found = false;

                    if (subLayers != null) {
                        m = subLayers.length;
                        for (int i = m - 1; i >= 0; i--) {
                            BGLObject[] subObjects = subLayers[i].getLockedTouchableObjects();
                            if (subObjects != null) {
                                l = subObjects.length;
                                // If q falls inside this sublayer's range, the walk moves into it.
                                // Example: five objects, one own object at index 0, then A with 2
                                // and B with 2; for q = 1, B gives 4 - 2 = 2, not below 1, so n
                                // becomes 2; A gives 2 - 2 = 0, below 1, so A is chosen.
                                if ((n - l) < q) {
                                    s = i;
                                    found = true;
                                    break;
                                }
                                n -= l;
                            }
                        }
                    }

                    // When no sublayer claims q, the walk stops at this panel, but it throws if
                    // the panel reports no touchable objects or if n minus their count is still at
                    // or above q.
                    if (found) {
                        panel = subLayers[s];
                    } else {
                        if (panelObjects == null || (n - panelObjects.length) >= q) {
                            throw new RuntimeException("failed to get dispatch path");
                        }
                    }
                }
            }
        }

        return path;
    }

    /**
     * Mirrors getObjectDispatchPath for 2D images, using the same descending range arithmetic over
     * getLockedTouchableImages.
     */
    ArrayList<BGLLayer> getImageDispatchPath(BGLImage target) {
        ArrayList<BGLLayer> path = null;
        BGLImage arr[] = getLockedTouchableImages();
        int q;

        if (arr != null) {
            final int N = arr.length;
            for (q = 0; q < N; q++)
                if (arr[q].equals(target))
                    break;

            if (q != -1) {
                path = new ArrayList<>();

                int s = 0;
                BGLLayer panel = BGLScene.this;
                int m, l;
                boolean found;

                int n = N - 1;

                while (panel != null) {
                    path.add(panel);
                    BGLLayer[] subLayers = panel.getLockedLayers();
                    BGLImage[] panelImages = panel.getLockedTouchableImages();

                    panel = null;
                    found = false;

                    if (subLayers != null) {
                        m = subLayers.length;
                        for (int i = m - 1; i >= 0; i--) {
                            BGLImage[] subImages = subLayers[i].getLockedTouchableImages();
                            if (subImages != null) {
                                l = subImages.length;
                                if ((n - l) < q) {
                                    s = i;
                                    found = true;
                                    break;
                                } else {
                                    n -= l;
                                }
                            }
                        }
                    }

                    if (found) {
                        panel = subLayers[s];
                    } else {
                        if (panelImages == null || (n - panelImages.length) >= q) {
                            throw new RuntimeException("failed to get dispatch path");
                        }
                    }
                }
            }
        }

        return path;
    }

    /**
     * Same ownership scheme as dispatchToVisibleImages, but each hit is a 3D object reached
     * through the camera of its world, and that camera is passed to every interception and touch
     * call.
     */
    protected boolean dispatchToTouchableObjects(MotionEvent event) {
        boolean ret; int i;

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mHitObject = null;
            mHitCamera = null;
            isTouchingObject = false;

            // With no world-to-camera mapping no ray can be cast, so the DOWN is not accepted and
            // isTouchingObject stays false.
            Map<BGLWorld, BGLCamera> dispatchMap = getConductor().getDispatchMap();

            if (!dispatchMap.isEmpty()) {
                checkTouchableObjects();
                BGLObject[] sensibleObjects = getLockedTouchableObjects();
                if (sensibleObjects != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    ArrayList<BGLObject> hitObjects = rayHitObjectsInLayers(x, y, dispatchMap);
                    if (hitObjects != null) {
                        if (!hitObjects.isEmpty()) {
                            // Index 0 is the nearest hit after the distance sort; only that object
                            // and its dispatch path are tried.
                            BGLObject o = hitObjects.get(0);
                            BGLCamera camera = dispatchMap.get(o.getWorld());
                            ArrayList<BGLLayer> dispatchPath = getObjectDispatchPath(o);

                            final int M = dispatchPath.size();
                            ret = false;
                            for (i = 0; i < M; i++) {
                                ret = dispatchPath.get(i).onInterceptTouchEvent(null, event);
                                if (ret) {
                                    mIntercepter = dispatchPath.get(i);
                                    break;
                                }
                            }

                            // An intercepting layer gets the DOWN with the object's camera; the
                            // object is skipped and no hit state is saved.
                            if (ret) {
                                isTouchingObject = mIntercepter.onTouchEvent(camera, event);
                            } else {
                                isTouchingObject = o.dispatchTouchEvent(camera, event);
                                if (isTouchingObject) {
                                    mInterceptPath = new BGLLayer[M];
                                    dispatchPath.toArray(mInterceptPath);
                                    mHitObject = o;
                                    mHitCamera = camera;
                                }
                            }
                        }
                    }
                }
            }

            ret = isTouchingObject;
        } else {
            // Locals keep the object and camera so they still receive this event after the fields
            // are cleared on UP or CANCEL.
            BGLObject touchingObject = mHitObject;
            BGLCamera cameraInvolved = mHitCamera;
            boolean shouldBreakIt = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL);

            if (touchingObject != null) {
                final int M = mInterceptPath.length;

                ret = false;
                for (i = 0; i < M; i++) {
                    ret = mInterceptPath[i].onInterceptTouchEvent(cameraInvolved, event);
                    if (ret) {
                        mIntercepter = mInterceptPath[i];
                        break;
                    }
                }

                if (ret) {
                    // Same interception handover as for images; the object gets the CANCEL, and
                    // the saved object and camera are cleared so later events skip them.
                    event.setAction(MotionEvent.ACTION_CANCEL); // intercept ACTION_MOVE event
                    touchingObject.dispatchTouchEvent(cameraInvolved, event);
                    mHitObject = null;
                    mHitCamera = null;
                    return true;
                }
            } else if (mIntercepter != null) {
                isTouchingObject = mIntercepter.onTouchEvent(cameraInvolved, event);
            }

            // On UP or CANCEL the hit object and camera are released before the final delivery
            // below.
            if (shouldBreakIt) {
                mHitObject = null;
                mHitCamera = null;
            }

            if (touchingObject != null)
                isTouchingObject = touchingObject.dispatchTouchEvent(cameraInvolved, event);
            ret = isTouchingObject;
        }
        return ret;
    }

    public boolean isHit(BglVector rayStart, BglVector rayEnd) {
        return false;
    }

    // ===========================================================

    public boolean doOnUiThread(Object target, String methodName, Object... argvs) {
        return mConductor.doOnMainThread(target, methodName, argvs);
    }

    /**
     * onCreated runs before the created flag is set; performDestroy and prepareDestroy act on that
     * flag.
     */
    public void prepareCreate() {
        onCreated();
        isSceneCreated = true;
    }

    /**
     * The flag is set before onInitialization, so isInitialized() already returns true inside that
     * callback.
     */
    public void prepareInitialization() {
        isInitialized = true;
        onInitialization();
    }

    public boolean isInitialized() { return isInitialized; }
    public boolean isSceneCreated() { return isSceneCreated; }
    public boolean hasFocus() { return hasFocus; }

    public abstract void onCreated();

    public void onInitialization() { }

    /**
     * Runs only on an unfocused-to-focused change; a configuration change deferred while unfocused
     * is dispatched after the layers resume.
     */
    @Override
    public void performResume() {
        if (!hasFocus) {
            hasFocus = true;
            super.performResume();
            if (isConfigChanged) {
                dispatchConfigurationChanged(getConductor().getConfiguration());
                isConfigChanged = false;
            }
        }
    }

    @Override
    public void performPause() {
        if (hasFocus) {
            super.performPause();
            hasFocus = false;
        }
    }

    /**
     * Does nothing unless the scene was created. isFinishing stays true during pause, the optional
     * finish-through callback and teardown, and is reset at the end.
     */
    public void performDestroy(boolean callFinishingThrough, Class<? extends BGLScene> targetClazz) {
        if (isSceneCreated) {
            isFinishing = true;
            // Pausing first clears hasFocus, so rendering and configuration dispatch stop before
            // teardown.
            if (hasFocus) performPause();

            if (callFinishingThrough) {
                onFinishThroughToController(targetClazz);
            }

            prepareDestroy();
            isFinishing = false;
        }
    }

    /**
     * Calls the layer destroy() directly, since this class overrides destroy() to throw;
     * afterwards the scene reads as not created and destroyed.
     */
    public void prepareDestroy() {
        super.destroy();
        isSceneCreated = false;
        isDestroyed = true;
    }

    /**
     * Clears the conductor, so later start and finish calls throw IllegalArgumentException.
     */
    public void performFinalization() {
        onFinalization();
        mConductor = null;
        mExtra = null;
    }

    // ===========================================================

    public void render3D() { }

    /**
     * Draws the background only while focused, and only if one was set.
     */
    public void renderBackgroundImage() {
        if (hasFocus && mBackgroundImage != null)
            mBackgroundImage.draw();
    }

    @Override
    public void renderImage() {
        if (hasFocus)
            super.renderImage();
    }

    // ===========================================================

    protected void startController(int rawId, Bundle extra) {
        startControllerForResult(rawId, 0, extra);
    }

    /**
     * Only the conductor's current focus controller may start another one; a finalized or
     * unfocused scene throws.
     */
    protected void startControllerForResult(int rawId, int requestCode, Bundle extra) {
        if (mConductor == null || this != mConductor.getFocusController())
            throw new IllegalArgumentException("This scene controller could have been finalized, or is not in focus.");

        mConductor.startControllerForResult(rawId, requestCode, extra);
    }

    protected void startController(Class<? extends BGLScene> targetClazz, Integer rawId, Bundle extra) {
        startControllerForResult(targetClazz, rawId, 0, extra);
    }

    /**
     * Also throws when no target class is given.
     */
    protected void startControllerForResult(Class<? extends BGLScene> targetClazz, Integer rawId, int requestCode, Bundle extra) {
        if (mConductor == null || this != mConductor.getFocusController() || targetClazz == null)
            throw new IllegalArgumentException("This scene controller could have been finalized, not in focus, or missing target scene clazz.");

        // A null rawId is passed to the conductor as 0.
        mConductor.startControllerForResult(targetClazz, ( rawId != null ? rawId : 0 ), requestCode, extra);
    }

    public void finish() {
        if (mConductor == null || this != mConductor.getFocusController())
            throw new IllegalArgumentException("This scene controller could have been finalized or not in focus");
        mConductor.finishToPreviousController();
    }

    public final void finishBackToController(Class<? extends BGLScene> targetClazz) {
        if (mConductor == null || this != mConductor.getFocusController())
            throw new IllegalArgumentException("This scene controller could have been finalized or not in focus");
        mConductor.finishToControllerFromStack(targetClazz);
    }

    protected void onControllerResult(int requestCode, Bundle returnData) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onFinishThroughToController(Class<? extends BGLScene> targetClazz) { }

    /**
     * Stores the request code and result bundle for the conductor to read through getRequestCode
     * and getResultData.
     */
    public void setResult(int requestCode, Bundle returnData) {
        mRequestCode = requestCode;
        mResultData = returnData;
    }

    public int getRequestCode() { return mRequestCode; }
    public Bundle getResultData() { return mResultData; }
    public void setExtra(Bundle extra) { this.mExtra = extra; }
    public Bundle getExtra() { return mExtra; }

    public void onFinalization() { }

    // ===========================================================

    protected void setBackgroundImage(BGLBackgroundImage image) {
        // The new image is sized to the current window before the old one is deleted; passing null
        // only deletes the previous image.
        if (image != null)
            image.initWithScreenSize(mConductor.getWindowWidth(), mConductor.getWindowHeight());

        if (mBackgroundImage != null) { mBackgroundImage.delete(); mBackgroundImage = null; }
        mBackgroundImage = image;
    }

    protected BGLBackgroundImage getBackgroundImage() {
        return mBackgroundImage;
    }

    /**
     * Resizes the background to the conductor's current window size after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mBackgroundImage != null)
            mBackgroundImage.initWithScreenSize(mConductor.getWindowWidth(), mConductor.getWindowHeight());
    }

    /**
     * Scenes must be torn down with performDestroy, which runs the pause and finish steps first.
     */
    @Override
    public void destroy() {
        throw new UnsupportedOperationException("destroy method is not supported in scene controller");
    }

    // ===========================================================

    static class HitObjectsDistanceComparator implements Comparator<BGLObject> {

        /**
         * Distances from the camera to each hit point, keyed by object; each object in the sorted
         * list has an entry, because hits and distances are added together.
         */
        private HashMap<BGLObject, Double> mDistances;

        public HitObjectsDistanceComparator(HashMap<BGLObject, Double> distances) {
            mDistances = distances;
        }

        /**
         * Ascending order, so nearer objects sort first; Double.compare also orders NaN values
         * consistently.
         */
        @Override
        public int compare(BGLObject objA, BGLObject objB) {
            return Double.compare(mDistances.get(objA), mDistances.get(objB));
        }

    }

}
