package standin.host;

import android.os.Handler;
import android.os.Looper;

import cn.quavevo.shawn.C2dxManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the Cocos engine's native side (libC2dxEngine; the engine is a renderer, not rebuilt
 * here): a Robolectric shadow of the app's C2dxManager, set for every run in robolectric.properties.
 * An animation it is asked to play "plays" for ANIMATION_MILLIS, and its end is reported through
 * C2dxManager's own static callback, as the engine reports it (event 2, the animation's id); here the
 * report comes on the main looper, by Robolectric's clock. A file the engine can't open plays nothing
 * and gets -1. A game's start and the JSON messages sent to it are kept in starts and messages.
 */
@Implements(C2dxManager.class)
public class CocosEngineShadow {
    public static final long ANIMATION_MILLIS = 1000;
    private static final int ENGINE_EVENT_ANIM_PLAY_FINISHED = 2;

    /** The animations the engine was asked to play, in order (file paths). */
    public static final List<String> played = new CopyOnWriteArrayList<>();
    /** The animations whose end the engine reported, in order. */
    public static final List<String> finished = new CopyOnWriteArrayList<>();
    private static int lastId;
    private final Handler engine = new Handler(Looper.getMainLooper());

    @Implementation
    protected int nativePlayAnimation(long strategy, String aniName, String actionName) {
        if (!new File(aniName).isFile()) {
            return -1;
        }
        final int id;
        synchronized (CocosEngineShadow.class) {
            id = ++lastId;
        }
        played.add(aniName);
        // Timed by Robolectric's clock, which the test moves as it runs the main looper.
        engine.postDelayed(() -> {
            finished.add(aniName);
            ReflectionHelpers.callStaticMethod(C2dxManager.class, "nativeEventCallback",
                    ClassParameter.from(int.class, ENGINE_EVENT_ANIM_PLAY_FINISHED), ClassParameter.from(int.class, id));
        }, ANIMATION_MILLIS);
        return id;
    }

    /** The engine's starts, in order: the mode, a space, and the JSON a game starts with (aniDir). */
    public static final List<String> starts = new CopyOnWriteArrayList<>();
    /** The JSON messages sent to the running game, in order. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    @Implementation
    protected long nativeStartEngineWithDesignRes(Object activity, int engineMode, int defaultWidth, int defaultHeight,
            String aniDir) {
        starts.add(engineMode + " " + aniDir);
        return 0;
    }

    @Implementation
    protected int nativeSendJSONStringMsgToC2dx(String msg) {
        messages.add(msg);
        return 0;
    }
}
