/*
 * Shows a bottom-anchored dialog for accepting a guard summons and claiming its reward.
 * newInstance packs the sender name, message, runway serial, room id and a re-enter flag into the
 * arguments. onActivityCreated unpacks them and fills the views, because by then onAttach has set
 * the context and onCreateView has built the view. The confirm button posts the runway serial and
 * the user id through ChannelApi. Both the success and the error reply toast a result, close the
 * dialog and, when the flag allows, make the host room activity re-enter the given room.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 接收守护对话框
 */
public class AcceptGuardDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and loadArguments; a key changed in only one of them reads
     * back as null, zero or the default.
     */
    public static final String ARG_FROM_NAME = "bundle_from_name";
    public static final String ARG_GIFT_ID = "bundle_gift_id";
    public static final String ARG_GUARD_MSG = "bundle_guard_msg";
    public static final String ARG_RUNWAY_SN = "bundle_runwaysn";
    public static final String ARG_ROOM_ID = "bundle_room_id";
    public static final String ARG_CHANGE_ROOM = "bundle_change_room";

    private Context context;

    private int screenWidth;
    private int contentHeight;

    private View rootView;
    private TextView nameView;
    private TextView contentView;
    private Button confirmButton;
    private TextView tipView;

    private String fromName;
    private int giftId;
    private String guardMsg;
    private String runwaySn;
    private String roomId;

    /**
     * Starts as true, like the getBoolean default in loadArguments, so a missing flag still leads
     * to room re-entry after the reply.
     */
    private boolean changeRoom = true;

    public static AcceptGuardDialog newInstance(
            String fromName, int giftId, String guardMsg, String runwaySn, String roomId,
            boolean changeRoom) {
        AcceptGuardDialog fragment = new AcceptGuardDialog();
        Bundle args = new Bundle();

        args.putString(ARG_FROM_NAME, fromName);
        args.putInt(ARG_GIFT_ID, giftId);
        args.putString(ARG_GUARD_MSG, guardMsg);
        args.putString(ARG_RUNWAY_SN, runwaySn);
        args.putString(ARG_ROOM_ID, roomId);
        args.putBoolean(ARG_CHANGE_ROOM, changeRoom);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window pinned to the bottom lets only the inflated layout show, moving
        // with the style's window animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow()
                .setWindowAnimations(R.style.imi_MobUserDialog_anim);

        rootView = inflater.inflate(R.layout.ivp_accept_guard_dialog, container);

        return rootView;
    }

    @Override
    public void onResume() {
        // The window spans the full width, and its height is 9/16 of the screen width. A 1080 px
        // wide screen gives 1080 * 9 / 16 = 607 px with integer division, which is the same ratio
        // initViews uses for contentHeight.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.getScreenWidth(context) * 9 / 16;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the fields must be read before initViews writes them into the text views,
        // and the views must exist before bindListeners attaches the click handler.
        loadArguments();
        initViews();
        bindListeners();
        loadData();
    }

    public void loadArguments() {
        Bundle args = getArguments();
        fromName = args.getString(ARG_FROM_NAME);
        guardMsg = args.getString(ARG_GUARD_MSG);
        runwaySn = args.getString(ARG_RUNWAY_SN);
        giftId = args.getInt(ARG_GIFT_ID);
        roomId = args.getString(ARG_ROOM_ID);
        changeRoom = args.getBoolean(ARG_CHANGE_ROOM, true);
    }

    public void initViews() {
        confirmButton = (Button) ViewFinder.findViewById(rootView, R.id.accept_guard_btn);
        nameView = (TextView) ViewFinder.findViewById(rootView, R.id.accept_guard_tv_name);
        contentView = (TextView) ViewFinder.findViewById(rootView, R.id.accept_guard_tv_content);

        // contentHeight repeats the dialog height so the name label sits at a fixed fraction of
        // the visible area. At 1080 px wide the left margin is (int)(1080 * 0.31) = 334 and the
        // top margin is (int)(607 * 0.25) = 151.
        screenWidth = ScreenUtil.getScreenWidth(context);
        contentHeight = screenWidth * 9 / 16;
        ScreenUtil.setMargins(nameView, (int) (screenWidth * 0.31), (int) (contentHeight * 0.25), 0, 0);

        nameView.setText("来自" + fromName + "的召唤");
        contentView.setText(guardMsg);
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    public void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept_guard_btn) {
            requestReward();
        }
    }

    public void requestReward() {
        // A user id of zero or less sends no request; the string imi_login_prompt_dlg_msg is
        // toasted instead.
        int userId = CommonDataManager.getUserInfo(context).userId;
        if (userId > 0) {
            HashMap<String, Object> params = ApiRequestFactory.runwaySnParams(userId, runwaySn);
            RtHttpClient.create(context)
                    .setObservable(ChannelApi.requestFourth(params, 2196))
                    .execute(new ResponseCallback() {

                        @Override
                        public void onNext(Object o) {
                            // The reply body is cast to a JSONObject. handleResponse reads it with
                            // optInt, so a missing prize or awardType reads as 0.
                            handleResponse((JSONObject) o);
                        }

                        void handleResponse(JSONObject result) {
                            int prize = result.optInt("prize");
                            int awardType = result.optInt("awardType");
                            // Only award type 0 gives a toast, with the prize formatted into the
                            // gold reward string. Any other type shows nothing but still closes
                            // the dialog.
                            switch (awardType) {
                                case 0: // 金币
                                    ToastUtils
                                            .showToast(context, context.getString(R.string
                                                    .imi_runway_gold_reward, String.valueOf(prize)));
                                    break;
                                default:
                                    break;
                            }
                            dismissAndReenterRoom();

                        }

                        @Override
                        protected void onResultError(ApiException e) {
                            // Error code 501 gets its own failure toast, and every other code
                            // falls back to the callback's default handling. Either way the dialog
                            // closes just as it does after a success.
                            if (e.getCode() == 501) {
                                ToastUtils.showToast(context, R.string.imi_runway_gift_fail);
                            } else {
                                super.onResultError(e);
                            }
                            dismissAndReenterRoom();
                        }
                    });
        } else {
            ToastUtils.showToast(context, R.string.imi_login_prompt_dlg_msg);
        }
    }

    public void dismissAndReenterRoom() {
        // The reply may come after the room went to the background and saved its state.
        dismissAllowingStateLoss();
        // Re-entry needs both the flag from the arguments and a host of type
        // RoomLayoutInitActivity; with any other host the dialog just closes.
        if (changeRoom && context instanceof RoomLayoutInitActivity) {
            ((RoomLayoutInitActivity) context).reEnterRoom(roomId);
        }
    }
}
