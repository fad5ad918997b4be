// Stand-in for Huawei HMS (com.huawei.hms.support.api.pay.HuaweiPay): Huawei pay. No payment is ever made:
// pay() answers with a status whose resolution hands straight back to onActivityResult, and the result in
// that intent reads UNPAID. Only a test may make it read otherwise, through setTestReturnCode.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HuaweiPay {
    public static final Api<Void> PAY_API = new Api<Void>("HuaweiPay.API");

    private static final String EXTRA_RETURN_CODE = "hms.pay.returnCode";
    private static final String EXTRA_REQUEST_ID = "hms.pay.requestId";

    private static int returnCode = PayResultInfo.UNPAID;

    public static final HuaweiPayApi HuaweiPayApi = new HuaweiPayApi() {
        @Override
        public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq req) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<PayResult>(new PayResult(new Status(Status.REFUSED, "client not connected")));
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_RETURN_CODE, returnCode);
            result.putExtra(EXTRA_REQUEST_ID, req.requestId);
            return new PendingResult<PayResult>(new PayResult(new Status(Status.SUCCESS, "start pay", result)));
        }

        @Override
        public PayResultInfo getPayResultInfoFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            int code = data.getIntExtra(EXTRA_RETURN_CODE, PayResultInfo.UNPAID);
            return new PayResultInfo(code, code == PayResultInfo.PAID ? "paid" : "not paid");
        }
    };

    private HuaweiPay() {
    }

    /** For tests only: the return code later payments answer with (PayResultInfo.PAID or UNPAID). */
    public static void setTestReturnCode(int code) {
        returnCode = code;
    }
}
