/*
 * Contract that BGLAbstractAnimatable relies on: a transform stack addressed by save counts, a
 * per-frame control() entry point that drives animations, and setters for position and alpha.
 */
package com.sylerex.minibgl.util;

public interface BGLAnimatable {
    // ===========================================================
    // Methods
    // ===========================================================
    int saveTransform();
    int getSavedTransformCount();
    void restoreTransform();
    void restoreTransformToCount(int saveCount);
    void discardTransform();
    void discardTransformToCount(int saveCount);

    void control();

    /**
     * @param position
     * @param center The point to reference to
     */
    void setPosition(BGLFloatVector position, int center);
    void setAlpha(float alpha);

}
