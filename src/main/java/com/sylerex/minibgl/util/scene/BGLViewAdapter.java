package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * This is an adapter which purpose to loading and storing the view of BGLLayer.
 * @hide
 *
 */
public interface BGLViewAdapter {
	/**
	 * This is invoke when set view contentView by Layout
	 */
	void onViewInflated(View v);
	
	/**
	 * Called once the inflated view has been marked as prepared.
	 */
	void onViewPrepared();
	
	/**
	 * Called after the previous view has been removed from its parent.
	 */
	void onPreviousViewRemoved(View v);
	
	/**
	 * return current loading layout view, maybe null;
	 */
	View getView();
	
	void setContentView(int layoutId);
	
	boolean hasContentView();
	
	boolean isViewPrepared();
	
	Context getContext();
	
	class BGLViewAdapterImpl implements BGLViewAdapter{
		
		static final int INFLATE_VIEW = 0x01;
		
		/**
		 * Inflation always happens on the main thread, since views can only be built and attached
		 * there.
		 */
		static Handler sHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(INFLATE_VIEW == msg.what){
					inflateView((BGLViewAdapterImpl)msg.obj);
				}
			}
		};
		
		private BGLViewAdapter host;
		
		int layoutId = 0x00;
		
		private int inflatedLayoutId = 0x00;
		
		private Handler handler;
		
		private View view = null;
		
		protected boolean isViewPrepared = false;
		
		public BGLViewAdapterImpl(BGLViewAdapter target){
			host = target;
			handler = ((BGLLayer)host).getHandler();
		}
		
		/**
		 * The old view is always detached first. If the adapter is not prepared, a new view is
		 * inflated into the host view. If it is already prepared, the old view is re-attached
		 * instead. Locked composite children are then handled recursively in the same pass.
		 */
		static void inflateView(BGLViewAdapterImpl impl) {
			View oldView = impl.view;
			impl.view = null;
			if (oldView != null) {
				ViewGroup parent = (ViewGroup) oldView.getParent();
				// Assumes the old view is still attached; a view with no parent would throw here.
				parent.removeView(oldView);
			}
			if (!impl.isViewPrepared) {
				if (oldView != null) {
					impl.onPreviousViewRemoved(oldView);
				}
				ViewGroup parent = (ViewGroup) impl.host.getView();
				// A layoutId of 0 means no content, so nothing is inflated and the adapter stays
				// unprepared.
				if (parent != null && impl.layoutId != 0) {
					impl.inflatedLayoutId = impl.layoutId;
					Context c = impl.getContext();
					LayoutInflater inflater = LayoutInflater.from(c);
					View view = inflater.inflate(impl.inflatedLayoutId, parent, false);
					parent.addView(view);
					impl.view = view;
					impl.onViewInflated(impl.view);
					
					// Marking the view prepared is posted to the layer's handler, so
					// onViewPrepared runs on the layer's thread after inflation, unless the layer
					// set another layout meanwhile.
					impl.handler.post(impl.preparedCallback);
				}
			}
			else {
				if(oldView!=null){
					ViewGroup parent = (ViewGroup)impl.host.getView();
					parent.addView(oldView);
					impl.view = oldView;
				}
			}
			
			if(impl.lockedLayers!=null){
				
				int N = impl.lockedLayers.length;
				for(int i=0;i<N;i++){
					
					BGLLayer child = impl.lockedLayers[i];
					if(child instanceof BGLCompositeLayer){
						BGLCompositeLayer cl = (BGLCompositeLayer)child;
						inflateView((BGLViewAdapterImpl)cl.mViewAdapter);
					}
				}
			}
		}
		
		@Override
		public View getView() {
			return view;
		}
		
		private BGLLayer[] lockedLayers = null;
		
		@Override
		public void setContentView(int layoutId) {
			
			// Setting the same layout again does nothing. A change drops any pending prepared
			// callback so a stale inflation cannot mark the new layout prepared.
			if(layoutId != this.layoutId){
				this.layoutId = layoutId;
				this.isViewPrepared = false;
				handler.removeCallbacks(preparedCallback);
				BGLLayer self = (BGLLayer)host;
				self.checkLayers();
				// The locked layers are captured now, so the main-thread pass handles the children
				// as they were at this call.
				lockedLayers = self.getLockedLayers();
				sHandler.obtainMessage(INFLATE_VIEW, this).sendToTarget();
			}
		}
		
		@Override
		public void onViewInflated(View v) {
			host.onViewInflated(v);
		}
		
		@Override
		public void onViewPrepared() {
			host.onViewPrepared();
		}
		
		@Override
		public boolean hasContentView() {
			return layoutId != 0;
		}
		
		@Override
		public boolean isViewPrepared() {
			return this.isViewPrepared;
		}
		
		@Override
		public Context getContext() {
			return host.getContext();
		}
		
		@Override
		public void onPreviousViewRemoved(View v) {
			host.onPreviousViewRemoved(v);
		}
		
		private Runnable preparedCallback = new Runnable() {
			
			@Override
			public void run() {
				if (inflatedLayoutId == layoutId) {
					isViewPrepared = true;
					onViewPrepared();
				}
			}
		};
		
	}
}
