/*
 * Wraps the shared C2dxManager singleton for one Activity. It starts the engine in a given mode
 * inside a FrameLayout, forwards lifecycle calls, and turns engine events into StateCallback and
 * JsonCallback calls. A destroy event is relayed through a Handler, which then reports onStop or
 * onStart based on the engine's current mode. JSON messages of type 240 reach the JsonCallback
 * only when their from field is gameNN. For modes 0 and 1 with a listener, onReset fires one
 * second after start. release clears the listener, drops pending handler work and stops the
 * engine.
 */
package com.welvidor.natives.ivp.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import cn.quavevo.shawn.C2dxManager;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;

import callback.JsonCallback;
import callback.StateCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live Room Engine Utils
 */

public class RoomC2dxHelper {
    private static final String TAG = "RoomC2dxUtils";

    private Activity activity;
    private StateCallback listener;
    private JsonCallback msgListener;

    C2dxManager engineManager = C2dxManager.sharedInstance();
    /**
     * Becomes true only after the one-second reset task of a mode 0 or 1 start has run, and is
     * never cleared.
     */
    private boolean delayDone;

    public RoomC2dxHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        C2dxManager.sharedInstance().resumeEngine();
    }

    public void pause() {
        C2dxManager.sharedInstance().pauseEngine();
    }

    public void release() {
        listener = null;
        // Removing every queued message and runnable drops any pending destroy relay and the
        // delayed onReset task, so neither runs after release.
        handler.removeCallbacksAndMessages(null);
        stopEngine();
    }

    /**
     * For the host Activity to call from its own onActivityResult, so results reach the engine.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        C2dxManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void startWithListener(FrameLayout container, int mode, StateCallback listener) {
        this.listener = listener;

        // These listener-driven starts pass an empty JSON string.
        startEngine(container, mode, "");
    }

    public void start(FrameLayout container, String json) {
        // Mode 240 with the given JSON; a StateCallback from an earlier start stays set.
        startEngine(container, 240, json);
    }

    public void startWithMsgListener(FrameLayout container, String json, JsonCallback msgListener) {
        this.msgListener = msgListener;

        // Keeps msgListener for the type 240 JSON messages handled in the engine's message
        // callback.
        startEngine(container, 241, json);
    }

    private void startEngine(FrameLayout container, int mode, String json) {
        // Stops any running mode first; -1 is also what the handler treats as no mode running.
        if (engineManager.getCurrentMode() != -1) {
            engineManager.stop();
        }

        // Modes 0 and 1 depend on the hosting activity, all others use room mode
        boolean roomMode = true;
        if (mode == 0 || mode == 1) {
            // For modes 0 and 1, roomMode is false only when the hosting activity is a
            // RoomLayoutInitActivity.
            roomMode = !(activity instanceof RoomLayoutInitActivity);
        }
        engineManager.start(activity, container, mode, json, roomMode);
        engineManager.setEventListener(new C2dxManager.EngineEventListener() {
            @Override
            public void c2dxEngineEventHappend(int eventType, int values) {
                switch (eventType) {
                    case 2: // animation play end
                        Logger2.debug(TAG, " animation play end. id=" + values);
                        if (listener != null) {
                            listener.onStart();
                        }
                        break;

                    case 1: // engine will be destroyed
                        Logger2.debug(TAG, " C2dxEngine will destory");
                        // Posting message 1 means the mode check in handleMessage runs after this
                        // callback returns, not during it.
                        handler.sendEmptyMessage(1);
                        break;

                    default:
                        Logger2.debug(TAG, " unknow event type->" + eventType);
                        break;
                }
            }

            @Override
            public void nativeMsgRecievedCallback(int i, Object str) {
                switch (i) {
                    case 240: {
                        String msg = (String) str; // json data

                        Log.i(TAG, "got json msg for c2dx: " + msg);

                        try {
                            JSONObject json = new JSONObject(msg);
                            // Messages with a different or missing from value, or that arrive with
                            // no JsonCallback set, are dropped; a missing msgType reads as 0 and
                            // missing data as null.
                            if ("gameNN".equals(json.optString("from", "")) && msgListener != null) {
                                int msgType = json.optInt("msgType");
                                msgListener.onJsonResult(msgType, json.optJSONObject("data"));
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and the message is ignored.
                            e.printStackTrace();
                        }

                        break;
                    }
                    default: {
                        Log.e(TAG, "##### Unknown msg type: " + i);
                        break;
                    }
                }
            }
        });

        // Scheduled only when a StateCallback is present; the task reads listener when it runs,
        // one second later.
        if (mode <= 1 && listener != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayDone = true;
                    listener.onReset();
                }
            }, 1000);
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the helper, so message 1
     * is handled there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // After a destroy event, mode -1 reports onStop and a mode of 240 or more
                    // reports onStart; modes 0 to 239 report nothing.
                    if (engineManager.getCurrentMode() == -1) {
                        if (listener != null) {
                            listener.onStop();
                        }
                    } else if (engineManager.getCurrentMode() >= 240) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled, including unknown what values.
            return true;
        }
    });

    public void sendJsonMsg(String msg) {
        if (engineManager != null) {
            engineManager.sendJsonMsg(msg);
        }
    }

    public C2dxManager getEngine() {
        return engineManager;
    }

    public boolean isDelayDone() {
        return delayDone;
    }

    /**
     * Unlike release, this stops the engine but keeps the listener and any pending handler work.
     */
    public void stopEngine() {
        C2dxManager.sharedInstance().stop();
    }
}
