/*
 * A dialog with four choice buttons for a sprite. A tap sends the chosen value and the sprite id
 * in one request, shows the server's message as a toast and then closes the dialog. Each button
 * maps to one of the CHOICE_ constants. The dialog stays open until the response arrives.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import org.json.JSONObject;

public class SpriteAttributeDialog extends Dialog implements View.OnClickListener {
    /**
     * These are the values sent to the server for each button. They are request data, not indexes
     * into any array here.
     */
    public static final int CHOICE_A = 1944;
    public static final int CHOICE_B = 1945;
    public static final int CHOICE_C = 1946;
    public static final int CHOICE_D = 1947;
    private Context context;
    private String spriteId;

    public SpriteAttributeDialog(Context context, String spriteId) {
        super(context, R.style.imi_GiftStarDialog);
        this.context = context;
        this.spriteId = spriteId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_chatroom_set_sprite_attributes);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_choice_a).setOnClickListener(this);
        findViewById(R.id.btn_choice_b).setOnClickListener(this);
        findViewById(R.id.btn_choice_c).setOnClickListener(this);
        findViewById(R.id.btn_choice_d).setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 342 by 275 units scaled by CommonDataManager.screenScale. For example, a
        // scale of 1.5 gives 513 by 412 px after the int cast.
        params.width = (int) (342 * CommonDataManager.screenScale);
        params.height = (int) (275 * CommonDataManager.screenScale);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.btn_choice_a) {
            sendChoice(CHOICE_A);
        } else if (id == R.id.btn_choice_b) {
            sendChoice(CHOICE_B);
        } else if (id == R.id.btn_choice_c) {
            sendChoice(CHOICE_C);
        } else if (id == R.id.btn_choice_d) {
            sendChoice(CHOICE_D);
        }
    }

    /**
     * choiceIndex is one of the CHOICE_ values, and the response is cast to JSONObject in onNext.
     */
    private void sendChoice(int choiceIndex) {
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.giftSnRoomParams(spriteId, choiceIndex), 2364))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        // optString returns an empty string when message is missing, so a toast is
                        // shown either way before the dialog dismisses.
                        ToastUtils.showToast(context, jsonObject.optString("message"));
                        dismiss();
                    }
                });
    }
}
