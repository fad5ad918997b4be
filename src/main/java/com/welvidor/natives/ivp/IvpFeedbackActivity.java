package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.widget.ClearEditText;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

/**
 * Feedback screen (from IvpSettingActivity): one text field whose trimmed text is sent with
 * proposeParams (uid, text, app and system version, channel, fromType). The screen closes once the
 * server accepts it.
 */
public class IvpFeedbackActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Command of the feedback request. No caller in the tree names it; 1064 is taken from the
     * command list, next to the account commands (1063 is the password change).
     */
    private static final int CMD_FEEDBACK = ApiRequestFactory.CMD_1064;

    private ClearEditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_activity_feedback);
        setTitle(R.string.imi_feedback_title);

        inputView = (ClearEditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            String text = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                inputView.requestFocus();
                inputView.setError(getString(R.string.imi_feedback_empty));
            } else {
                sendFeedback(text);
            }
        }
    }

    private void sendFeedback(String text) {
        HashMap<String, Object> params = ApiRequestFactory.proposeParams(
                CommonDataManager.getUserInfo(this).userId, text);
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(params, CMD_FEEDBACK))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        showToast(R.string.imi_feedback_success);
                        finish();
                    }
                });
    }
}
