/*
 * Floating task-centre widget for the live room: an assistant icon that, when tapped, slides out
 * buttons for the roller draw, the daily sign-in and an optional festival task. The constructor
 * binds views, builds the slide animations and wires clicks. It then loads task state from the
 * server and, once per day for logged-in users who are not new, requests sign-in data. Each task
 * response rewrites the festival fields and rebuilds both animator sets, whose distances depend on
 * visibleCount. Sign-in runs through requestSignIn, then the sign-in dialog, then a tip dialog.
 * The host uses refresh and trySignIn to collapse, reload and show a deferred sign-in.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.response.SignInStatusResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.RollerGiftDialog;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import request.ApiService;
import request.ChannelApi;
import dialog.vip.FestivalDialog;
import dialog.vip.SignInDialog;
import app.image.ImageLoader;
import app.callback.DoneCallback;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import app.support.ClickGuard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间新手任务
 *
 */
public class TaskView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "TaskView";

    private Context context;
    private ImageView ivAssistant;
    private View llRoller; // 滚筒抽奖
    private View llDaily; // 每日任务
    private View llFestivalTask; // 节假日任务
    private TextView tvFestivalTask;
    private ImageView ivFestivalTask;
    private AnimationDrawable assistantAnim;
    private CustomAlertDialog tipDialog;

    private AnimatorSet showAnim;
    private AnimatorSet hideAnim;

    /**
     * Flipped in step with which animator set is started. It changes when an animation starts, not
     * when it ends.
     */
    private boolean expanded; // 功能按钮是否张开状态
    /**
     * Written by refresh from checkDailyTaskDue and consumed once by trySignIn.
     */
    private boolean pendingSignIn; // 是否有每日签到的提示信息等待显示

    private int hasFestivalTask = 0; // 是否有节假日任务 0：没有 1：有
    private String festivalTaskName = ""; // 节日任务名称
    private String festivalTaskIcon = ""; // 节日任务头像

    /**
     * Counts the buttons added to the animations so far: the roller always, the daily button
     * unless the user is new, and the festival button when hasFestivalTask is 1. Each show
     * animator uses the value current when it is built.
     */
    private int visibleCount = 1; // 用于计算动画初始位置和移动距离

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
        setupAnimators();
        // setupAnimators runs before setListeners, when hasFestivalTask is still 0, so the
        // festival button has no animation until a task response calls setupAnimators again.
        setListeners();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ivp_fragment_live_task, this);
        ivAssistant = (ImageView) rootView.findViewById(R.id.iv_assistant);
        llRoller = rootView.findViewById(R.id.ll_roller);
        llDaily = rootView.findViewById(R.id.ll_daily);
        llFestivalTask = rootView.findViewById(R.id.ll_festival_task);
        tvFestivalTask = (TextView) rootView.findViewById(R.id.tv_festival_task);

        ivFestivalTask = (ImageView) rootView.findViewById(R.id.iv_festival_task);
    }

    private void setListeners() {
        ivAssistant.setOnClickListener(this);
        llRoller.setOnClickListener(this);
        llDaily.setOnClickListener(this);
        llFestivalTask.setOnClickListener(this);
        // loadTasks is asynchronous. The sign-in check below runs without waiting for its
        // response.
        loadTasks();
        // 判断是否需要显示签到浮层
        if (checkDailyTaskDue()) {
            requestSignIn();
        }
    }

    private void toggleAssistant() {
        if (expanded) {
            hideAnim.start();
            expanded = false;
        } else {
            showAnim.start();
            expanded = true;
        }
    }

    /**
     * 初始化动画
     */
    private void setupAnimators() {
        // Both sets are replaced with new ones, so a rebuild after a task response discards the
        // earlier animators instead of adding to them.
        visibleCount = 1;
        showAnim = new AnimatorSet();
        hideAnim = new AnimatorSet();

        addSlideAnimation(llRoller);

        if (!isNewUser()) {
            visibleCount++;
            addSlideAnimation(llDaily);
        }

        if (hasFestivalTask == 1) { // 如果为0 表示没有节日活动
            visibleCount++;
            addSlideAnimation(llFestivalTask);
        }
    }

    private void addSlideAnimation(View view) {
        ObjectAnimator showAnim = createShowAnimator(view);
        // Every show animator is added to one set and every hide animator to the other with plain
        // play calls, so all buttons move at the same time.
        this.showAnim.play(showAnim);

        ObjectAnimator hideAnim = createHideAnimator(view);
        this.hideAnim.play(hideAnim);
    }

    /**
     * 隐藏动画
     *
     * @param view
     * @return
     */
    private ObjectAnimator createHideAnimator(final View view) {
        // Hiding slides the view back to translationX 0 and sets it GONE once the slide ends.
        ObjectAnimator objectAnimator = createTranslationAnimator(view, 0);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
            }
        });

        return objectAnimator;
    }

    /**
     * 显示动画
     *
     * @param view
     * @return
     */
    private ObjectAnimator createShowAnimator(final View view) {
        // The target offset is visibleCount × 60 dp at the moment this button is added. With all
        // three buttons, the roller goes to 60 dp, daily to 120 dp and festival to 180 dp. For a
        // new user with a festival task, the roller goes to 60 dp and festival to 120 dp.
        ObjectAnimator objectAnimator = createTranslationAnimator(view, DensityUtil.dip2px(context, visibleCount * 60));

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes VISIBLE at the start so the slide-out can be seen.
                view.setVisibility(VISIBLE);
            }
        });

        return objectAnimator;
    }

    @NonNull
    private ObjectAnimator createTranslationAnimator(View view, float value) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", value);
        // Both directions last 250 ms.
        objectAnimator.setDuration(250);
        return objectAnimator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_roller:
                // Only negative ids trigger the login prompt here. checkLogin, used for the daily
                // button, treats 0 as logged out as well.
                if (getUid() < 0) {
                    ((BaseActivity2) context).showLoginPromptDlg(2333);
                    return;
                }

                RollerGiftDialog rollerGiftDialog = new RollerGiftDialog(context, R.style.imi_GiftStarDialog,
                        String.valueOf(getUid()), "", CommonDataManager.getUserInfo(context).userSecretKey);
                WindowManager.LayoutParams layoutParams = rollerGiftDialog.getWindow().getAttributes();
                // The dialog size is 298 × 400 scaled by CommonDataManager.screenScale; a scale of
                // 2 gives 596 × 800. The attributes are applied before show.
                layoutParams.width = (int) (CommonDataManager.screenScale * 298);
                layoutParams.height = (int) (CommonDataManager.screenScale * 400);
                rollerGiftDialog.getWindow().setAttributes(layoutParams);
                rollerGiftDialog.show();
                break;
            case R.id.ll_daily:
                if (checkLogin()) {
                    // Nothing is sent when ClickGuard reports the tap as a duplicate.
                    if (!ClickGuard.isDuplicate()) {
                        requestSignIn();
                    }
                }
                break;
            case R.id.ll_festival_task:
                FestivalDialog festivalDialog = new FestivalDialog();

                Bundle bundle = new Bundle();
                bundle.putString("festival_name", festivalTaskName);
                // Only the festival name is passed to the dialog, under "festival_name"; the icon
                // stays in this view.
                festivalDialog.setArguments(bundle);

                festivalDialog.show(((BaseActivity2) context).getSupportFragmentManager(),
                        context.getString(R.string.imi_festival_dialog_tag));
                // The dismiss listener is set after show. On dismiss, loadTasks runs again, so the
                // festival button's text, icon and animation follow the server's latest flags.
                festivalDialog.setDismissListener(new DoneCallback() {
                    @Override
                    public void onDone() {
                        //关掉该弹窗的时候去重新请求任务列表，判断是否还显示节假日任务
                        loadTasks();
                    }
                });

                break;
            case R.id.iv_assistant:
                toggleAssistant();
                break;
        }
    }

    /**
     * Collapses the menu if it is open and records whether a sign-in is due, for trySignIn to act
     * on later. checkDailyTaskDue also stores today's date, so a second refresh on the same day
     * leaves pendingSignIn false.
     */
    public void refresh() {
        if (expanded) {
            hideAnim.start();
            expanded = false;
        }

        pendingSignIn = checkDailyTaskDue();
        loadTasks();
    }

    private void loadTasks() {
        HashMap<String, Object> paramsMap = ApiRequestFactory
                .userIdParams(CommonDataManager.getUserInfo(context).userId);
        RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(paramsMap, 2163))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object response) {
                        // The response is cast to JSONObject. Every key is read with getInt or
                        // getString, so a missing key throws JSONException. The exception is only
                        // printed, and the steps after the failing read, including the animator
                        // rebuild, are skipped.
                        bindTasks((JSONObject) response);
                    }

                    private void bindTasks(JSONObject jsonObject) {
                        try {
                            int newUserTask = jsonObject.getInt("newUserTask"); //新手任务
                            int dayTask = jsonObject.getInt("dayTask"); //一天观看完成
                            int signTask = jsonObject.getInt("signTask"); //签到
                            int festivalTask = jsonObject.getInt("festivalTask"); //节假日任务

                            festivalTaskName = jsonObject.getString("festivalTaskName");
                            festivalTaskIcon = jsonObject.getString("festivalTaskIcon");
                            hasFestivalTask = jsonObject.getInt("hasFestivalTask");
                            /*
                            四个任务都完成时，任务中心的动画不显示
                             */

                            if (newUserTask != 0 &&
                                    dayTask != 0 &&
                                    festivalTask != 0 &&
                                    signTask != 0) {
                                // An image resource of 0 clears the assistant icon when all four
                                // task flags are non-zero. Otherwise the frame animation drawable
                                // is loaded and started, and getAnim returns it.
                                ivAssistant.setImageResource(0);
                            } else {
                                ivAssistant.setImageResource(R.drawable.ivp_common_assistant_anim);
                                assistantAnim = (AnimationDrawable) ivAssistant.getDrawable();
                                assistantAnim.start();
                            }

                            // The festival text and icon change only when the flag is 1. With 0,
                            // whatever the views last showed remains.
                            if (hasFestivalTask == 1) {
                                tvFestivalTask.setText(festivalTaskName);
                                ImageLoader.loadWithTransform(context, ivFestivalTask, festivalTaskIcon);
                            }
                            // Rebuilt once hasFestivalTask is known, so the festival button joins
                            // the animations and raises visibleCount.
                            setupAnimators();
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Returns true at most once per calendar day per user. Users with uid <= 0, and new users,
     * always get false, and nothing is stored for them. Otherwise, if the stored value under the
     * uid-specific key differs from today's yyyy-MM-dd string, or is absent, today's string is
     * stored and true is returned. A second call the same day finds the strings equal and returns
     * false.
     */
    private boolean checkDailyTaskDue() {
        // 每天只在第一次检查时返回true
        if (getUid() <= 0 || isNewUser()) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar and SimpleDateFormat use the device's default time zone, so the day changes at
        // local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String toDayDate = format.format(calendar.getTime());
        String lastCheckDate = PreferenceHelper.getString3("showDailyTaskEachDay-" + getUid(),
                getContext());
        Logger2.debug(TAG, "date =" + toDayDate + ",last request date =" + lastCheckDate);
        boolean checkedToday = toDayDate.equals(lastCheckDate);
        if (!checkedToday) {
            PreferenceHelper.putString("showDailyTaskEachDay-" + getUid(), toDayDate,
                    getContext());
        }
        return !checkedToday;
    }

    /**
     * 请求签到数据
     */
    private void requestSignIn() {
        HashMap<String, Object> paramsMap = ApiRequestFactory.userIdParams(getUid());

        RtHttpClient.create(context).setObservable(ApiService.requestEndpoint36(paramsMap, 2373))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        // 签到界面弹出
                        showSignInDialog((SignInStatusResponse) response);
                    }

                    private void showSignInDialog(SignInStatusResponse response) {
                        SignInDialog signInDialog = new SignInDialog();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("sign_in_response", response);
                        signInDialog.setArguments(bundle);

                        // context must be a BaseActivity2 for the fragment manager cast.
                        signInDialog.show(((BaseActivity2) context).getSupportFragmentManager(), "SignInDialogFragment");
                        // Every dismissal of the sign-in dialog leads to showSignInPrize, whatever
                        // happened inside the dialog.
                        signInDialog.setDismissListener(new DoneCallback() {
                            @Override
                            public void onDone() {
                                showSignInPrize();
                            }
                        });
                    }

                });
    }

    /**
     * 签到成功提示
     */
    private void showSignInPrize() {
        // The tip dialog is built on first use and reused on later sign-ins; its OK button only
        // dismisses it.
        if (tipDialog == null) {
            tipDialog = new CustomAlertDialog.Builder(context).setAnimStyle(R.style.imi_dialog_anim)
                    .setTitle(getResources().getString(R.string.imi_const_tip_tip))// 小标题
                    .setMessage(context.getString(R.string.imi_sign_in_prize_hint)).setPositiveButton(context.getString(R.string.imi_common_button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        tipDialog.show();
    }

    private boolean checkLogin() {
        if (getUid() <= 0) {
            ((IvpMainActivity) context).doLogin();
            return false;
        } else {
            return true;
        }
    }

    public AnimationDrawable getAnim() {
        return assistantAnim;
    }

    /**
     * 尝试执行签到请求
     */
    public void trySignIn() {
        if (pendingSignIn) {
            // The flag is cleared before the request, so each refresh leads to at most one sign-in
            // request from here.
            pendingSignIn = false;
            requestSignIn();
        }
    }

    /**
     * isNewer 1 counts as a new user.
     */
    private boolean isNewUser() {
        return CommonDataManager.getUserInfo(context).isNewer == 1;
    }

    private int getUid() {
        return CommonDataManager.getUserId();
    }

}
