/*
 * Full-screen dialog fragment that shows the skill/prop description layout and closes on the OK
 * button or on a tap outside the content block. newInstance stores the SkillBean in the arguments.
 * The lifecycle then runs in order: onAttach keeps the activity as context, and onCreateView
 * styles the window and inflates the layout. After that, onActivityCreated reads the bean, binds
 * views, wires clicks and calls the onViewReady hook. onResume stretches the window to fill the
 * screen.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.app.Activity;
import android.content.Context;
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

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;

/**
 * 技能道具说明对话框
 */
public class SkillPropsDialog extends DialogFragment {

    private View rootView;
    private Context context;
    private Button btnOk;
    private View rlContent;

    private SkillBean skillBean;

    /**
     * The bean goes through the arguments Bundle under the "skillBean" key, which is the key
     * loadArguments reads back.
     */
    public static SkillPropsDialog newInstance(SkillBean skillBean) {
        SkillPropsDialog skillPropsDialog = new SkillPropsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("skillBean", skillBean);
        skillPropsDialog.setArguments(bundle);
        return skillPropsDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Depends on context, which onAttach sets before onCreateView runs. The window background
        // is the imi_black_80 colour resource, and the window is centred.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.imi_black_80)));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true); // 点击外部空白区域，关闭dialog

        rootView = inflater.inflate(R.layout.ivp_dialog_skill_props, container);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters. initViews must run before setListeners, because the listeners are
        // attached to the views it looks up, and onViewReady runs last, after the bean and views
        // exist.
        loadArguments();
        initViews();
        setListeners();
        onViewReady();
    }

    public void loadArguments() {
        skillBean = (SkillBean) getArguments().getSerializable("skillBean");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, once the dialog window exists, so the window fills the screen
        // in both directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        btnOk = (Button) rootView.findViewById(R.id.dialog_skill_props_btn_ok);
        rlContent = rootView.findViewById(R.id.ivp_dialog_skill_rl);
    }

    private void setListeners() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This empty handler makes the content block consume its own taps. Without it, those taps
        // would reach rootView, whose click listener dismisses the dialog.
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Empty hook called last from onActivityCreated. A subclass can override it to fill the views
     * once the bean and views are available.
     */
    public void onViewReady() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here for onCreateView, which reads colours through this context.
        context = activity;
    }


}
