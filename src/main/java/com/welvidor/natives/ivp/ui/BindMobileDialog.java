/*
 * Dialog that shows the ivp_common_bind_num layout and sends taps on its confirm button to this
 * class's own click handler. That handler reports the tap through BindConfirmListener.onConfirm().
 */
package com.welvidor.natives.ivp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.R;

public class BindMobileDialog extends Dialog implements android.view.View.OnClickListener {
    protected static final String TAG = "BindMobileDialog";
    private BindConfirmListener listener;
    private Button confirmButton;
    private Context context;

    public interface BindConfirmListener {
        void onConfirm();
    }

    public BindMobileDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * The listener supplied here is the one onClick calls on a confirm tap.
     */
    public BindMobileDialog(Context context, int theme, BindConfirmListener confirmListener) {
        super(context, theme);
        this.context = context;
        this.listener = confirmListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_bind_num);

        confirmButton = (Button)findViewById(R.id.btn_bind_cfm);
        confirmButton.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself here, so closing it after a confirmation is up to the
        // listener.
        if (v.getId() == R.id.btn_bind_cfm) {
            listener.onConfirm();
        }
    }

}
