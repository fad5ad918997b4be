/*
 * Shows a week of sign-in days in a three-column grid plus a final prize box, built from a status
 * response passed in the arguments under sign_in_response. Tapping the take button claims today's
 * reward, or, if the user has neither a bound mobile number nor VIP level 3 or higher, shows a
 * prompt that leads to the bind-mobile screen. A successful claim for days 1 to 6 marks that day
 * signed and flies five shells from its cell toward the lower right. Day 7 hides the content and
 * shakes the box, then closes the dialog. The dismiss callback runs only after that shake.
 */
package dialog.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.IvpBindMobileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.response.SignInPrizeResponse;
import com.welvidor.natives.ivp.common.bean.response.SignInStatusResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;

import app.callback.DoneCallback;
import callback.ResponseCallback;
import listener.ViewClickListener;
import params.ApiRequestFactory;
import request.ApiService;
import ui.list.SignInAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 连续签到dialog
 */
public class SignInDialog extends DialogFragment implements View.OnClickListener, ViewClickListener {

    /**
     * All five shells start together, but each lasts 100 ms longer than the one before, starting
     * from 400 ms, so they land at 400, 500, 600, 700 and 800 ms.
     */
    private final int ANIM_COUNT = 5;
    private final int ANIM_DELAY_MILLIS = 100;
    private final int ANIM_BASE_DURATION = 400;

    /**
     * Host activity captured in onAttach and used for resources, requests and user info.
     */
    private Context context;
    private GridLayoutManager layoutManager;
    private SignInAdapter adapter;
    private DoneCallback dismissListener;

    /**
     * Payload from the arguments; refresh throws if it is missing.
     */
    private SignInStatusResponse response;
    /**
     * Same list handed to the adapter; onDaySigned changes an entry and then notifies the adapter.
     */
    private List<SignInStatusResponse.SignInBean> signInList;

    /**
     * Set only when the day-7 shake ends; it gates the dismiss callback and is cleared once that
     * callback runs.
     */
    private boolean rewardTaken;

    private RecyclerView weekView;
    private ImageView boxView;
    private ImageView boxTookView;
    private RelativeLayout rootView;
    private TextView takeView;
    private Button closeButton;
    private ImageView animView;
    private View contentView;

