/*
 * Shows a guard-status dialog anchored to the bottom of the screen. newInstance stores the
 * GuardInfo, user id and room id as fragment arguments, and onAttach reads them back.
 * onViewCreated then binds the views, fills the texts and builds a task adapter and a record
 * adapter from the info. The two tab buttons swap which adapter the single RecyclerView shows, and
 * the recharge button opens a RoomGuardPayDialog for the same room and user. onResume sizes and
 * places the window each time the dialog comes back.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import adapter.GuardRecordAdapter;
import adapter.GuardTaskAdapter;
import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.sdk.R;

public class GuardDialog extends DialogFragment implements View.OnClickListener {

    /**
     * This is the argument key for the GuardInfo. The user and room ids use literal keys, which
     * onAttach must spell the same way.
     */
    public static final String ARG_GUARD_INFO = "KEY_GUARD_INFO";

    private RecyclerView recyclerView;
    private View taskButton;
    private View recordButton;
    private TextView remainText;
    private TextView currentValueText;
    private TextView diffText;

    private GuardInfo guardInfo;
    private GuardTaskAdapter taskAdapter;
    private GuardRecordAdapter recordAdapter;

    private int userId;
    private String roomId;

    private RoomGuardPayDialog rechargeDialog;

    /**
     * Fragment arguments are kept by the framework and restored if the dialog is recreated, and
     * onAttach rebuilds its fields from them.
     */
    public static GuardDialog newInstance(GuardInfo info, int userId, String roomId) {
        GuardDialog fragment = new GuardDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GUARD_INFO, info);
        args.putInt("userId", userId);
        args.putString("roomId", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Expects the arguments from newInstance; a dialog created without them has a null bundle
        // here.
        Bundle bundle = getArguments();
        guardInfo = bundle.getParcelable(ARG_GUARD_INFO);
        userId = bundle.getInt("userId");
        roomId = bundle.getString("roomId");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no frame around the content, and theme 0 lets DialogFragment pick its default
        // theme for that style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment adds the view itself.
        return inflater.inflate(R.layout.ivp_chatroom_guard_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        // guardInfo comes from onAttach, which runs before this.
        showGuardInfo(guardInfo);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskButton = view.findViewById(R.id.btn_guard_task);
        recordButton = view.findViewById(R.id.btn_guard_record);
        taskButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        view.findViewById(R.id.btn_guard_recharge).setOnClickListener(this);

        remainText = (TextView) view.findViewById(R.id.tv_guard_remain);
        currentValueText = (TextView) view.findViewById(R.id.tv_guard_current_value);
        diffText = (TextView) view.findViewById(R.id.tv_diff_silver2gold);
    }

    public void showGuardInfo(GuardInfo info) {
        // The remaining-days text and both value texts are built first, but only one value text is
        // shown. A silver value of 600 or more shows the gold text, whose format gets the gold
        // prefix followed by a line break, and hides the difference line. A value of 599 shows the
        // silver text and the amount still needed to upgrade. Both texts format
        // getSilverDeamonVal.
        remainText.setText(String.format(getResources().getString(R.string.imi_guard_remain), info.getSilverDeamonDay()));
        Spanned silverDeamonValueHtml = Html.fromHtml(String.format(getResources().getString(R.string.imi_guard_current_value_silver), info.getSilverDeamonVal()));
        Spanned goldDeamonValueHtml = Html.fromHtml(String.format(getResources().getString(R.string.imi_guard_current_value_gold), getResources().getString(R.string.imi_guard_current_value_gold_prefix) + "<br />", info.getSilverDeamonVal()));
        if (info.getSilverDeamonVal() >= 600) {
            currentValueText.setText(goldDeamonValueHtml);
            diffText.setVisibility(View.GONE);
        } else {
            currentValueText.setText(silverDeamonValueHtml);
            diffText.setText(String.format(getResources().getString(R.string.imi_guard_diff_value), info.getUpgradeToGoldDeamon()));
        }

        // Both adapters are rebuilt on each call, and the task list is shown first.
        taskAdapter = new GuardTaskAdapter(info.getTaskList());
        recordAdapter = new GuardRecordAdapter(info.getRecords());

        recyclerView.setAdapter(taskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWindowLayout();
    }

    private void updateWindowLayout() {
        // Sets full width, bottom gravity and a height of ScreenUtil.getBaseHeight plus 127,
        // applied on every resume. Taps outside close the dialog whether or not a window exists.
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = ScreenUtil.getBaseHeight(getActivity()) + 127;
            windowParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowParams);
            window.setWindowAnimations(R.style.imi_MobUserDialog_anim);
        }
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two colors mark which tab is active; switching tabs only swaps the adapter, so both
        // lists keep their data.
        int onColor = ContextCompat.getColor(getActivity(), R.color.imi_guard_selected);
        int offColor = ContextCompat.getColor(getActivity(), R.color.imi_guard_normal);
        if (id == R.id.btn_guard_task) {
            taskButton.setBackgroundColor(onColor);
            recordButton.setBackgroundColor(offColor);
            recyclerView.setAdapter(taskAdapter);
        } else if (id == R.id.btn_guard_record) {
            taskButton.setBackgroundColor(offColor);
            recordButton.setBackgroundColor(onColor);
            recyclerView.setAdapter(recordAdapter);
        } else if (id == R.id.btn_guard_recharge) {
            // The payment dialog is created once with the room id, user id and 2, then shown again
            // on later taps.
            if (rechargeDialog == null) {
                rechargeDialog = RoomGuardPayDialog.newInstance(roomId, userId, 2);
            }
            rechargeDialog.show(getActivity().getSupportFragmentManager(), RoomGuardPayDialog.class.getSimpleName());
        }
    }
}
