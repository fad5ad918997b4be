/*
 * Queues gift entries and plays each one on a GiftTrackRunnerView lane. It reuses an idle lane
 * when there is one, or creates a new lane on the UI thread when there is none. addGift pushes to
 * the front of giftQueue and showNextGift takes from the back, so gifts play in arrival order. A
 * lane hands itself back through registerListener, and onRegistryReset marks the current play as
 * finished; either signal can let showNextGift start the next gift. The ready and trackFinished
 * flags gate showNextGift, so one gift starts per signal, and trackCount counts the lanes created
 * so far.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import listener.ListenerRegistry;
import listener.Refreshable;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 礼物赛道
 */
public class GiftTrackView extends RelativeLayout implements ListenerRegistry {

    private final String TAG = "GiftTrackView";
    private View rootView;

    private Context context;

    private RelativeLayout trackContainer;

    /**
     * Idle lanes waiting for a gift. registerListener fills it and showNextGift drains it.
     */
    private LinkedBlockingQueue<GiftTrackRunnerView> pendingViews = new LinkedBlockingQueue<>();
    /**
     * Gifts are added at the front and removed from the back, which makes the list FIFO.
     */
    private LinkedList<GiftTrackBean> giftQueue = new LinkedList<>();
    //礼物播放控制
    private volatile boolean trackFinished;
    /**
     * Starts as true so the first gift added plays at once.
     */
    private volatile boolean ready = true;
    private GiftTrackRunnerView currentTrackView;
    private GiftTrackBean currentGift;
    private Activity activity;
    /**
     * Number of runner views created. It is only increased inside the UI-thread block of
     * showNextGift, and registerListener compares it with the idle count.
     */
    private int trackCount = 0;

    /**
     * Set from the isMob attribute. Only the two-argument constructor reads it, so the
     * one-argument constructor leaves it false.
     */
    private boolean mobMode;

    private Refreshable refreshable;


    public GiftTrackView(Context context) {
        super(context);
        init(context);
    }

    public GiftTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.imi_GiftTrack);
        mobMode = ta.getBoolean(R.styleable.imi_GiftTrack_isMob, false);
        ta.recycle();
        init(context);
    }

    /*********************************
     *******************初始化********
     * @param context
     **********************************/
    public void init(Context context) {
        this.context = context;
        // The context must be an Activity, since showNextGift posts lane creation through
        // runOnUiThread; any other context makes this cast throw.
        activity = (Activity) context;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ivp_webroom_gift_track, this);

        Logger2.debug(TAG, "isMob:" + mobMode);

        // In normal mode, lanes go into the inner track container. In mob mode, lanes are added
        // directly to this view and the divider and edge views are hidden.
        if (mobMode == false) {
            findTrackContainer();
        } else {
            applyMobLayout();
        }
    }


    /*********************************
     *****寻找并绑定容器****
     **********************************/
    private void findTrackContainer() {
        trackContainer = (RelativeLayout) rootView.findViewById(R.id.ivp_runner_track_rl);
    }

    /*********************************
     *应用移动版的布局 并且 将上下分割线去掉了
     **********************************/
    private void applyMobLayout() {
        View parent = rootView.findViewById(R.id.parent);
        View defaultIv = findViewById(R.id.default_iv);
        View imi_bar_line = rootView.findViewById(R.id.imi_bar_line);
        View gift_track_view_transpant_l = rootView.findViewById(R.id.gift_track_view_transpant_l);
        View gift_track_view_transpant_r = rootView.findViewById(R.id.gift_track_view_transpant_r);

        imi_bar_line.setVisibility(GONE);
        gift_track_view_transpant_l.setVisibility(GONE);
        gift_track_view_transpant_r.setVisibility(GONE);

        defaultIv.setVisibility(GONE);
        parent.setBackgroundColor(context.getResources().getColor(R.color.imi_transparent));
    }

    /*********************************
     **************添加礼物***********
     * @param giftTrackBean
     **********************************/
    public void addGift(GiftTrackBean giftTrackBean) {
        giftQueue.addFirst(giftTrackBean);
        showNextGift();
    }

    public void clearTracks() {
        removeAllViews();
    }

    public void setGiftTrackViewAciton(Refreshable action) {
        this.refreshable = action;
    }


    /*********************************
     ********实现了监听器暗号*******
     **********************************/
    @Override
    public void onRegistryReset() {
        // Setting trackFinished lets the next showNextGift call pass its gate even when ready is
        // false.
        trackFinished = true;
        showNextGift();
    }

    @Override
    public void registerListener(GiftTrackRunnerView nextTrack) {
        pendingViews.offer(nextTrack);
        //等待所有赛道都空闲后 再装载礼物
        if (trackCount == pendingViews.size()) {
            ready = true;
            showNextGift();
            refreshable.hideTrackView();
        }
    }

    private synchronized void showNextGift() {
        // Proceeds only after a finish or all-idle signal. Both flags are cleared when a gift
        // starts, so later addGift calls only queue until the next signal.
        if (trackFinished || ready) {
            if (giftQueue.size() > 0) {
                ready = false;
                trackFinished = false;
                currentGift = giftQueue.removeLast();
                // poll returns null when no lane is idle. In that case a new lane is built on the
                // UI thread, counted in trackCount, and started with currentGift.
                currentTrackView = pendingViews.poll();
                if (currentTrackView == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trackCount++;
                            currentTrackView = new GiftTrackRunnerView(context, GiftTrackView.this, currentGift, mobMode);
                            if (mobMode == true) {
                                addView(currentTrackView);
                            } else {
                                trackContainer.addView(currentTrackView);
                            }
                            currentTrackView.startAnimation();
                        }
                    });

                } else {
                    // Reuses an idle lane by giving it the next gift.
                    currentTrackView.bindBean(currentGift);
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }


}
