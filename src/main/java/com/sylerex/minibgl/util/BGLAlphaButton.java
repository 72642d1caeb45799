/*
 * Makes a scene object dim while a touch holds it: alpha 0.3 when pressed and 1.0 otherwise,
 * changed only when isClickable is true. onTouchEvent acts only on events that the superclass
 * reports as a hit. On move events it casts a ray from the camera through the finger position to
 * follow whether the finger is still over the object. mPressed holds the current state so that
 * alpha changes only on transitions.
 */
package com.sylerex.minibgl.util;

import android.view.MotionEvent;

import com.sylerex.opengles.BglVector;

public class BGLAlphaButton extends BGLObject {

    /**
     * Tracks the touch state even when the button is not clickable and its alpha therefore stays
     * unchanged.
     */
    private boolean mPressed = false;
    /**
     * Scratch vector handed to every ray test, so move events do not allocate.
     */
    private BglVector mHitV = new BglVector();

    public BGLAlphaButton(BGLWorld world, String objectName, Boolean toInit) {
        super(world, objectName, toInit);
    }

    @Override
    public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
        // The superclass hit result decides whether the event is handled, and it is returned
        // unchanged to the caller.
        boolean hit = super.onTouchEvent(camera, event);
        if (hit) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mPressed = true;
                    changeState(mPressed);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The camera's returned vector is a buffer the camera reuses, so it is used
                    // right away and not kept.
                    BglVector seekV = camera.getShootingVector((int) event.getX(), (int) event.getY());
                    boolean insideThis =
                            rayHitObject(camera.getFixedPosition(), seekV, mHitV, 1);
                    // State changes only on a transition. For example, while pressed, a finger
                    // sliding off gives insideThis false, which sets alpha back to 1.0 once; later
                    // moves outside change nothing.
                    if (mPressed != insideThis) {
                        changeState(insideThis);
                        mPressed = insideThis;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A release only resets the state if it was still pressed, which avoids a
                    // redundant setAlpha after the finger has already slid off.
                    if (mPressed) {
                        changeState(false);
                        mPressed = false;
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }

        return hit;
    }

    private void changeState(boolean pressed) {
        if (isClickable) {
            if (pressed) {
                setPressed();
            } else {
                setUnPressed();
            }
        }
    }

    private void setUnPressed() {
        setAlpha(1.0f);

    }

    private void setPressed() {
        setAlpha(0.3f);
    }
}
