// Stand-in for Huawei HMS (com.huawei.hms.support.api.pay.PayResultInfo): how a payment ended.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    /** The payment was made. */
    public static final int PAID = 0;
    /** The payment was not made. */
    public static final int UNPAID = -1;

    private final int returnCode;
    private final String errMsg;

    public PayResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
