// Stand-in for the Cocos2d-x Java runtime (org.cocos2dx.lib.Cocos2dxHelper): holds the activity the engine
// runs in and whether it is visible. Visible until the engine is paused, and again once it is resumed or
// released, so a gift that waits for the activity to show is not held up by an engine that never ran.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    private static Context appContext;
    private static Activity activity;
    private static Cocos2dxHelperListener listener;
    private static volatile boolean activityVisible = true;
    private static final Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners =
            new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    public interface Cocos2dxHelperListener {
        void runOnGLThread(Runnable runnable);
    }

    public static void initByApplication(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Activity newActivity, Cocos2dxHelperListener newListener) {
        activity = newActivity;
        listener = newListener;
        if (appContext == null) {
            initByApplication(newActivity);
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void onResume() {
        activityVisible = true;
    }

    public static void onPause() {
        activityVisible = false;
    }

    /** The engine is gone: the helper lets go of its activity and listeners. */
    public static void onRelease() {
        activity = null;
        listener = null;
        activityVisible = true;
        synchronized (onActivityResultListeners) {
            onActivityResultListeners.clear();
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /** The engine's own result listeners: the stand-in engine registers none. */
    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        synchronized (onActivityResultListeners) {
            return new LinkedHashSet<PreferenceManager.OnActivityResultListener>(onActivityResultListeners);
        }
    }
}
