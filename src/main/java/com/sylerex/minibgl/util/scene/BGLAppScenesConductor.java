package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Similar to BGLScenesConductor.
 * However, proving a concrete and standard interface between
 * AppScene and its conductor which can be a part of Activity.
 *
 *
 */
public interface BGLAppScenesConductor extends BGLScenesConductor {
    /**
     * Get the activity start Conductor.
     * </p>
     * @return the activity start the Conductor.
     */
    Activity getActivity();

    /**
     * Retrieve the main ViewGroup which is used for the view generation
     *  of  {@link BGLAppScene}.
     * @return view group
     */
    ViewGroup getMainLayout();

    /**
     * This is for BGLAppScene setViewVisibility to
     *  setup insignificant views when the scene changed.
     * @param view the view should be changed visibility
     * @param visibility the visibility of view
     */
    void setViewVisibility(View view, int visibility);
}
