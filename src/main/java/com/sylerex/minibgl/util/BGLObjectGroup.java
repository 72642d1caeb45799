/*
 * Acts as a composite object: it collects child objects found under a parent object and applies
 * transforms, visibility and alpha to each collected child. Children are added lazily by
 * getObjectByName, which caches each hit in both the name map and the ordered list. Only the list
 * drives the forwarding loops, so a child reaches group operations once it has been looked up.
 * initFromParent must run before lookups can find anything new. Keyframe, bounding, material,
 * pivot and duplicate queries return fixed empty values instead of combining the children's
 * values.
 */
package com.sylerex.minibgl.util;

import android.util.Log;

import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;

public class BGLObjectGroup extends BGLObject {
    /**
     * Stays null until initFromParent runs; while it is null, getObjectByName can only return
     * children that are already cached.
     */
    private BGLObject mParentObject = null;

    /**
     * The toInit argument is ignored, and false is always passed to the superclass.
     */
    public BGLObjectGroup(BGLWorld world, String name, Boolean toInit) {
        super(world, name, false);
    }

    @Override
    protected void initFromParent(BGLObject parent) {
        mParentObject = parent;
    }

    @Override
    public BGLObject getObjectByName(String objectName, Class<? extends BGLObject> validObjectClass) {
        // The cache is checked first, so a name that was already resolved is never searched again
        // or added to mChildrenList twice.
        BGLObject hit = mChildren.get(objectName);

        // Not cached yet: look it up under the parent object and remember it as a child.
        if (mParentObject != null && hit == null && validObjectClass != null) {
            // A hit is stored in both the map and the list: the map serves later lookups by name,
            // and the list is what every forwarding loop below walks.
            hit = getObjectByNameWithoutAddToList(mWorld, mParentObject, objectName, validObjectClass);

            if (hit != null) {
                mChildren.put(objectName, hit);
                mChildrenList.add(hit);
            }
        }
        return hit;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public boolean rayHitObject(BglVector pointof3d, BglVector directionvector,
            BglVector hitpoint, int spaceType) {
        return false;
    }

    @Override
    public void setKeyFrame(int number) {
    }

    @Override
    public int getKeyFrame() {
        // Keyframe state is not kept for the group, so this always reports 0, and the keyframe
        // setters above do nothing.
        return 0;
    }

    @Override
    public void backKeyFrame() {
    }

    @Override
    public void nextKeyFrame() {
    }

    private void setVisibleFlag() {
    }

    @Override
    public void setVisibility(int flag) {
        // Visibility is not stored on the group itself; it is passed straight to the children.
        setChildrenVisibility(flag);
    }

    @Override
    public void setAlpha(float alpha) {
        Log.e("debug", "set alpha to : " + alpha);
        // The value is logged each time before it is forwarded to the children.
        setChildrenAlpha(alpha);
    }

    @Override
    protected void setFixedAlpha(int alpha) {
        setChildrenAlpha(alpha);
    }

    /**
     * Every child is given the same position, so the first child's position is the group's; an
     * empty group has none.
     */
    @Override
    public BGLFloatVector getPosition(int flag) {
        return mChildrenList.isEmpty() ? null : mChildrenList.get(0).getPosition(flag);
    }

    @Override
    public void setPosition(BGLFloatVector v, int flag) {
        // The children are visited in the order they were first looked up; an empty group does
        // nothing. The same loop shape is used by every transform method below.
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.setPosition(v, flag);
        }
    }

    @Override
    public void setPositionFixed(BglVector v, int flag) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.setPositionFixed(v, flag);
        }
    }

    @Override
    public void scaleBy(float x, float y, float z) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleBy(x, y, z);
        }
    }

    @Override
    public void scaleBy(BGLFloatVector v) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleBy(v);
        }
    }

    @Override
    public void scaleTo(float x, float y, float z) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleTo(x, y, z);
        }
    }

    @Override
    public void scaleTo(BGLFloatVector v) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleTo(v);
        }
    }

    @Override
    public void rotateFixed(BglVector v, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotateFixed(v, space);
        }

    }

    @Override
    public void rotate(BGLFloatVector v, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotate(v, space);
        }
    }

    @Override
    public void rotate(float x, float y, float z, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotate(x, y, z, space);
        }
    }

    @Override
    public void rotate(int vx, int vy, int vz, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotate(vx, vy, vz, space);
        }
    }

    @Override
    public void scaleFixedBy(BglVector v) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleFixedBy(v);
        }
    }

    @Override
    public void scaleFixedTo(BglVector v) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.scaleFixedTo(v);
        }
    }

    @Override
    public void rotateQuatFixed(BglVector v, int degree, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotateQuatFixed(v, degree, space);
        }
    }

    @Override
    public void rotateQuat(BGLFloatVector v, float radian, int space) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            child.rotateQuat(v, radian, space);
        }
    }

    @Override
    public void rotateQuat(BGLFloatVector v, float radian) {
        for (int i = 0, count = mChildrenList.size(); i < count; i++) {
            BGLObject child = mChildrenList.get(i);
            // This two-argument form forwards to the children's three-argument form with the space
            // argument fixed at 1.
            child.rotateQuat(v, radian, 1);
        }
    }

    @Override
    public void delete() {
        // Only the world reference is cleared; the cached children and the parent reference are
        // kept.
        mWorld = null;
    }

    public int getCameraKeyFrame() {
        // Always 0, whatever the children hold.
        return 0;
    }

    @Override
    public BGLMaterial getMaterialByName(String materialName) {
        // Material lookups on a group always give null, so a material tag placed directly under a
        // group has no material to work on.
        return null;
    }

    @Override
    public int getKeyFrameLength() {
        return 0;
    }

    public void getTransformMatrix(BglLocalWorld transformMatrix) {
    }

    public void setTransformMatrix(BglLocalWorld transformMatrix) {
    }

    @Override
    public BGLBox getAABoundingBox(BGLBox objectBox) {
        // The group reports no bounding box of its own and does not combine its children's boxes.
        return null;
    }

    @Override
    public float getBoundingSphereRadius() {
        // Always 0, whatever the children's sizes are.
        return 0;
    }

    @Override
    public BglVector getPivot() {
        // Always null, so the group has no pivot of its own.
        return null;
    }

    /**
     * This overloads Object.equals rather than overriding it, so it is used only when the static
     * argument type is BGLObject; it returns true only for this same instance, and false for null.
     */
    public boolean equals(BGLObject object) {
        if (object == null) {
            return false;
        }
        return this == object;
    }

    @Override
    public BGLObject duplicate(int nShareType) {
        // Gives null for any share type, so duplicating a group yields no copy.
        return null;
    }
}
