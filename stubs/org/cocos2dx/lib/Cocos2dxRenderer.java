// Stand-in for the Cocos2d-x Java runtime (org.cocos2dx.lib.Cocos2dxRenderer), as this app's engine uses it.
// There is no native engine behind it: it reports renderInited once, as soon as it is attached to a
// surface view (on a thread of its own, as the engine would from its GL thread), and draws only a
// transparent frame. rending is true only while such a frame is drawn.
package org.cocos2dx.lib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    /** True while a frame is being drawn. */
    public volatile boolean rending = false;

    private C2dxRenderEvent renderEvent;
    private boolean inited;
    private volatile boolean stopped;

    public interface C2dxRenderEvent {
        void renderInited();
    }

    public void setRenderEventCallback(C2dxRenderEvent event) {
        renderEvent = event;
    }

    /** Called by Cocos2dxGLSurfaceView when the renderer is set on it. */
    void onAttached() {
        final C2dxRenderEvent event;
        synchronized (this) {
            if (inited) {
                return;
            }
            inited = true;
            event = renderEvent;
        }
        if (event != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    event.renderInited();
                }
            }, "C2dxRenderInit").start();
        }
    }

    /** No frame is drawn after this. */
    void stop() {
        stopped = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (stopped) {
            return;
        }
        rending = true;
        try {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } finally {
            rending = false;
        }
    }
}
