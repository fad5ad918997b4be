// Stand-in for the Cocos2d-x Java runtime (org.cocos2dx.lib.Cocos2dxHandler): the engine's handler on the
// activity's main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

public class Cocos2dxHandler extends Handler {
    private final Activity activity;

    public Cocos2dxHandler(Activity activity) {
        super(activity.getMainLooper());
        this.activity = activity;
    }
}
