/*
 * Shows the goddess mission list as a bottom-anchored dialog and lets the user claim rewards from
 * it. newInstance puts the room id into the fragment arguments, and onAttach keeps the activity as
 * the context. onCreateView inflates the layout, and onActivityCreated reads the room id, builds
 * the RecyclerView with a MissionAdapter and requests the mission list. The adapter calls back
 * into onMissionProgress, which sends a claim request for that mission and room; on success it
 * marks the row's bean and refreshes only that row. Both requests go through RtHttpClient and hand
 * their typed responses to inner handleResponse methods.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionBean;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionResponse;
import com.welvidor.natives.ivp.chatroom.entity.ObtainGoddnessMissionResponse;
import com.welvidor.natives.ivp.common.util.AlignedImageSpan;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;
import adapter.MissionAdapter;
import callback.ResponseCallback;
import listener.GoddessMissionListener;
import params.ApiRequestFactory;
import request.ApiService;

public class GoddessMissionDialog extends DialogFragment implements GoddessMissionListener {
    private static final String ARG_ROOM_ID = "roomId";
    private RecyclerView recyclerView;
    private View rootView;

    private MissionAdapter adapter;

    private String roomId;
    private Context context;

    /**
     * The room id travels in the arguments Bundle so it is kept with the fragment, and
     * readArguments reads it back.
     */
    public static GoddessMissionDialog newInstance(String roomId) {
        GoddessMissionDialog goddessMissionDialog = new GoddessMissionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ROOM_ID, roomId);
        goddessMissionDialog.setArguments(args);
        return goddessMissionDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup is done here because the dialog exists by onCreateView. It sets a
        // transparent background, bottom gravity and the style's enter and exit animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);

        rootView = inflater.inflate(R.layout.ivp_shark_pop_goddness_mission, container);

        return rootView;
    }

    @Override
    public void onResume() {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width fills the screen, and height is 1.10 times the screen height reported by
        // ScreenUtil. For example, a 1920 px tall screen gives 2112 px. This relies on context
        // having been set in onAttach.
        params.height = (int) (ScreenUtil.getScreenHeight(context) * 1.10);
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters here. roomId must be read before any claim request, and the adapter
        // must exist before the list response arrives and calls setNewData.
        super.onActivityCreated(savedInstanceState);

        //读取参数
        readArguments();

        //初始化列表
        initRecyclerView();

        //初始化监听器
        initListeners();

        //加载数据
        initData();
    }

    public void readArguments() {
        roomId = getArguments().getString(ARG_ROOM_ID);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // The dialog passes itself as the GoddessMissionListener, so adapter events reach
        // onMissionProgress.
        adapter = new MissionAdapter(this, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        TextView tvDeafult = (TextView) rootView.findViewById(R.id.imi_shark_goddness_tv_default_1);
        decorateText(tvDeafult);
    }

    private void initListeners() {

    }

    private void initData() {
        loadMissionList();
    }

    /**
     * Every progress event from the adapter is treated as a claim for that row's mission.
     */
    @Override
    public void onMissionProgress(int position, int missionId) {
        obtainReward(position, missionId);
    }

    @Override
    public void onMissionUpdated(int missionId, int currentProgress, GoddnessMissionBean updatedMission) {

    }

    /**
     * position is the adapter index of the claimed mission. It is final so the response callback
     * can update that row.
     */
    private void obtainReward(final int position, int missionId) {
        //领取奖励
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint33(ApiRequestFactory.taskRoomUserParams(roomId, missionId), 2367))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((ObtainGoddnessMissionResponse) object);
                    }

                    public void handleResponse(ObtainGoddnessMissionResponse obtainGoddnessMissionResponse) {
                        // A result of 0 toasts the server message. A result of 1 sets the bean's
                        // status to 2 and redraws that single row. Any other result does nothing.
                        if (obtainGoddnessMissionResponse.getResult() == 0) {//失败
                            ToastUtils.showToast(context, obtainGoddnessMissionResponse.getMessage());
                        } else if (obtainGoddnessMissionResponse.getResult() == 1) {//成功
                            ((GoddnessMissionBean) adapter.getData().get(position)).setStatus(2);
                            // Only the claimed row is redrawn, not the whole list.
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    /**
     * The mission list is requested with user-based params and no room id. A null list in the
     * response leaves the adapter's current data unchanged.
     */
    private void loadMissionList() {

        //加载任务列表
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint32(ApiRequestFactory.paramsWithUserId(), 2366))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((GoddnessMissionResponse) object);
                    }

                    public void handleResponse(GoddnessMissionResponse goddnessMissionResponse) {
                        if (goddnessMissionResponse.getList() != null) {
                            // setNewData replaces the adapter's data, and notifyDataSetChanged
                            // then redraws all rows.
                            adapter.setNewData(goddnessMissionResponse.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Rebuilds the TextView's text with an AlignedImageSpan over the single character at index 33.
     * The text must therefore be at least 34 characters long, or setSpan throws
     * IndexOutOfBoundsException. SPAN_INCLUSIVE_INCLUSIVE lets the span also cover text inserted
     * at its edges.
     */
    private void decorateText(TextView textView) {
        // 在文字的第 33 个字符处显示图片
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        AlignedImageSpan imageSpan = new AlignedImageSpan(context, R.drawable.ivp_bg_goddnes_mission_bottom_tv);
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        spannableString.setSpan(imageSpan, 33, 34, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.append(spannableString);
        textView.setText(stringBuilder);
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is the hosting Activity. onResume, the layout manager and both requests use
        // it.
        super.onAttach(activity);
        this.context = activity;
    }
}
