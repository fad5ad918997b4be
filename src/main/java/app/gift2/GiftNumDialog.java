/*
 * Bottom-anchored input dialog where the user types a custom gift count of at most four digits.
 * onCreate sets the style, onCreateView configures the window and inflates the shared input
 * layout, onActivityCreated wires the views, and onResume stretches the window to screen width.
 * The listener is the host activity when it is an IvpUserMediaPlayActivity. Confirming non-empty
 * text reports the number through onEditDown and dismisses, and every dismissal reports
 * onGiftNumDialogDismiss.
 */
package app.gift2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.gift.callback.GiftInputListener;

import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.sdk.R;

/**
 * 输入礼物数量的对话框
 */
public class GiftNumDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private Context activity;
    private Button sendButton;
    private EditText inputEdit;
    private View inputCheckBox;
    /**
     * Set only in onAttach when the host is an IvpUserMediaPlayActivity; onClick and onDismiss
     * both call it, so the dialog relies on being shown from that activity.
     */
    private GiftInputListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Transparent window background, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        rootView = inflater.inflate(R.layout.ivp_live_room_input_layout, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set. initViews must come before
        // bindListeners, which uses sendButton.
        readArguments();
        initViews();
        bindListeners();
        setupInput();
    }

    public void readArguments() {
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 要设置布局，不设置该布局的width将不起作用
        getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        sendButton = (Button) rootView.findViewById(R.id.send_talk_btn);
        sendButton.setText(R.string.imi_common_button_ok);
        inputCheckBox = rootView.findViewById(R.id.ivp_live_input_cb);
        inputEdit = (EditText) rootView.findViewById(R.id.input_talk_edt);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits-only input capped at four characters keeps the value within 0..9999, so
        // Integer.valueOf in onClick cannot overflow. Input such as "0" or "0050" still passes and
        // is sent as 0 and 50.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        inputEdit.setHint(R.string.imi_mob_live_edit_gift_num_hint);
        // The shared input layout's checkbox is hidden in this dialog.
        inputCheckBox.setVisibility(View.GONE);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
    }

    public void setupInput() {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal path, including the one started by onClick after onEditDown.
        listener.onGiftNumDialogDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_talk_btn) {
            // The keyboard is hidden even when empty input leaves the dialog open.
            SystemUtils.hideKeyboard(activity, inputEdit);
            String num = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(num)) {
                // 上传礼物数量至主界面
                listener.onEditDown(Integer.valueOf(num));
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (this.activity instanceof IvpUserMediaPlayActivity) {
            listener = (GiftInputListener) this.activity;
        }
    }
}
