// Stand-in for the cocos2d-x engine's activity: loads the game's native library and shows the
// engine's view, which draws nothing here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
