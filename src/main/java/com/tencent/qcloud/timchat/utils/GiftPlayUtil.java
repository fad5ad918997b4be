package com.tencent.qcloud.timchat.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.RoomC2dxHelper;

import org.libsdl.app.GiftThread;

import java.util.Vector;

import callback.StateCallback;
import cn.quavevo.shawn.C2dxManager;

/**
 * Plays gift effects in a private chat opened outside a room: its own engine in chat mode, in the
 * chat's container, and a queue that plays one gift after another.
 */
public class GiftPlayUtil implements GiftThread.GiftPlayStack {

    private final Activity activity;

    /** The width of the screen the effects are shown on. */
    private final int screenWidth;

    private final Vector<GiftThread> giftPlayStack = new Vector<>();

    private RoomC2dxHelper c2dxHelper;

    public GiftPlayUtil(Activity activity, int screenWidth) {
        this.activity = activity;
        this.screenWidth = screenWidth;
    }

    /**
     * Starts the engine in container. Queued gifts start once it is ready; each one's end starts the
     * next.
     */
    public void initC2DxView(FrameLayout container) {
        c2dxHelper = new RoomC2dxHelper(activity);
        c2dxHelper.startWithListener(container, C2dxManager.ENGINE_MODE_PLAYER_CHAT, new StateCallback() {
            @Override
            public void onStart() {
                // an effect has ended
                if (!giftPlayStack.isEmpty()) {
                    giftPlayStack.remove(0);
                }
                onGiftPlayOver();
            }

            @Override
            public void onStop() {
                giftPlayStack.clear();
            }

            @Override
            public void onReset() {
                onGiftPlayOver();
            }
        });
    }

    /**
     * Queues the effect of gift giftSn; a gift whose effect has not been downloaded plays nothing.
     */
    public void playGift(String giftSn) {
        if (c2dxHelper == null) {
            return;
        }
        String path = CommonDataManager.animaDir + giftSn + "/" + giftSn + ".sam";
        if (!FileUtils.exists3(path)) {
            return;
        }
        GiftThread thread = new GiftThread(activity, this, path, c2dxHelper, C2dxManager.ENGINE_MODE_PLAYER_CHAT, false);
        giftPlayStack.add(thread);
        if (giftPlayStack.size() == 1 && c2dxHelper.isDelayDone()) {
            new Thread(thread, "giftThread").start();
        }
    }

    @Override
    public Vector<GiftThread> getGiftPlayStack() {
        return giftPlayStack;
    }

    /**
     * Starts the gift at the head of the queue, once the engine is ready.
     */
    @Override
    public void onGiftPlayOver() {
        if (c2dxHelper != null && c2dxHelper.isDelayDone() && !giftPlayStack.isEmpty()) {
            new Thread(giftPlayStack.firstElement(), "giftThread").start();
        }
    }

    public void C2DxOnResume() {
        if (c2dxHelper != null) {
            c2dxHelper.resume();
        }
    }

    public void C2DxOnPause() {
        if (c2dxHelper != null) {
            c2dxHelper.pause();
        }
    }

    public void C2dxOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (c2dxHelper != null) {
            c2dxHelper.onActivityResult2(requestCode, resultCode, data);
        }
    }

    public void stopC2DxEngine() {
        giftPlayStack.clear();
        if (c2dxHelper != null) {
            c2dxHelper.release();
            c2dxHelper = null;
        }
    }
}
