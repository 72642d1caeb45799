package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * <p>
 * This abstract class is a scene for application, it's capable of
 * executing activity action.
 * </p>
 * <p>
 * Since this scene will cover the whole activity. All activity-related
 * view visibility change should be done before switching scene.
 * </p>
 *
 */
public abstract class BGLAppScene extends BGLScene implements BGLViewAdapter {
    private BGLAppScenesConductor mConductor;
    private BGLViewAdapterImpl mViewAdapter;

    public BGLAppScene(BGLScenesConductor c) {
        // The conductor and view adapter are assigned again after the delegated constructor, which
        // already sets both, so the adapter is created twice.
        this(c, null);

        if (c instanceof BGLAppScenesConductor)
            mConductor = (BGLAppScenesConductor) c;

        mViewAdapter = new BGLViewAdapterImpl(this);
    }

    /**
     * Create a BGLAppScene with attribute.
     *
     *   layout: resource ID of layout which will be used as scene content view.
     */
    public BGLAppScene(final BGLScenesConductor c, final AttributeSet attributeSet) {
        super(c, attributeSet);

        if (c instanceof BGLAppScenesConductor)
            mConductor = (BGLAppScenesConductor) c;

        mViewAdapter = new BGLViewAdapterImpl(this);

        if (attributeSet != null) {
            int layout = attributeSet.getAttributeResourceValue(null, "layout", 0);
            // Zero means the layout attribute is absent, so no content view is set.
            if (layout != 0) {
                mViewAdapter.setContentView(layout);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Back is handled on key release only. The root scene finishes the whole activity; any
        // other scene finishes only itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Without an app conductor, Back always finishes only this scene.
            if (mConductor != null && mConductor.isRootController(this))
                mConductor.getActivity().finish();
            else
                finish();
        } else {
            // Returns true for every Back event, including the key press that does nothing, so it
            // is consumed.
            result = onKeyEvent(event.getKeyCode(), event);
        }
        return result;
    }

    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Does nothing unless the conductor is a BGLAppScenesConductor.
     */
    public void setViewVisibility(View view, int visibility) {
        if (mConductor != null)
            mConductor.setViewVisibility(view, visibility);
    }

    @Override
    public View getView() {
        // If there is no view available in this scene,
        // fall back to the conductor's main layout.
        View view = mViewAdapter.getView();
        if (view == null && mConductor != null) {
            // Can still return null when there is no app conductor.
            view = mConductor.getMainLayout();
        }
        return view;
    }

    @Override
    public void setContentView(int layoutResID) {
        mViewAdapter.setContentView(layoutResID);
    }

    /**
     * Override to set up content view, because at this moment,
     * inflated content view is listed in the root view,
     * and also "overlay" view added in {@link #onViewPrepared()}.
     *
     * @param v
     */
    @Override
    public void onViewInflated(View v) {
    }

    /**
     * Override to do other modification to views. (such as {@link android.view.ViewGroup#removeView(View)}).
     * Parent view replacement and adding "overaly" views
     * at {@link #onViewPrepared()}.
     *
     * @param removed removed view
     */
    @Override
    public void onPreviousViewRemoved(View removed) {
    }

    /**
     * Override to set up "overlay" view.
     */
    @Override
    public void onViewPrepared() {
    }

    @Override
    public boolean hasContentView() {
        return mViewAdapter.hasContentView();
    }

    @Override
    public boolean isViewPrepared() {
        return mViewAdapter.isViewPrepared();
    }

    @Override
    public Context getContext() {
        // Falls back to the base conductor's context when the conductor is not an app conductor.
        return mConductor != null ? mConductor.getActivity() : getConductor().getContext();
    }

    protected void startActivity(Intent intent) {
        // Silently ignored when there is no app conductor.
        if (mConductor != null)
            mConductor.getActivity().startActivity(intent);
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        if (mConductor != null)
            mConductor.getActivity().startActivityForResult(intent, requestCode);
    }

    protected BGLAppScenesConductor getAppConductor() {
        return mConductor;
    }
}
