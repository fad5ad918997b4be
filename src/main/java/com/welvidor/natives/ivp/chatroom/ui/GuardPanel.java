/*
 * Shows the room's guard panel: a horizontal list of guard users, a buy/manage button and an
 * optional summon button, sliding in and out with a vertical translate animation. The host
 * activity must call setData first, because it fills the list, creates the adapter and builds both
 * animations that updateGuards, showPanel and hidePanel later use. A buy click goes to a
 * GuardListener, a summon click opens an input dialog whose text is posted to the server, and a
 * tap on a list item fetches that user's profile into a reused HonorFansDialog. guardType is set
 * by setData and updateGuards, and it decides both the button look and which listener method a buy
 * click calls.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.bean.mainpage.CommonResultResponse;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ByteLengthFilter;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.common.widget.HonorFansDialog;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import adapter.GuardUserAdapter;
import callback.ResponseCallback;
import listener.ViewClickListener;
import params.ApiRequestFactory;
import request.ApiService;
import request.ChannelApi;

/**
 * 房间守护面板
 */

public class GuardPanel extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "GuardPanel";
    private RoomLayoutInitActivity activity;
    private View rootView; // 容器
    private HonorFansDialog userInfoDialog; // 查看用户资料

    private List<GuardUserInfo> guardUsers = new ArrayList<>(); // 守护信息
    private GuardUserAdapter guardAdapter;

    /**
     * Set to true as soon as showPanel starts and to false as soon as hidePanel starts, not when
     * the animation ends; setShow changes it without animating.
     */
    private boolean shown; // 面板是否显示
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Vertical offset in pixels that the panel slides in from and out to. It is zero until setData
     * supplies it, and the animations are built from it only once, in initAnimations.
     */
    private int animFromY;

    private EnterRoomData roomData;
    private RoomAudienceInfo audienceInfo;

    // UI
    private Button buyButton;
    private Button summonButton;


    /**
     * Guard level taken from the room data, handled as 0 to 3 in updateButtons; any value other
     * than 2 or 3 is treated as a plain buyer on click.
     */
    private int guardType;

    /**
     * Receives buy or manage clicks; while it is null, buy clicks do nothing.
     */
    private GuardListener listener;

    public interface GuardListener {
        void onBuyGuard();

        void onRechargeGuard();
    }

    public GuardPanel(@NonNull Context context) {
        this(context, null);
    }

    public GuardPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.animFromY = 0;
        // Because of this cast, the panel can only be created with a RoomLayoutInitActivity as its
        // context; any other context throws ClassCastException.
        activity = (RoomLayoutInitActivity) context;
        // Inflated with attachToRoot true, so the layout becomes this FrameLayout's child and the
        // returned rootView is this panel itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_guard_panel, this, true);
    }

    public void setData(EnterRoomData data, int guardPanelAnimFromY, ArrayList<GuardUserInfo> guardUserInfos) {
        roomData = data;
        animFromY = guardPanelAnimFromY;
        // Appends to the list, which is the same list object later handed to the adapter.
        guardUsers.addAll(guardUserInfos);

        // Must be read before initViews, which passes it to updateButtons.
        guardType = roomData.getDeamonType();
        initViews();
        bindListeners();
        initAnimations();
    }

    private void initViews() {
        TextView titleDesc = (TextView) rootView.findViewById(R.id.tv_guard_title_desc);
        // The format call fills the host's nickname into the title template.
        titleDesc.setText(String.format(activity.getString(R.string.imi_mod_guard), roomData.getZNickName()));
        RecyclerView guardListView = (RecyclerView) rootView.findViewById(R.id.recycler_guardList);
        guardListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps a reference to guardUsers, so updateGuards can refresh the list by
        // editing it in place.
        guardAdapter = new GuardUserAdapter(guardUsers);
        guardListView.setAdapter(guardAdapter);

        buyButton = (Button) rootView.findViewById(R.id.btn_guard_buy);
        summonButton = (Button) rootView.findViewById(R.id.btn_guard_summon);
        // 是否显示召唤按钮
        updateButtons(guardType);


    }

    /**
     * Type 0 or 1 shows the normal buy background and hides summon. Type 2 shows the manage
     * background without summon. Type 3 shows manage plus summon. Any other value leaves both
     * buttons unchanged.
     */
    private void updateButtons(int guardType) {
        switch (guardType) {
            case 0:
            case 1:
                //守护购买（普通）
                buyButton.setBackgroundResource(R.drawable.ivp_common_guard_buy_btn);
                summonButton.setVisibility(GONE);
                break;
            case 2:
                //守护管理
                buyButton.setBackgroundResource(R.drawable.ivp_guard_manage);
                summonButton.setVisibility(GONE);
                break;
            case 3:
                //守护管理
                buyButton.setBackgroundResource(R.drawable.ivp_guard_manage);
                summonButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
        summonButton.setOnClickListener(this);
        guardAdapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view, final int position) {
                //守护详情
                showUserInfo(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_guard_buy) {
            if (listener != null) {
                // Types 2 and 3 already have a guard to manage, so they call onRechargeGuard; type
                // 0, 1 or any unknown value calls onBuyGuard.
                if (guardType != 2 && guardType != 3) {
                    //购买普通守护(守护获取）
                    listener.onBuyGuard();
                } else {
                    //守护管理
                    listener.onRechargeGuard();
                }
            }
        } else if (id == R.id.btn_guard_summon) {
            // Inflated with a null parent because the view is handed to the dialog as its content.
            final View summonDialogView = LayoutInflater.from(activity).inflate(R.layout.ivp_guard_summon_dialog, null);
            final EditText summonInput = (EditText) summonDialogView.findViewById(R.id.et_guard_summon);
            // 设置字符最大长度
            summonInput.setFilters(new InputFilter[]{new ByteLengthFilter(40)});
            new CustomAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.imi_guard_summon_dialog_title))
                .setContentView(summonDialogView)
                .setPositiveButton(activity.getString(R.string.imi_guard_summon_dialog_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Trimmed so that input made only of spaces counts as empty.
                            String summonContent = summonInput.getText().toString().trim();
                            if (TextUtils.isEmpty(summonContent)) {
                                ToastUtils.showToast(activity, activity.getString(R.string.imi_guard_summon_dialog_empty_hint));
                                return;
                            }
                            // The summon is sent only when the room data reports vip 9 or above;
                            // for example, vip 8 gets the hint toast and no request is made.
                            if (roomData.getVip() < 9) {
                                ToastUtils.showToast(activity, activity.getString(R.string.imi_guard_summon_dislog_vip_hint));
                                return;
                            }
                            sendSummon(summonContent);
                        }
                    }
                ).create().show();
        }
    }

    /**
     * 发送召唤请求
     */
    private void sendSummon(String summonContent) {
        // Request parameters are built from the viewer's uid, the room id and the trimmed text;
        // the message in the server's result is shown as a toast.
        HashMap<String, Object> sendSummonParams = ApiRequestFactory.userRoomContentParams(roomData.getUid(), roomData.getRoomId(), summonContent);
        RtHttpClient.create(activity)
            .setShowWaitDialog(true)
            .setObservable(ApiService.<CommonResultResponse>requestEndpoint27(sendSummonParams, 2381))
            .execute(new ResponseCallback<CommonResultResponse>() {
                @Override
                public void onResult(CommonResultResponse response) {
                    ToastUtils.showToast(activity, response.getMessage());
                }
            });
    }

    private void initAnimations() {
        Logger2.info(TAG, "000 guardPanelAnimFromY: " + animFromY);
        // Starts offset by animFromY and ends at the laid-out position after 250 ms; for example,
        // animFromY 600 slides the panel up by 600 px.
        showAnimation = new TranslateAnimation(0, 0, animFromY, 0);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setDuration(250);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the slide-in can be seen, since hideAnimation
                // leaves the panel GONE.
                GuardPanel.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Mirror of showAnimation. The panel is set GONE only when this animation ends, so it
        // stays visible while it slides out.
        hideAnimation = new TranslateAnimation(0, 0, 0, animFromY);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(250);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GuardPanel.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showUserInfo(final int position) {
        // position comes from the adapter's click and indexes the same list the adapter shows.
        final GuardUserInfo guardUser = guardUsers.get(position);


        RtHttpClient.create(activity)
            .setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdOnlyParams2(guardUser.getUid()), 2185))
            .execute(new ResponseCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    Gson gson = new Gson();
                    // Parses the raw JSON with Gson into RoomAudienceInfo and keeps the result in
                    // the field.
                    audienceInfo = gson.fromJson(response.toString(), RoomAudienceInfo.class);
                    // A single dialog is created on first use and reused for later taps.
                    if (userInfoDialog == null) {
                        userInfoDialog = new HonorFansDialog(activity, R.style.imi_GiftStarDialog);
                    }
                    // If the dialog is already showing, the new reply is dropped rather than
                    // replacing what is on screen.
                    if (!userInfoDialog.isShowing()) {
                        audienceInfo.setType(0);
                        // The data, including the guard user's own type, goes through the
                        // three-argument show, and then the no-argument Dialog.show displays the
                        // dialog. The size is applied after the window is shown.
                        userInfoDialog.show(audienceInfo, guardUser.getType(), roomData);
                        userInfoDialog.show();
                        setDialogDimens(userInfoDialog);
                    }
                }
            });
    }

    /**
     * 刷新守护信息
     */
    public void updateGuards(List<GuardUserInfo> guardUserInfos, int type) {
        // Clears and refills the list the adapter holds, then notifies, so no new adapter is
        // needed. This must run after setData, which creates the adapter.
        guardUsers.clear();
        guardUsers.addAll(guardUserInfos);
        guardAdapter.notifyDataSetChanged();
        // 更新购买按钮、是否显示召唤按钮
        updateButtons(type);
        // Stored so that later buy clicks are routed by the new type.
        guardType = type;
    }

    public void showPanel() {
        // shown becomes true immediately, before the 250 ms slide finishes.
        startAnimation(showAnimation);
        shown = true;
    }

    public void hidePanel() {
        startAnimation(hideAnimation);
        shown = false;
    }

    public void setShow(boolean shown) {
        this.shown = shown;
    }

    public boolean getShow() {
        return shown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true for the down event makes this view the target of the whole gesture,
            // so taps on the panel's empty area do not reach views behind it.
            case MotionEvent.ACTION_DOWN:
                // 消费按下事件
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setDialogDimens(HonorFansDialog dialog) {
        // Nothing is resized if the dialog has no window.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            float scale = CommonDataManager.screenScale;
            // The size is a fixed 340 by 420 units times the screen scale; for example, scale 2.0
            // gives 680 by 840 pixels, truncated by the int cast.
            params.width = (int) (340 * scale);
            params.height = (int) (420 * scale);

            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 加载守护信息
     */
    public void loadGuardInfo(ResponseCallback<GuardInfo> callback) {
        // Reads roomData, so setData must have run first. A wait dialog is shown during the load,
        // and the GuardInfo goes only to the caller's callback; the panel keeps nothing from it.
        HashMap<String, Object> paramsMap = ApiRequestFactory.userRoomParams3(roomData.getUid(), roomData.getRoomId());
        RtHttpClient.create(activity)
            .setShowWaitDialog(true)
            .setObservable(ApiService.<GuardInfo>requestEndpoint40(paramsMap, 2378))
            .execute(callback);
    }

    public void setOnGuardListener(GuardListener guardListener) {
        listener = guardListener;
    }

}
