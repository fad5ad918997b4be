/*
 * Shows a banner at the bottom of the activity that slides up over 500 ms and removes itself after
 * 10 seconds, and lets the viewer claim a reward from it. show replaces any banner on screen,
 * keeps the card serial and arms the timeout on dismissHandler. A tap on the reward button cancels
 * that timeout and sends a request built from the user id and card serial when signed in, or shows
 * a login prompt otherwise. The banner is then dismissed at once. The outcome is reported as a
 * toast and as a private system message through ChatRoomMsgHandler.
 */
package com.welvidor.natives.ivp.chatroom;

import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;

import callback.ResponseCallback;
import app.download.JavaScriptHelper;
import app.image.ImageLoader;
import params.ApiRequestFactory;
import request.ChannelApi;

import org.json.JSONObject;

/**
 * <dl>
 * <dd>Description:跑道效果</dd>
 * </dl>
 *
 */
public class RunwayGiftView implements View.OnClickListener {

    private BaseActivity activity;

    private ChatRoomMsgHandler chatListener;

    private RelativeLayout runwayView;
    /**
     * Shared by both showToast overloads, so a new message replaces the text of the existing toast
     * instead of stacking another.
     */
    private Toast toast;

    /**
     * Serial from the latest show call, sent with the reward request.
     */
    private String cardText;

    public RunwayGiftView(BaseActivity activity, ChatRoomMsgHandler chatListener) {
        this.activity = activity;
        this.chatListener = chatListener;
    }

    public void show(int giftId, Spanned msg, String cardSn) {
        // Cancels the pending timeout before removing the old banner, so only one banner is held
        // at a time.
        if (runwayView != null) {
            dismissHandler.removeMessages(0);
            dismiss();
        }
        cardText = cardSn;
        runwayView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ivp_common_room_runway_gift_view,
                null);
        // The banner body is registered too, but onClick acts only on a view whose id is
        // R.id.btn_get_reward.
        runwayView.setOnClickListener(this);
        TextView msgTv = (TextView) runwayView.findViewById(R.id.tv_msg);
        msgTv.setText(msg);
        // Gift id 1973 gets a fixed button text and drawable. Any other id loads runwayUrlDir + id
        // + ".png" over a default placeholder; for example, id 12 loads runwayUrlDir + "12.png".
        if (giftId == 1973) {
            // 显示订婚元素
            ((Button) runwayView.findViewById(R.id.btn_get_reward)).setText(R.string.imi_runway_gift_engagement_bless_get);
            ((ImageView) runwayView.findViewById(R.id.iv_bg)).setImageResource(R.drawable.ivp_common_runway_engagement);
        } else {
            ImageLoader.loadWithPlaceholder(activity, ((ImageView) runwayView.findViewById(R.id.iv_bg)),
                    CommonDataManager.runwayUrlDir + giftId + ".png", R.drawable.ivp_common_runway_defualt);
        }
        ((Button) runwayView.findViewById(R.id.btn_get_reward)).setOnClickListener(this);
        // Height is 202 units times screenScale, for example 303 px at scale 1.5. The animation
        // below starts the banner that same distance lower, so it slides up into place.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, (int) (202.0f * CommonDataManager.screenScale)));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        activity.addContentView(runwayView, params);
        // 动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, 202 * CommonDataManager.screenScale, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500L);

        runwayView.setId(runwayView.hashCode());
        runwayView.startAnimation(animation);

        // Auto-dismiss after 10000 ms, unless a new show or a reward tap removes message 0 first.
        dismissHandler.sendEmptyMessageDelayed(0, 10000L);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_reward) {
            dismissHandler.removeMessages(0);
            // A userId above 0 counts as signed in. Otherwise a login prompt with code 2333 is
            // shown and no request is sent.
            if (CommonDataManager.getUserInfo(activity).userId > 0) {
                RtHttpClient.create(activity)
                        .setObservable(
                                ChannelApi.requestFourth(ApiRequestFactory.runwaySnParams(CommonDataManager.getUserInfo(activity).userId,
                                        cardText), 2196))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object obj) {
                                handleReward((JSONObject) obj);
                            };

                            public void handleReward(JSONObject json) {
                                // awardType 0 reports prize as a gold amount. Type 1 reports
                                // "<smallGiftName>x<prize>"; for example, "Rose" and 3 give
                                // "Rosex3". Any other type shows nothing. Missing keys read as 0
                                // or an empty string.
                                int prize = json.optInt("prize");
                                int type = json.optInt("awardType");
                                if (type == 0) {
                                    showToast(activity.getString(R.string.imi_runway_gold_reward, prize + ""));
                                    chatListener
                                            .addPriSysMsgToList(activity.getString(R.string.imi_runway_gold_reward,
                                                    JavaScriptHelper.numberHtml(prize + "")));
                                } else if (type == 1) {
                                    String smallGiftName = json.optString("smallGiftName");
                                    int smallGiftSn = json.optInt("smallGiftSn");
                                    smallGiftName = smallGiftName + "x" + prize;
                                    showToast(activity.getString(R.string.imi_runway_gift_reward, smallGiftName));
                                    chatListener.addPriSysMsgToList(activity.getString(R.string.imi_runway_gift_reward,
                                            JavaScriptHelper.numberHtml(smallGiftName)));
                                }
                            }

                            @Override
                            protected void onResultError(ApiException e) {
                                // Error code 501 gets its own toast and chat message, and every
                                // other error goes to the default ResponseCallback handling.
                                if (e.getCode() == 501) {
                                    showToast(R.string.imi_runway_gift_fail);
                                    chatListener.addPriSysMsgToList(activity.getString(R.string.imi_runway_gift_fail));
                                } else {
                                    super.onResultError(e);
                                }
                            }
                        });

            } else {
                activity.showLoginPromptDlg(2333);
            }
            // Runs on every reward-button tap, signed in or not, whatever the request's outcome.
            dismiss();
        }
    }

    /**
     * Does nothing when no banner is held, so a second call is a no-op. Otherwise it detaches the
     * banner from its parent and clears every pending message on dismissHandler.
     */
    public void dismiss() {
        if (runwayView != null) {
            ((ViewGroup) runwayView.getParent()).removeView(runwayView);
            runwayView = null;
            dismissHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * True while a banner is held and VISIBLE. dismiss makes it false by nulling runwayView.
     */
    public boolean isShowing() {
        return runwayView != null && runwayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Any message dismisses the banner, and show only ever posts what 0.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        };
    };

    public void showToast(int id) {
        if (toast == null) {
            toast = Toast.makeText(activity, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }
        toast.show();
    }

    /**
     * Same as the int overload, but id here is the text itself.
     */
    public void showToast(String id) {
        if (toast == null) {
            toast = Toast.makeText(activity, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }
        toast.show();
    }
}
