package org.libsdl.app;

import android.app.Application;
import android.os.Handler;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;

/**
 * Stand-in for the Java side of the SDL video player (its native libraries SDL and ivpplayer are not in
 * the tree). One player plays at a time. It decodes nothing: when a stream starts on a player that is
 * showing, it sends the room's handler the first-frame message MSG_FIRST_FRAME, as the native player does
 * once the first picture is on screen; a stream started while the player is paused or the screen is off
 * sends it when the player shows again. It answers the room's screen-state broadcasts through
 * RoomLayoutInitActivity.ScreenStateListener (stubs/ is compiled with the app).
 */
public class SDLActivity implements RoomLayoutInitActivity.ScreenStateListener {
    /** The player's message to the room: the stream's first frame is shown. */
    public static final int MSG_FIRST_FRAME = 32775;

    private static SDLActivity current;
    private static String streamUrl;
    private static int rectWidth;
    private static int rectHeight;

    private final Handler handler;
    private final SDLSurface surface;
    private boolean paused;
    private boolean screenOff;
    private boolean firstFrameSent;

    public SDLActivity(Application application, Handler handler) {
        this.handler = handler;
        surface = new SDLSurface(application);
        synchronized (SDLActivity.class) {
            current = this;
        }
    }

    public SDLSurface getSDLSurface() {
        return surface;
    }

    /** The size of the picture on screen, in pixels. */
    public static void PlayerSetRect(int width, int height) {
        rectWidth = width;
        rectHeight = height;
    }

    /** Starts playing an rtmp:// stream on the current player. */
    public static synchronized void startApp(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return;
        }
        streamUrl = url;
        if (current != null) {
            current.firstFrameSent = false;
            current.showFirstFrame();
        }
    }

    public void onResume() {
        paused = false;
        showFirstFrame();
    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
        paused = true;
    }

    /** Stops the stream. */
    public static synchronized void onDestroy() {
        streamUrl = null;
    }

    /** Stops the stream and lets go of the player. */
    public static synchronized void onRelease() {
        streamUrl = null;
        current = null;
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        screenOff = true;
    }

    @Override
    public void onUserPresent() {
        screenOff = false;
        showFirstFrame();
    }

    private void showFirstFrame() {
        synchronized (SDLActivity.class) {
            if (current != this || streamUrl == null || firstFrameSent || paused || screenOff || handler == null) {
                return;
            }
            firstFrameSent = true;
        }
        handler.sendEmptyMessage(MSG_FIRST_FRAME);
    }
}