    /**
     * Built on first need and reused for later prompts.
     */
    private CustomAlertDialog bindDialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read here so response is set before onViewCreated calls refresh.
            response = arguments.getParcelable("sign_in_response");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Paints the window with the translucent black colour resource and sets the enter and
            // exit animation style.
            window.setBackgroundDrawable(new ColorDrawable
                    (ContextCompat.getColor(context, R.color.imi_black_opacity_80)));
        }
        getDialog().getWindow().setWindowAnimations(R.style.imi_SignInDialog_anim);
        View view = inflater.inflate(R.layout.ivp_dialog_sign_in, container);
        // Kept because the fly animation adds its shell views to this layout.
        rootView = (RelativeLayout) view.findViewById(R.id.root);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound before refresh writes to them, refresh must fill
        // signInList before setupRecycler hands it to the adapter, and the adapter must exist
        // before bindListeners registers on it.
        bindViews(view);
        refresh();
        setupRecycler();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Full-screen window, so the root layout covers the screen that the fly offsets are
            // measured against.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void bindViews(View view) {
        weekView = (RecyclerView) view.findViewById(R.id.rv_week);
        boxView = (ImageView) view.findViewById(R.id.iv_sign_in_box);
        boxTookView = (ImageView) view.findViewById(R.id.iv_sign_in_box_took);
        takeView = (TextView) view.findViewById(R.id.tv_sign_in_take);
        closeButton = (Button) view.findViewById(R.id.btn_sign_in_close);
        animView = (ImageView) view.findViewById(R.id.iv_sign_in_anim);
        contentView = view.findViewById(R.id.ll_sign_in_content);
    }

    private void refresh() {
        // The list must be non-empty: its last entry is the box, and status 1 there shows the
        // taken overlay.
        if (response == null) {
            throw new IllegalArgumentException("You should set arguments when creating SignInDialogFragment");
        }
        updateTakeButton(response.getStatus());
        signInList = response.getList();
        updateBoxState(signInList.get(signInList.size() - 1).getStatus());
    }

    private void setupRecycler() {
        layoutManager = new GridLayoutManager(context, 3);
        weekView.setLayoutManager(layoutManager);
        adapter = new SignInAdapter(signInList);
        weekView.setAdapter(adapter);
    }

    private void bindListeners() {
        boxView.setOnClickListener(this);
        adapter.setClickListener(this);
        takeView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Box taps also arrive here but match no case, so they have no effect.
        switch (v.getId()) {
            case R.id.tv_sign_in_take:
                if (canTakeReward()) {
                    takeReward();
                } else {
                    showConditionDialog();
                }
                break;
            case R.id.btn_sign_in_close:
                this.dismiss();
                break;
        }
    }

    private void showConditionDialog() {
        if (bindDialog == null) {
            bindDialog = new CustomAlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.imi_const_tip_tip))
                    .setMessage(getString(R.string.imi_sign_in_condition))
                    .setNegativeButton(getResources()
                            .getString(R.string.imi_certification_check_mobile_num_false), null)
                    .setPositiveButton(getResources()
                            .getString(R.string.imi_certification_check_mobile_num_true), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens the bind-mobile screen; the negative
                            // button just closes the prompt.
                            IvpBindMobileActivity.start(context);
                        }
                    }).create();
        }

        bindDialog.show();
    }

    /**
     * Sends the claim for the current user. The server message is toasted whatever the result, and
     * only result 1 updates the screen for the returned day.
     */
    private void takeReward() {
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(CommonDataManager.getUserId());
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint37(params, 2374))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onRewardResponse((SignInPrizeResponse) o);
                    }

                    public void onRewardResponse(SignInPrizeResponse response) {
                        ToastUtils.showToast(context, response.getMessage());
                        if (response.getResult() == 1) {
                            onDaySigned(response.getDay());
                        }
                    }
                });
    }

    /**
     * Days 1–6 map to list indexes 0–5, so day 3 sets entry 2 to status 1 and animates from grid
     * cell 2. Day 7 is the box and starts the shake. Any other value only changes the button. In
     * every case the take button gets its inactive look.
     */
    private void onDaySigned(int day) {
        if (day >= 1 && day <= 6) {
            SignInStatusResponse.SignInBean bean = signInList.get(day - 1);
            bean.setStatus(1); // 签到成功
            adapter.notifyDataSetChanged();
            playFlyAnimation(day);
        } else if (day == 7) {
            contentView.setVisibility(View.GONE);
            playShakeAnimation();
        }
        updateTakeButton(1);
    }

    private void playFlyAnimation(int day) {
        // findViewByPosition returns only cells that are laid out, so the signed day's cell has to
        // be on screen.
        ImageView prizeView = (ImageView) layoutManager.findViewByPosition(day - 1).findViewById(R.id.iv_sign_in_prize);
        int[] location = new int[2];
        prizeView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Logger2.debug("LocationOnScreen:" + x + "," + y);

        Drawable shell = ContextCompat.getDrawable(context, R.drawable.ivp_dialog_sign_in_shell);

        int shellWidth = shell.getIntrinsicWidth();
        int shellHeight = shell.getIntrinsicHeight();
        // shellY subtracts the status bar height from the screen y, so the shell can be placed by
        // top margin inside the root layout.
        int statusHeight = ScreenUtil.getStatusBarHeight(context);

        // The shell is centred on the prize. Example: a prize at x 100 and 80 px wide with a 40 px
        // shell gives shellX 100 + 40 − 20 = 120. On a 1080 px screen baseX is 1080 − 100 − 20 =
        // 960, so the shell ends with its left edge at 1080.
        int shellX = x + prizeView.getWidth() / 2 - shellWidth / 2;
        int shellY = y + prizeView.getHeight() / 2 - shellHeight / 2 - statusHeight;

        int baseX = ScreenUtil.getScreenWidth(context) - x - shellWidth / 2;
        int baseY = ScreenUtil.getScreenHeight(context) - (y - statusHeight) - shellHeight / 2;

        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < ANIM_COUNT; i++) {
            ImageView flyView = createFlyView(shell, shellX, shellY);
            AnimatorSet animSet = createFlyAnimator(flyView, baseX, baseY, i * ANIM_DELAY_MILLIS + ANIM_BASE_DURATION);
            // Each shell is added to the root before the set starts, so it shows at its start
            // margin from the first frame.
            rootView.addView(flyView);
            animatorSet.play(animSet);
        }
        animatorSet.start();
    }

    /**
     * Scales and rocks the box for one second. Each property gets 10 values, so the keyframes line
     * up across all three. When it ends it marks rewardTaken and dismisses, which is what lets
     * onDismiss run the callback.
     */
    private void playShakeAnimation() {
        ObjectAnimator controlScaleX = ObjectAnimator.ofFloat(
                animView, "scaleX", 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f);
        ObjectAnimator controlScaleY = ObjectAnimator.ofFloat(
                animView, "scaleY", 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f);
        ObjectAnimator controlRotation = ObjectAnimator.ofFloat(
                animView, "rotation", 0.0f, -3.0f, -3.0f, 3.0f, -3.0f, 3.0f, -3.0f, 3.0f, -3.0f, 0.0f);
        AnimatorSet controlSet = new AnimatorSet();
        controlSet.playTogether(controlScaleX, controlScaleY, controlRotation);
        controlSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rewardTaken = true;
                dismiss();
            }
        });
        controlSet.setDuration(1000).start();
    }

    @NonNull
    private ImageView createFlyView(Drawable shell, int shellX, int shellY) {
        ImageView flyView = new ImageView(context);
        flyView.setImageDrawable(shell);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the shell by top-left margins in the RelativeLayout; the flight then moves it by
        // translation and leaves the margins as they are.
        layoutParams.setMargins(shellX, shellY, 0, 0);
        flyView.setLayoutParams(layoutParams);
        return flyView;
    }

    /**
     * Animates translation from the view's current value, 0 for a new view, to baseX and baseY
     * together over the given duration.
     */
    private AnimatorSet createFlyAnimator(View flyView, int baseX, int baseY, long duration) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(
                flyView, "translationX", baseX);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(
                flyView, "translationY", baseY);
        AnimatorSet controlSet = new AnimatorSet();
        controlSet.playTogether(objectAnimatorX, objectAnimatorY);
        controlSet.setDuration(duration);
        return controlSet;
    }

    @Override
    public void onViewClicked(View view, int position) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing by the button or back skips the callback. Only a dismissal after the day-7 shake
        // runs it, and the flag is reset so it runs once.
        if (rewardTaken && dismissListener != null) {
            dismissListener.onDone();
            rewardTaken = false;
        }
    }

    private void updateTakeButton(int status) {
        // Status 0 shows the active take background and 1 the inactive one; other values leave the
        // background unchanged.
        if (status == 0) {
            takeView.setBackgroundResource(R.drawable.ivp_dialog_sign_in_take_active);
        } else if (status == 1) {
            takeView.setBackgroundResource(R.drawable.ivp_dialog_sign_in_take_inactive);
        }
    }

    private void updateBoxState(int status) {
        if (status == 1) {
            boxTookView.setVisibility(View.VISIBLE);
        } else {
            boxTookView.setVisibility(View.GONE);
        }
    }

    // 获取用户是否绑定手机号，已绑定则可领取签到奖励
    private boolean hasBoundMobile() {
        // A null or empty mobile number counts as not bound.
        return !TextUtils.isEmpty(CommonDataManager.getUserInfo(context).mobileNo);
    }

    private boolean canTakeReward() {
        // A bound mobile number is enough on its own; otherwise VIP level 3 or higher also
        // qualifies.
        return hasBoundMobile() || CommonDataManager.getUserInfo(context).vipLevel >= 3;
    }

    public void setDismissListener(DoneCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

}
