// Stand-in for the cocos2d-x engine's view: no renderer and no GL thread, so queued events run on
// the main thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    @Override
    public void queueEvent(Runnable event) {
        // GLSurfaceView runs queued events on its render thread; here they wait for the main
        // looper.
        new Handler(Looper.getMainLooper()).post(event);
    }
}
