package com.sylerex.minibgl.util.scene;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylerex.opengl.renderer.GLLooper;

/**
 * This class define rendering message control flow. 1. define a handler for
 * receiving control message 2. define a control() for control continuous
 * renderding or rendering on demand. 3. define a handleMessage() for handling
 * control message into functions.
 */
public class BGLBaseController {

    @SuppressWarnings("unused")
    private static final String TAG = "BGLBaseController";

    /**
     * Messages run on the GL looper thread, not the thread that posts them.
     */
    protected H mH = new H(GLLooper.getLooper());

    /**
     * Get the accessed to distribute the handler. Please use the callback to
     * make control flow.
     */
    protected Handler getHandler() {
        return mH;
    }

    protected void handleMessage(Message msg) {
    }

    /**
     * Desire render policy. (By thread looper message or rendering by demand)
     */
    protected void control() {
    }

    final class H extends Handler {

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards to the outer controller so subclasses only override handleMessage, not the
            // handler.
            BGLBaseController.this.handleMessage(msg);
        }
    }
}
