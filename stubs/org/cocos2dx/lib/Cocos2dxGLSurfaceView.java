// Stand-in for the Cocos2d-x Java runtime (org.cocos2dx.lib.Cocos2dxGLSurfaceView): the engine's GL view.
// It runs the stand-in Cocos2dxRenderer and passes touches on only while touch is enabled.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer renderer;
    private boolean touchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer newRenderer) {
        renderer = newRenderer;
        setRenderer(renderer);
        renderer.onAttached();
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled;
    }

    /** Stops drawing: the renderer draws no further frame. */
    public void setRenderStop() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    /** The view is done with: its renderer stops and is let go. */
    public void onRelease() {
        setRenderStop();
        renderer = null;
    }
}
