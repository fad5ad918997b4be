/*
 * A panel of prop-exchange rows that slides in and out by a vertical translation and sends an
 * exchange request when a row's button is tapped. The constructor inflates the panel, builds one
 * row per configured reward from parallel resource arrays, and adds the panel as its child.
 * setPanelOffsetY must be called before show or hide, because it builds both animations from that
 * offset. show makes the view visible as it slides in, and hide sets it GONE once it has slid out.
 * The public shown flag tracks the last requested state, not the progress of the animation.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import org.json.JSONObject;

public class SpritePropExchangeView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "SpritePropExchange";
    /**
     * Set when show or hide starts, and also by setShow or reset. Callers can read it directly or
     * through getShow.
     */
    public boolean shown;
    /**
     * The distance in pixels the panel travels. It stays zero until setPanelOffsetY, which also
     * rebuilds the animations.
     */
    private int panelOffsetY = 0;
    private Context context;
    private LinearLayout contentLayout;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private String roomId;

    public SpritePropExchangeView(Context context, String roomId) {
        super(context);
        this.context = context;
        this.roomId = roomId;
        View parentView = LayoutInflater.from(context).inflate(
                R.layout.ivp_common_chatroom_sprite_prop_exchange,
                null);
        // The panel's root also routes clicks to onClick, which only acts on views with the
        // exchange button id.
        parentView.setOnClickListener(this);

        contentLayout = (LinearLayout) parentView.findViewById(R.id.ll_content);
        initExchangeItems();

        addView(parentView);
    }

    private void initExchangeItems() {
        // The five arrays are parallel: index i of each one describes row i.
        TypedArray props = getResources().obtainTypedArray(R.array.imi_sprite_prop_exchange_prop);
        TypedArray awardSpriteBg = getResources().obtainTypedArray(R.array.imi_sprite_prop_exchange_reward_sprite_type);
        String[] awardGold = getResources().getStringArray(R.array.imi_sprite_prop_exchange_reward_gold);
        String[] awardSprite = getResources().getStringArray(R.array.imi_sprite_prop_exchange_reward_sprite_num);
        int[] type = getResources().getIntArray(R.array.imi_sprite_prop_exchange_id);


        // The row count comes from the gold array, so every other array needs at least as many
        // entries.
        for (int i = 0; i < awardGold.length; i++) {
            View parentView = LayoutInflater.from(context).inflate(
                    R.layout.ivp_common_chatroom_sprite_prop_exchange_item,
                    null);
            ImageView ivProp = (ImageView) parentView.findViewById(R.id.iv_prop);
            ivProp.setImageDrawable(props.getDrawable(i));

            TextView tvAwardGold = (TextView) parentView.findViewById(R.id.tv_award_gold);
            tvAwardGold.setText(awardGold[i]);

            TextView tvAwardSprite = (TextView) parentView.findViewById(R.id.tv_award_sprite);
            tvAwardSprite.setText(awardSprite[i]);
            tvAwardSprite.setBackgroundDrawable(awardSpriteBg.getDrawable(i));

            Button exchangeBtn = (Button) parentView.findViewById(R.id.btn_exchange);
            exchangeBtn.setOnClickListener(this);
            // The row's exchange type is kept in the button tag and read back in onClick. It is
            // autoboxed to Integer here and unboxed there.
            exchangeBtn.setTag(type[i]);

            contentLayout.addView(parentView);
        }
        // The drawables have already been taken from the TypedArrays, so the arrays are recycled
        // after the loop. The string and int arrays need no recycle.
        props.recycle();
        awardSpriteBg.recycle();
    }

    public void setPanelOffsetY(int offsetY) {
        panelOffsetY = offsetY;
        // The animations capture the offset when they are built, so a later change to the offset
        // needs this call again.
        initAnimations();
    }

    public void setShow(boolean show) {
        shown = show;
    }

    public boolean getShow() {
        return shown;
    }

    public void show() {
        // shown is set at once, while the animation keeps running for 250 ms afterwards.
        startAnimation(showAnimation);
        shown = true;
    }

    public void hide() {
        startAnimation(hideAnimation);
        shown = false;
    }

    public void reset() {
        // Hides the panel at once with no animation, resetting it without a slide.
        setVisibility(View.GONE);
        shown = false;
    }

    private void initAnimations() {
        int shakePanelAnimFromY = panelOffsetY;
        Logger2.info(TAG, "000 shakePanelAnimFromY: " + shakePanelAnimFromY);
        // Slides from panelOffsetY to the laid-out position. For example, an offset of 600 starts
        // the panel 600 px below its place, and a negative offset starts it above. The view
        // becomes visible at the start so the slide can be seen.
        showAnimation = new TranslateAnimation(
                0, 0,
                shakePanelAnimFromY, 0);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setDuration(250);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                SpritePropExchangeView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // This is the reverse of the show slide. The view is set GONE only when the animation
        // ends, so it stays drawn for the full 250 ms.
        hideAnimation = new TranslateAnimation(0, 0, 0, shakePanelAnimFromY);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(250);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SpritePropExchangeView.this.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exchange) {
            // The tag holds the exchange type set in initExchangeItems.
            int id = (int) v.getTag();
            exchangeProp(id);
        }
    }


    /**
     * Sends the room id and exchange type, then toasts the response message. The panel stays open
     * afterwards.
     */
    private void exchangeProp(int type) {
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.typeRoomUserParams(roomId, type), 2365))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        ToastUtils.showToast(context, jsonObject.optString("message"));
                    }
                });
    }
}
