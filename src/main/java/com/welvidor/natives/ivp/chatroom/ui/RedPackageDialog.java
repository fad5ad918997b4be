/*
 * A dialog for choosing how to send a red packet: a normal send, or a command send where the user
 * types a phrase. The constructor keeps the listener and a hint text. onCreate inflates the layout
 * and sets the hint and a scaled window size. Tapping the command button swaps the choose layout
 * for the command layout, and the send button validates the phrase before passing it to
 * onCommandSend.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.GiftNameResolver;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;

public class RedPackageDialog extends Dialog implements View.OnClickListener {
    private EditText messageInput;
    private String defaultHint;
    private LinearLayout chooseLayout;
    private LinearLayout commandLayout;
    private OnRedPackageSendListener listener;

    public RedPackageDialog(Context context, String hintData, OnRedPackageSendListener l) {
        super(context, R.style.imi_GiftStarDialog);
        listener = l;
        // A null or empty hint becomes an empty string, so setHint receives a non-null string.
        defaultHint = TextUtils.isEmpty(hintData) ? "" : hintData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_send_redpackage_dialog);
        initViews();
    }

    private void initViews() {
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        commandLayout = (LinearLayout) findViewById(R.id.ll_command);
        messageInput = ((EditText) findViewById(R.id.et_msg));
        messageInput.setHint(defaultHint);

        findViewById(R.id.btn_type_normal).setOnClickListener(this);
        findViewById(R.id.btn_type_command).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.imgbtn_close).setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 265 by 260 units scaled by CommonDataManager.screenScale. For example, a
        // scale of 2 gives 530 by 520 px.
        params.width = (int) (265 * CommonDataManager.screenScale);
        params.height = (int) (260 * CommonDataManager.screenScale);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_type_normal) {//普通口令
            if (listener != null) {
                listener.onNormalSend();
            }
            // A normal send closes the dialog right away, and the listener may be null here.
            dismiss();
        } else if (id == R.id.btn_type_command) {//完整口令
            commandLayout.setVisibility(View.VISIBLE);
            chooseLayout.setVisibility(View.GONE);
            messageInput.requestFocus();
        } else if (id == R.id.btn_send) {//发送
            // The trimmed input is used. If it is empty, the trimmed hint is used instead, so the
            // hint can be sent unchanged.
            String text = messageInput.getText().toString().trim();

            if(TextUtils.isEmpty(text))
            {
                text = messageInput.getHint().toString().trim();
            }
            //校验
            if (text == null || text.length() < 5) {
                // Text shorter than 5 characters after trimming is rejected with this toast. For
                // example, empty input with the hint "abc" gives length 3.
                ToastUtils.showToast(getContext(), R.string.imi_red_command_at_least_tip);
            } else if (GiftNameResolver.countSensitiveWords(getContext(), text) > 0) {
                // Text containing any word counted by GiftNameResolver is rejected. Only text that
                // passes both checks reaches onCommandSend and closes the dialog.
                ToastUtils.showToast(getContext(), R.string.imi_red_command_sensitive_word_tip);
            } else {
                listener.onCommandSend(text);
                dismiss();
            }
        } else if (id == R.id.imgbtn_close) {//关闭
            dismiss();
        }

    }

    public boolean isChineseChar(char c) {
        // Both comparisons are strict, so the two bound characters themselves return false.
        return c > 0x4E00 && c < 0x9FA5;// 根据字节码判断
    }

    public interface OnRedPackageSendListener {
        void onNormalSend();

        void onCommandSend(String command);
    }
}
