/*
 * Redeems an exchange code typed by the user. The OK button checks for a non-empty, trimmed code,
 * then sends it with the user id as request 2135. Success shows a toast and finishes with
 * RESULT_OK. Error codes 501 and 502 get their own messages, and the base callback handles any
 * other error.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.widget.ClearEditText;

import org.json.JSONObject;

import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

public class ExchangeCodeActivity extends BaseActivity2 implements View.OnClickListener {
    private static String TAG = "ExchangeCodeActivity";
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_exchangecode);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on the view with id rl_exchange_main closes the screen with RESULT_OK and sends
        // nothing.
        if (v.getId() == R.id.rl_exchange_main) {
            this.setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.btn_ok) {
            // 点击OK
            ClearEditText cetName = (ClearEditText) findViewById(R.id.ed_exchangecode);
            Editable editable = cetName.getText();
            if(editable == null) {
                showToast(R.string.imi_exchangecode_tip);
                return;
            }
            // Trimming makes an entry of only spaces count as empty, so it shows the same tip as a
            // null text.
            String exchangeString = editable.toString().trim();
            if (exchangeString.isEmpty()) {
                showToast(R.string.imi_exchangecode_tip);
                return;
            }
            // The server call runs asynchronously, so the activity stays open until a callback
            // finishes it or shows an error.
            RtHttpClient.create(this).setObservable(
                    ChannelApi.requestFourth(ApiRequestFactory.keyChannelParams(
                            CommonDataManager.getUserInfo(this).userId, exchangeString),
                            2135)).execute(
                    new ResponseCallback() {
                        @Override
                        public void onNext(Object o) {
                            // Assumes the success payload is a JSONObject, and the cast fails
                            // otherwise.
                            handleExchangeSuccess((JSONObject) o);
                        }

                        // The response body is not read; any success result counts as redeemed.
                        public void handleExchangeSuccess(JSONObject rootJson) {
                            ExchangeCodeActivity.this.showToast(R.string.imi_exchangecode_success);
                            ExchangeCodeActivity.this.setResult(RESULT_OK);
                            ExchangeCodeActivity.this.finish();
                        }
                        
                        @Override
                        protected void onResultError(ApiException exception) {
                            int code = exception.getCode();
                            if (code == 501) {
                                ExchangeCodeActivity.this.showToast(R.string.imi_exchangecode_exchanged);
                            } else if (code == 502) {
                                ExchangeCodeActivity.this.showToast(R.string.imi_exchangecode_failed);
                            } else {
                                // Other error codes use the base callback's default handling.
                                super.onResultError(exception);
                            }
                        }
                    });
        }
    }
}
