/*
 * Wallpaper service whose engine feeds a scenes renderer. Touch, resume, pause, destroy, command
 * and offset events from the wallpaper framework are queued as runnables for the render thread.
 * Pause and destroy work is queued only after the renderer has set up its scenes, and a command
 * can block briefly for a result.
 */
package com.sylerex.minibgl.util.scene;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.MiniBGLWallpaperService;
import com.sylerex.opengl.renderer.Renderer;

/**
 * @hide
 *
 */
public class BGLScenesWallpaperService extends MiniBGLWallpaperService {

	@Override
	public MiniBGLEngine onCreateCustomizedEngine() {
		return new BGLScenesEngine();
	}

	@Override
	public Renderer onCreateRenderer(MiniBGLEngine customizedEngine) {
		BGLWallpaperScenesRender r = new BGLWallpaperScenesRender(this,
				customizedEngine);
		onRendererCreated(r);
		return r;
	}

	/**
	 * Hook called with each new renderer before it is returned; it is empty here.
	 */
	public void onRendererCreated(BGLWallpaperScenesRender renderer) {

	}

	@Override
	public int getSamplesConfig() {
		return 1;
	}

	@Override
	public boolean isTrueColor() {
		return false;
	}

	class BGLScenesEngine extends MiniBGLEngine {
		
		private BGLWallpaperScenesRender mRenderer;
		
		@Override
		public void setRenderer(Renderer renderer, int samplesConfig,
				boolean isTrueColor) {
			super.setRenderer(renderer, samplesConfig, isTrueColor);
			// Cached so that later events can build the renderer's inner event runnables; the
			// renderer must be a BGLWallpaperScenesRender.
			mRenderer = (BGLWallpaperScenesRender) renderer;
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			if(mRenderer.isTouchEventsEnabled()){
				// A copy is queued because the touch runnable recycles its event after dispatch.
				MotionEvent me = MotionEvent.obtain(event);
				queueEvent(mRenderer.new TouchEvent(me));
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			if(mRenderer!=null){
				final BGLWallpaperScenesRender render = mRenderer;
				if(render!=null){
					queueEvent(new Runnable(){
						
						@Override
						public void run() {
							render.onResume();
						}
						
					});
				}
			}
		}
		
		@Override
		public void onDestroy() {
			if(!isFinishing){
				// A pending run pass is cancelled while the destroy runnable is queued, and it is
				// requeued afterwards only if one was pending.
				boolean isQueued = cancelQueuedRunPass();
				final BGLWallpaperScenesRender render = mRenderer;
				if(render!=null&&!render.mJustCreated){
					queueEvent(new Runnable(){
						
						@Override
						public void run() {
							render.onDestroy();
						}
						
					});
				}
				if(isQueued){
					requeueRunPass();
				}
			}
			
			super.onDestroy();
		}
		
		@Override
		public void onPause(boolean isFinishing) {
			Log.e("debug", "pausing, finishing : " + isFinishing);
			
			boolean isQueued = cancelQueuedRunPass();
			final BGLWallpaperScenesRender render = mRenderer;
			if(render!=null&&!render.mJustCreated){
				queueEvent(new Runnable(){
					
					@Override
					public void run() {
						render.onPause();
					}
					
				});
				// Queued after the pause runnable, so on the render thread the scenes are paused
				// before they are destroyed.
				if(isFinishing){
					queueEvent(new Runnable(){
						
						@Override
						public void run() {
							render.onDestroy();
						}
						
					});
				}
			}
			if(isQueued){
				requeueRunPass();
			}
			
			super.onPause(isFinishing);
		}		
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			
			BGLWallpaperScenesRender.CommandEvent event = mRenderer.new CommandEvent(action, x, y, z, extras,
							resultRequested);
			
			// The monitor is held from before queueing until wait releases it, so the render
			// thread cannot notify this event before the wait begins. Without a requested result,
			// null returns at once. With one, the caller waits up to 1000 ms and reads whatever
			// result is set, which may still be null; an interrupt returns null.
			synchronized (event) {
				queueEvent(event);
				Bundle result = null;
				if (resultRequested) {
					try {
						event.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
					result = event.result;
				}

				return result;
			}

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// The offsets are handed to the render thread instead of being applied on the calling
			// thread.
			queueEvent(mRenderer.new OffsetsEvent(xOffset, yOffset, xOffsetStep,
					yOffsetStep, xPixelOffset, yPixelOffset));
		}

	}
}
