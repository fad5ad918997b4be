/*
 * Checks the trimmed nickname's length before sending it, and sends nothing while it is out of
 * range. On the server's success callback it saves the name, records today's date for the
 * once-a-day limit, and returns the name to the screen that opened it. The text field starts with
 * the nickname the opener passed, with the cursor at its end.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.widget.ClearEditText;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Edits the nickname, once a day (opened by IvpSettingActivity and IvpModifyProfileActivity with
 * the current nickname). The new name goes out as 1008 with info type 1 (gender is type 2). On
 * success it is stored, today is saved under "lastEditNick-<userId>" (the key the openers check),
 * and the name is returned as "nickname" with RESULT_OK.
 */
public class IvpEditNickActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * The bounds are inclusive: "ab" and a ten-character name pass, while one character or eleven
     * are rejected.
     */
    private static final int MIN_NICK_LENGTH = 2;
    private static final int MAX_NICK_LENGTH = 10;

    private ClearEditText nickInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_activity_edit_nick);
        setTitle(R.string.imi_edit_nick_title);

        nickInput = (ClearEditText) findViewById(R.id.et_nick);
        // Without the extra, the field starts empty.
        String nickname = getIntent().getStringExtra("nickname");
        if (nickname != null) {
            nickInput.setText(nickname);
            nickInput.setSelection(nickname.length());
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            String nickname = nickInput.getText().toString().trim();
            // Same limits as registration: 2 to 10 characters after trimming.
            if (nickname.length() < MIN_NICK_LENGTH) {
                nickInput.setError(getString(R.string.imi_login_register_input_nick_less_error));
            } else if (nickname.length() > MAX_NICK_LENGTH) {
                nickInput.setError(getString(R.string.imi_login_register_input_nick_more_error));
            } else {
                submitNick(nickname);
            }
        }
    }

    private void submitNick(final String nickname) {
        // The id is read once and used for both the request and the preference key, so the date is
        // recorded for the same account the change was sent for.
        final int userId = CommonDataManager.getUserInfo(this).userId;
        HashMap<String, Object> params = ApiRequestFactory.infoParams(userId, nickname, 1);
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(params, 1008))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        CommonDataManager.setNickName(IvpEditNickActivity.this, nickname);
                        // Formatted as a year-month-day string in the device's default time zone,
                        // so any second edit on the same calendar day gives the same string.
                        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                        PreferenceHelper.putString("lastEditNick-" + userId, today, IvpEditNickActivity.this);

                        // The opener gets the saved name back and can show it without reloading
                        // the profile.
                        Intent data = new Intent();
                        data.putExtra("nickname", nickname);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }
}
