/*
 * Shows a command string in a dialog with a get button and a close button. Tapping get notifies
 * the caller's OnGetListener and then dismisses the dialog, while close only dismisses it. The
 * text is bound and the window is sized in onCreate, so the command passed to the constructor is
 * the one shown.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

public class CommandRedPackageDialog extends Dialog implements View.OnClickListener {
    private String command;
    private OnGetListener listener;

    private TextView tvCommand;

    public CommandRedPackageDialog(Context context, String command,
                                   OnGetListener listener) {
        super(context, R.style.imi_GiftStarDialog);
        this.command = command;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_get_command_redpackage_dialog);
        initViews();
    }

    private void initViews() {
        tvCommand = (TextView) findViewById(R.id.tv_command);
        tvCommand.setText(command);
        findViewById(R.id.btn_get).setOnClickListener(this);
        findViewById(R.id.imgbtn_close).setOnClickListener(this);

        // The window is sized after setContentView by scaling a 240 by 317 base with screenScale.
        // At a scale of 1.5 that gives 360 by 475, and the int cast drops any fraction.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = (int) (240 * CommonDataManager.screenScale);
        attributes.height = (int) (317 * CommonDataManager.screenScale);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get) {
            // The listener may be null; in that case the get button only closes the dialog.
            if (listener != null) {
                listener.onGet();
            }
            dismiss();
        } else if (id == R.id.imgbtn_close) {
            dismiss();
        }
    }

    public interface OnGetListener {
        public void onGet();
    }
}
