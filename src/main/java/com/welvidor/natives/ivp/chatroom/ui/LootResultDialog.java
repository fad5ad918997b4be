/*
 * Shows a fixed-size modal dialog with an HTML-formatted result message and an OK button that
 * dismisses it. After the first layout, the message view's gravity is chosen from its line count.
 * A one-line message is padded with blank lines and centered.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

public class LootResultDialog extends Dialog implements View.OnClickListener {

    String message;
    TextView messageView;

    public LootResultDialog(Context context, String message) {
        super(context, R.style.imi_GiftStarDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_loot_result);
        initViews();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.tv_msg);
        messageView.setText(Html.fromHtml(message));

        // getLineCount() is only meaningful once the text has been laid out, so the gravity choice
        // waits for the first global layout pass instead of running right after setText.
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the append below, which triggers another
                // layout, cannot append the blank lines a second time.
                messageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 根据行数变化gravity
                if (messageView.getLineCount() <= 1) {
                    // 当消息只有一行的时
                    messageView.append("\r\n\r\n");
                    // Appending to the existing text keeps its spans, so the HTML styling
                    // of a one-line message is preserved here.
                    messageView.setGravity(Gravity.CENTER);
                } else {
                    // A message of two or more lines is centered vertically only. TextView adds a
                    // start horizontal gravity when none is given, so these lines sit at the start
                    // edge.
                    messageView.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Gives a square window of 345 by 345 units scaled by screenScale, or 690 pixels per side
        // at a scale of 2.0.
        params.width = (int) (345.0F * CommonDataManager.screenScale);
        params.height = (int) (345.0F * CommonDataManager.screenScale);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
