/*
 * Lets the user pick a recharge amount in yuan, either one of four presets or a typed value, then
 * asks the server for signed payment parameters and hands them to Huawei Pay through a
 * HuaweiApiClient. The client is connected in onStart and disconnected in onStop. If the server
 * parameters arrive while it is not connected, they are parked in pendingPayParams and consumed by
 * onConnected. The pay call returns a status whose resolution launches the payment screen with
 * request code 4001, and onActivityResult turns the outcome into a toast and, on success,
 * RESULT_OK and finish. Connection failures the user can fix go through resolveError and come back
 * under REQUEST_CODE_RESOLVE_ERROR, where a successful fix reconnects.
 */
package com.welvidor.natives.ivp.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.huawei.hms.support.log.HMSDebugger;
import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;
import com.welvidor.natives.ivp.R;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Choose charging amount page.
 */
public class IvpChooseAmountActivity extends BaseActivity implements View.OnClickListener,
        HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Key of the int extra read from the data intent returned by the error resolution flow; 0
     * leads to a reconnect, and other values are only logged.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    private static final String TAG = "IvpChooseAmountActivity";

    private static final int REQUEST_CODE_CHARGE = 100;

    /* Result code for login. */
    private static final int RESULT_CODE_LOGIN = 101;

    private RelativeLayout pay10Layout;
    private RelativeLayout pay50Layout;
    private RelativeLayout pay100Layout;
    private RelativeLayout pay500Layout;
    private RelativeLayout payEditLayout;
    private ImageView pay10Icon;
    private ImageView pay50Icon;
    private ImageView pay100Icon;
    private ImageView pay500Icon;
    private ImageView payEditIcon;
    private EditText moneyEditText;
    private TextView vipTipsView;
    private TextView payForVipText;

    private String roomId; // Room id passed by the caller.

    /** Index of the selected amount option; 4 means the amount is from user input. */
    private int selectedIndex;
    /**
     * Must equal the literal request code passed to startResolutionForResult in startHuaweiPay,
     * because onActivityResult routes pay results by comparing against this value.
     */
    private final int REQUEST_CODE_PAY = 4001;
    private static final int REQUEST_CODE_RESOLVE_ERROR = 1000;
    private int initialSelection = 1000;
    /**
     * Preset amounts in yuan, indexed by selectedIndex 0 to 3; slot 4 is only a placeholder,
     * because the custom-amount branch reads the edit text instead of this array.
     */
    private int[] amounts = new int[]{10, 50, 100, 500, 0};

    private HuaweiApiClient huaweiApiClient;
    private LoadingDialog loadingDialog;
    /**
     * Server pay parameters waiting for the client to connect. They are set only in
     * requestPayParams when the client is down and cleared by onConnected before it starts the
     * payment, so each stored map starts one payment; a newer response replaces one still waiting.
     */
    private Map<String, String> pendingPayParams;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_pay_activity_choose_amount);
    }

    @Override
    public void getViewReference() {
        vipTipsView = (TextView) findViewById(R.id.tv_vip);
        payForVipText = (TextView) findViewById(R.id.tv_pay_for_vip);
        pay10Layout = (RelativeLayout) findViewById(R.id.rl_pay_10);
        pay50Layout = (RelativeLayout) findViewById(R.id.rl_pay_50);
        pay100Layout = (RelativeLayout) findViewById(R.id.rl_pay_100);
        pay500Layout = (RelativeLayout) findViewById(R.id.rl_pay_500);
        payEditLayout = (RelativeLayout) findViewById(R.id.rl_pay_edit);
        pay10Icon = (ImageView) findViewById(R.id.iv_pay_10);
        pay50Icon = (ImageView) findViewById(R.id.iv_pay_50);
        pay100Icon = (ImageView) findViewById(R.id.iv_pay_100);
        pay500Icon = (ImageView) findViewById(R.id.iv_pay_500);
        payEditIcon = (ImageView) findViewById(R.id.iv_pay_edit);
        moneyEditText = (EditText) findViewById(R.id.et_money);

    }

    @Override
    public void doEvent() {
        setTitle(R.string.imi_pay_title);

        // A missing extra becomes an empty string, so the pay request always carries a room value.
        roomId = getIntent().getStringExtra("roomId");
        if (roomId == null) {
            roomId = "";
        }

        setClickListeners();
        // Visual selection and selectedIndex start in sync on the 100 option; onClick relies on
        // selectedIndex to skip re-selecting the current option.
        pay100Icon.setSelected(true);
        selectedIndex = 2;
        requestVipTips();

        HMSDebugger.init(this, Log.DEBUG);
        // The activity registers itself for both connection callbacks; the client is only built
        // here and is connected later in onStart.
        huaweiApiClient = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPay.PAY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void chargeImmediateOnClick(View v) {

        int amount;// amount的单位为元

        // Index 4 means the custom field. Its text is parsed several times, and a non-numeric or
        // out-of-int-range string throws NumberFormatException, which shows the same no-money
        // toast as an empty or non-positive value.
        if (selectedIndex == 4) {
            try {
            if (moneyEditText.getText() == null || "".equals(moneyEditText.getText().toString()) || Integer.valueOf(moneyEditText.getText().toString()) <= 0) {// 输入值小于等于0
                showToast(R.string.imi_toast_charge_chooseamount_nomoney);
                return;
            }
            // Custom amounts below 10 yuan are rejected, matching the smallest preset; for example
            // "9" shows the not-enough toast while "25" passes and is sent as 2500.
            if (Integer.valueOf(moneyEditText.getText().toString()) < 10) {// 输入值小于10
                showToast(R.string.imi_toast_charge_chooseamount_nomoney_not_enough);
                return;
            }
            amount = Integer.valueOf(moneyEditText.getText().toString());
            } catch (NumberFormatException e) {
                showToast(R.string.imi_toast_charge_chooseamount_nomoney);
                return;
            }
            // Rejects amounts that would overflow when converted to fen: Integer.MAX_VALUE / 100
            // is 21474836, so 21474837 yuan is refused while 21474836 yuan becomes 2147483600 fen.
            if (amount > Integer.MAX_VALUE / 100) {
                showToast(R.string.imi_toast_charge_chooseamount_nomoney);
                return;
            }

        } else {
            amount = amounts[selectedIndex];
        }
        // The server request takes fen; for example the default preset of 100 yuan is sent as
        // 10000.
        requestPayParams(amount * 100);// amount的单位为分
    }

    private void setClickListeners() {
        pay10Layout.setOnClickListener(this);
        pay50Layout.setOnClickListener(this);
        pay100Layout.setOnClickListener(this);
        pay500Layout.setOnClickListener(this);
        payEditLayout.setOnClickListener(this);
        // The field starts unfocusable, so a tap on it is delivered as a click to onClick, which
        // switches to the custom option and only then makes the field editable.
        moneyEditText.setFocusable(false);
        moneyEditText.setFocusableInTouchMode(false);
        moneyEditText.setOnClickListener(this);
        findViewById(R.id.btn_charge_immediate).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Logs the HMS availability code before connecting; the client stays connected from
        // onStart to onStop, matching the disconnect there.
        Logger2.info(TAG, "onStart, ErrorCode: " + HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(this));
        super.onStart();
        huaweiApiClient.connect();
    }

    @Override
    protected void onStop() {
        Logger2.info(TAG, "onStop, ErrorCode: " + HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(this));
        huaweiApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        // The charge button is handled first; no selection branch below matches it, so the current
        // selection stays unchanged.
        switch (v.getId()) {
            case R.id.btn_charge_immediate:
                chargeImmediateOnClick(v);
                break;

            default:
                break;
        }

        // Each preset branch runs only when that option is not already selected, so tapping the
        // current one does nothing. The custom branch has no such check and shows the keyboard
        // again on every tap of its row or field.
        if (v.getId() == R.id.rl_pay_10 && selectedIndex != 0) {

            clearSelection();
            pay10Icon.setSelected(true);
            pay10Icon.requestLayout();
            selectedIndex = 0;
            setMoneyInputEnabled(false);

        } else if (v.getId() == R.id.rl_pay_50 && selectedIndex != 1) {

            clearSelection();
            pay50Icon.setSelected(true);
            pay50Icon.requestLayout();
            selectedIndex = 1;
            setMoneyInputEnabled(false);
        } else if (v.getId() == R.id.rl_pay_100 && selectedIndex != 2) {

            clearSelection();
            pay100Icon.setSelected(true);
            pay100Icon.requestLayout();
            selectedIndex = 2;
            setMoneyInputEnabled(false);
        } else if (v.getId() == R.id.rl_pay_500 && selectedIndex != 3) {

            clearSelection();
            pay500Icon.setSelected(true);
            pay500Icon.requestLayout();
            selectedIndex = 3;
            setMoneyInputEnabled(false);
        } else if (v.getId() == R.id.rl_pay_edit || v.getId() == R.id.et_money) {

            clearSelection();
            payEditIcon.setSelected(true);
            selectedIndex = 4;
            setMoneyInputEnabled(true);
        }
    }

    /**
     * Deselects all five icons so that exactly one is marked once the caller selects its own.
     */
    private void clearSelection() {

        pay10Icon.setSelected(false);
        pay50Icon.setSelected(false);
        pay100Icon.setSelected(false);
        pay500Icon.setSelected(false);
        payEditIcon.setSelected(false);
    }

    /**
     * Enabling makes the field focusable, focuses it and shows the soft keyboard. Disabling hides
     * the keyboard through the field's window token and makes the field unfocusable again, so
     * later taps arrive as clicks.
     */
    private void setMoneyInputEnabled(boolean enabled) {

        if (enabled) {
            moneyEditText.setEnabled(true);
            moneyEditText.setFocusable(true);
            moneyEditText.setFocusableInTouchMode(true);
            moneyEditText.requestFocus();
            // 显示输入键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(moneyEditText, 0);
        } else {
            // 关闭键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(moneyEditText.getWindowToken(), 0);
            moneyEditText.clearFocus();
            moneyEditText.setFocusable(false);
            moneyEditText.setFocusableInTouchMode(false);
            moneyEditText.requestFocus();
        }
    }

    private void requestVipTips() {
        // Tips are fetched for the logged-in user's id and rendered by showVipTips when the
        // response arrives.
        HashMap<String, Object> params = ApiRequestFactory.uidIntStringParams(CommonDataManager.getUserInfo(this)
                .userId);

        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(params, 2117))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject result) {
                        showVipTips(result);
                    }
                });
    }

    private void showVipTips(JSONObject userData) {

        try {
            // getInt throws when tipsType is absent or not numeric, which skips the tips and only
            // logs. A tipsType other than 1 or 2 leaves vipTips null and the views untouched.
            int tipsType = userData.getInt("tipsType");
            String vipTips = null;
            if (tipsType == 1) {
                vipTips = getString(R.string.imi_pay_vip_echelon, userData.optInt("currVipChargeAmt"));
            } else if (tipsType == 2) {
                // The promotion text names the next level as the current one plus one, for example
                // currVipLevel 3 gives level 4; optInt yields 0 for missing amounts.
                vipTips = getString(R.string.imi_pay_vip_promotion, userData.optInt("nextVipChargeAmt"),
                        userData.optInt("currVipLevel") + 1);
            }

            if (vipTips != null) {
                vipTipsView.setVisibility(View.VISIBLE);
                payForVipText.setText(vipTips);
            }
        } catch (JSONException e) {
            Logger2.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    private void requestPayParams(int amount) {
        // amount here is already in fen; the server answers with the signed fields that
        // startHuaweiPay copies into the PayReq.
        HashMap<String, Object> params = ApiRequestFactory.amountRoomParams(
                CommonDataManager.getUserInfo(this).userId, amount, roomId);

        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(params, 2348))
                .setShowWaitDialog(true)
                .execute(new ResponseCallback() {

                    // When the server requires login, the page starts login, reports
                    // RESULT_CODE_LOGIN to its caller and closes without paying.
                    @Override
                    public void onNeedLogin() {

                        doLogin();
                        setResult(RESULT_CODE_LOGIN);
                        finish();
                    }

                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject result) {
                        // Flattens every top-level response value into its string form, so
                        // startHuaweiPay can read all fields as strings.
                        Map map = new HashMap();
                        Iterator iterator = result.keys();
                        while (iterator.hasNext()) {
                            String json_key = iterator.next().toString();
                            Object json_value = result.opt(json_key);
                            map.put(json_key, json_value.toString());
                        }
                        // Pays at once if the client is connected; otherwise the map is parked and
                        // a connect is issued, so onConnected can start the payment.
                        if (huaweiApiClient.isConnected()) {
                            startHuaweiPay(map);
                        } else {
                            Logger2.info(TAG, "Connect failed, please connect first.");
                            pendingPayParams = map;
                            huaweiApiClient.connect();
                        }
                    }
                });
    }

    private void startHuaweiPay(Map<String, String> map) {
        PayReq payReq = new PayReq();
        payReq.productName = map.get("productName");
        payReq.productDesc = map.get("productDesc");
        payReq.merchantId = map.get("merchantId");
        payReq.applicationID = map.get("applicationID");
        payReq.amount = map.get("amount");               //支付金额以分为单位
        payReq.requestId = map.get("requestId");
        payReq.url = map.get("url");
        // sdkChannel is parsed from its string form, so the response must carry it as an integer;
        // the URL version is read from the lowercase key urlver.
        payReq.sdkChannel = Integer.valueOf(map.get("sdkChannel"));
        payReq.urlVer = map.get("urlver");
        payReq.sign = map.get("sign");

        /*
         * Pay parameters
         * which are set on the client side.
         */
        payReq.merchantName = getString(R.string.imi_pay_company);
        payReq.serviceCatalog = "1";
        payReq.extReserved = "cp private data";

        // The loading dialog covers the wait for the asynchronous pay result and is dismissed
        // first thing in the callback.
        showLoading();
        PendingResult<PayResult> payResult = HuaweiPay.HuaweiPayApi.pay(huaweiApiClient, payReq);
        payResult.setResultCallback(new ResultCallback<PayResult>() {

            @Override
            public void onResult(PayResult payResult) {

                handlePayResult(payResult);
            }

            public void handlePayResult(PayResult result) {
                dismissLoading();

                Status status = result.getStatus();
                // Only status code 0 leads on: its resolution launches the pay screen, whose
                // outcome returns to onActivityResult under 4001. Other codes only dismiss the
                // dialog.
                if (0 == status.getStatusCode()) {// The status to start the pay
                    try {
                        status.startResolutionForResult(IvpChooseAmountActivity.this, 4001);
                    } catch (IntentSender.SendIntentException e) {
                        Logger2.error("hwpay", "SendIntentException e");
                        showToast(R.string.imi_toast_charge_charge_fail);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_PAY == requestCode) { /* Call back from pay. */
            // A null result info leaves the page as it is, with no toast.
            PayResultInfo resultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(data);
            if (resultInfo != null) {

                // Return code 0 calls CommonDataManager.setHasRecharged, then ends the page with
                // RESULT_OK. 30000 is silent, 30002 gets the unknown-status toast, and any other
                // code gets the failure toast; all of these keep the page open.
                if (resultInfo.getReturnCode() == 0) {
                    //支付成功
                    CommonDataManager.setHasRecharged(this);
                    showToast(R.string.imi_toast_charge_charge_sucess);
                    setResult(RESULT_OK);
                    finish();
                } else if (30000 == resultInfo.getReturnCode()) {
                    /* No toast for this return code. */
                } else if (30002 == resultInfo.getReturnCode()) {
                    showToast(R.string.imi_toast_charge_charge_unknown);
                } else {
                    showToast(R.string.imi_toast_charge_charge_fail);
                }
            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERROR) {
            // Only an EXTRA_RESULT of 0 acts, reconnecting unless a connect is already running or
            // done. The values 13 and 8, any other value, and a non-OK result code are only
            // logged.
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                if (result == 0) {
                    Logger2.info(TAG, "错误成功解决");
                    if (!huaweiApiClient.isConnecting() && !huaweiApiClient.isConnected()) {
                        huaweiApiClient.connect();
                    }
                } else if (result == 13) {
                    Logger2.info(TAG, "解决错误过程被用户取消");
                } else if (result == 8) {
                    Logger2.info(TAG, "发生内部错误，重试可以解决");
                } else {
                    Logger2.info(TAG, "未知返回码");
                }
            } else {
                Logger2.info(TAG, "调用解决方案发生错误");
            }
        }
    }

    @Override
    public void onConnected() {
        Logger2.info(TAG, "HuaweiApiClient 连接成功");
        // Consumes the parameters parked by requestPayParams; clearing the field before paying
        // keeps a later reconnect from starting the same payment again.
        if (pendingPayParams != null) {
            Map<String, String> params = pendingPayParams;
            pendingPayParams = null;
            startHuaweiPay(params);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger2.info(TAG, "HuaweiApiClient 连接断开");
        // Reconnects only while the activity is alive. isDestroyed exists from API 17
        // (JELLY_BEAN_MR1), so older devices do not reconnect here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed() && !isFinishing()) {
            huaweiApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger2.info(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
        final int errorCode = result.getErrorCode();
        // Only errors the user can fix are handled, and other errors are only logged. resolveError
        // is posted to the main looper so it runs on the UI thread, and its outcome comes back
        // under REQUEST_CODE_RESOLVE_ERROR.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance()
                            .resolveError(IvpChooseAmountActivity.this, errorCode, REQUEST_CODE_RESOLVE_ERROR);
                }
            });
        }
    }

    public void dismissLoading() {

        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {

        // The dialog is created once with a dimmed window and no cancel on outside taps, then
        // reused for later payments.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.applyDimWindow();
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

}
