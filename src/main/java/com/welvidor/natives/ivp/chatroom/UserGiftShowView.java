/*
 * Shows a card for a gift someone sent, slides it upward, removes it after a 3 second idle timeout
 * and counts up combo numbers on it. showGift creates a card only when none is tracked. A card
 * with curNum above 0 becomes the tracked giftView for that sender and gift; one with curNum 0 is
 * shown but not tracked. Later counts for the tracked sender and gift queue "x<n>" texts, which a
 * Timer releases one per 333 ms through the handler. The removal timeout restarts once the queue
 * drains. While a card is tracked, calls for other senders or gifts are dropped.
 */
package com.welvidor.natives.ivp.chatroom;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <dl>
 * <dd>Description:送礼展示</dd>
 * </dl>
 *
 */
public class UserGiftShowView {

    private Activity activity;
    private Timer textTimer;

    private List<String> pendingTexts = new ArrayList<String>();// 待显示的连击数
    private int currentSenderId;// 当前送礼人
    private int currentGiftId;// 当前礼物id
    /**
     * The card tracked for combos. Null when none, which lets the next showGift build a new card.
     */
    private LinearLayout giftView;

    public UserGiftShowView(Activity _activity) {
        this.activity = _activity;
    }

    public void showGift(int uid, String nickname, int giftId, int number, int curNum) {
        if (giftView == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ivp_common_user_gift_show, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = (int) (50.0f * CommonDataManager.screenScale);
            ((TextView) layout.findViewById(R.id.tv_nickname)).setText(nickname);
            ((TextView) layout.findViewById(R.id.tv_num)).setText(activity.getString(
                    R.string.imi_chatroom_user_gift_show_msg_num, number));
            // A curNum of 0 shows a blank count and leaves giftView null, so the card animates and
            // times out while later calls build a separate card.
            if (curNum == 0) {
                ((TextView) layout.findViewById(R.id.tv_tims)).setText("");
            } else {
                ((TextView) layout.findViewById(R.id.tv_tims)).setText("x" + curNum);
                giftView = layout;
                this.currentSenderId = uid;
                this.currentGiftId = giftId;
            }
            // Loads pngDir + giftId + ".png"; for example, 12 loads pngDir + "12.png".
            ImageLoader.load(activity, ((ImageView) layout.findViewById(R.id.iv_gift)), CommonDataManager.pngDir
                    + giftId + ".png");
            // Inside RoomLayoutInitActivity the card goes into its full-screen container.
            // Elsewhere it is added over the activity content.
            if (activity instanceof RoomLayoutInitActivity) {
                ((RoomLayoutInitActivity) activity).mRlFullScreenContent.addView(layout, params);
            } else {
                activity.addContentView(layout, params);
            }
            final int viewHeight = ScreenUtil.getViewHeight(layout);
            final int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);

            // Rises by screenHeight minus screenWidth*3/4, 128 scaled units, the card height and
            // the status bar. For example, height 1920, width 1080, scale 3, card 150 and bar 75
            // give 1920-810-384-150-75 = 501 px. setFillAfter keeps the card there after the 500
            // ms slide.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(CommonDataManager.screenHeight - CommonDataManager.screenWidth*3/4 - 128 * CommonDataManager.screenScale
                    - viewHeight - statusBarHeight));
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(500L);

            // The id equals the hash code, so the removal message, whose what is that same hash
            // code, can find this card through activity.findViewById.
            layout.setId(layout.hashCode());
            layout.startAnimation(animation);

            handler.sendEmptyMessageDelayed(layout.hashCode(), 3000);
        } else if (this.currentSenderId == uid && this.currentGiftId == giftId && curNum > 0) {
            pendingTexts.add("x" + curNum);
            // The timer starts only when the queue goes from empty to one item, and later counts
            // just join the queue. Starting it also cancels the pending removal, so the card stays
            // up during the combo.
            if (pendingTexts.size() == 1) {
                handler.removeMessages(giftView.hashCode());
                textTimer = new Timer();
                // First tick after 300 ms, then every 333 ms on the Timer thread. Each tick posts
                // what 0 to handler rather than touching views, and the timer stops itself once
                // the activity is finishing.
                textTimer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            textTimer.cancel();
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, 300, 333);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is a combo tick. Any other what is a card's hash code, meaning remove that
            // card.
            if (msg.what == 0 && pendingTexts.size() > 0) {
                handler.removeMessages(giftView.hashCode());
                ((TextView) giftView.findViewById(R.id.tv_tims)).setText(pendingTexts.get(0));
                pendingTexts.remove(0);
                // After the last queued text is shown, the timer stops and a fresh 3 second
                // removal is scheduled from this moment.
                if (pendingTexts.isEmpty()) {
                    textTimer.cancel();
                    handler.sendEmptyMessageDelayed(giftView.hashCode(), 3000);
                }
            } else {
                LinearLayout layout = (LinearLayout) activity.findViewById(msg.what);
                if (layout != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                    // Tracking is cleared only when the removed card is the tracked one, so an
                    // untracked card timing out leaves a running combo alone.
                    if (giftView == layout) {
                        giftView = null;
                        pendingTexts.clear();
                        currentSenderId = 0;
                        currentGiftId = 0;
                    }
                }
            }
        };
    };

}
