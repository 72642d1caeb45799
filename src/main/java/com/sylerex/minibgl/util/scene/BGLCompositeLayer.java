package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This is a wrapper class for fast usage Android view and BGLLayer.
 *
 */
public abstract class BGLCompositeLayer extends BGLLayer implements BGLViewAdapter {

    BGLViewAdapter mViewAdapter;

    @Override
    public View getView() {
		// When this layer has no own view, the parent's view is used; the parent is a
		// BGLCompositeLayer or a BGLAppScene, both view adapters.
		View v = mViewAdapter.getView();
		if (v == null) {
			BGLViewAdapter parent = (BGLViewAdapter) getParentController();
			v = parent.getView();
		}
		return v;
	}

    @Override
    public Context getContext() {
        return getConductor().getContext();
    }

    @Override
    public void setContentView(int layoutResID) {
        mViewAdapter.setContentView(layoutResID);
    }

    @Override
    public boolean hasContentView() {
        return mViewAdapter.hasContentView();
    }

    @Override
    public void onViewInflated(View v) {}

    @Override
    public void onViewPrepared() {}

    @Override
    public boolean isViewPrepared() {
        return mViewAdapter.isViewPrepared();
    }

    public BGLCompositeLayer(BGLLayer parent) {
        this(parent, null);
    }

    public BGLCompositeLayer(BGLLayer parent, AttributeSet attributeSet) {
        super(parent, attributeSet);
        // The parent must be a composite layer or an app scene so that a view can be looked up
        // from it.
        if (! (parent instanceof BGLCompositeLayer) && ! (parent instanceof BGLAppScene) )
            throw new IllegalArgumentException("parent should be sub-class of BGLCompositeLayer");

        // Subclasses can supply their own adapter by overriding getViewAdapter; it is called
        // during construction, before subclass fields are set.
        mViewAdapter = getViewAdapter();
        if (attributeSet != null) {
            int layout = attributeSet.getAttributeResourceValue(null, "layout", 0);
            // Unlike BGLAppScene, a missing layout (0) is still passed to setContentView.
            mViewAdapter.setContentView(layout);
        }
    }

    protected BGLViewAdapter getViewAdapter() {
        return new BGLViewAdapterImpl(this);
    }
}
