/*
 * Shows an image verification code dialog: it loads a code image from
 * ApiRequestFactory.imageCodeUrl for the current divide value and passes the trimmed code the user
 * types to the host activity's ResultCallback2. onCreate chooses divideInfo, onCreateView styles
 * the window and inflates the layout, onActivityCreated finds views, loads the image and binds
 * clicks, and onResume sets the fixed window size. Tapping the image reloads it, cancel dismisses,
 * and sure either submits the code or shows a toast when the input is blank.
 */
package com.welvidor.natives.ivp.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.callback.ResultCallback2;
import app.image.ImageLoader;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import params.ApiRequestFactory;

public class PicCodeDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ImageView picImageView;
    private EditText codeEditText;
    private Button cancelButton;
    private Button sureButton;
    private ResultCallback2 callback;
    /**
     * Taken from the "divideInfo" argument when present, otherwise from ProtocolUtils.getDivide();
     * it is put into the image URL.
     */
    private int divideInfo;
    /**
     * Holds the last trimmed input; isCodeEmpty writes it and submitCode reads it.
     */
    private String code;

    public static PicCodeDialog newInstance() {
        return new PicCodeDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("divideInfo")) {
            this.divideInfo = getArguments().getInt("divideInfo");
        } else {
            this.divideInfo = ProtocolUtils.getDivide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.imi_white)));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        rootView = inflater.inflate(R.layout.ivp_login_pic_code, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: findViews must set the views, which also loads the first image,
        // before bindListeners attaches clicks to them.
        setupWindow();
        findViews();
        bindListeners();
        onViewsReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set in onResume, once the dialog window is showing, so these dimensions
        // override the layout's own.
        getDialog().getWindow().setLayout(
                getContext().getResources().getDimensionPixelOffset(R.dimen.imi_login_dialog_pic_code_w),
                getContext().getResources().getDimensionPixelOffset(R.dimen.imi_login_dialog_pic_code_h));
    }

    public void setupWindow() {

    }

    public void findViews() {
        picImageView = (ImageView) rootView.findViewById(R.id.imi_login_dialog_iv_pic);
        codeEditText = (EditText) rootView.findViewById(R.id.imi_login_dialog_et);
        cancelButton = (Button) rootView.findViewById(R.id.imi_login_dialog_btn_cancel);
        sureButton = (Button) rootView.findViewById(R.id.imi_login_dialog_btn_sure);
        refreshImage();
    }

    public void refreshImage() {
        ImageLoader.loadWithPlaceholder(getContext(), picImageView, ApiRequestFactory.imageCodeUrl(divideInfo),
                R.drawable.ivp_imagecode_default);
        // Clears any old input so that it is not sent against a new image.
        codeEditText.setText("");
    }

    public void bindListeners() {
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        picImageView.setOnClickListener(this);
    }

    public void onViewsReady() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // callback stays null if the host activity does not implement ResultCallback2.
        if (activity instanceof ResultCallback2) {
            callback = (ResultCallback2) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imi_login_dialog_iv_pic:
                refreshImage();
                break;
            case R.id.imi_login_dialog_btn_cancel:
                dismiss();
                break;
            case R.id.imi_login_dialog_btn_sure:
                submitCode();
                break;
        }
    }

    /**
     * @return 验证码是否为空
     */
    private boolean isCodeEmpty() {
        // Also stores the trimmed text in code, so submitCode must call this before it reads code;
        // input of only spaces counts as empty.
        code = codeEditText.getText().toString().trim();
        return TextUtils.isEmpty(code);
    }

    private void submitCode() {
        if (isCodeEmpty()) {
            ToastUtils.showToast(getContext(), R.string.imi_need_verify_num);
        } else {
            // The dialog stays open after submitting, so the host can call reloadCode if the code
            // is rejected or dismiss it itself.
            callback.onResult(code);
        }
    }

    /**
     * 刷新图片验证码并清空输入
     */
    public void reloadCode() {
        refreshImage();
        codeEditText.setText("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard for the input field before the dialog goes away.
        SystemUtils.hideKeyboard(getContext(), codeEditText);
        super.onDismiss(dialog);
    }

}
