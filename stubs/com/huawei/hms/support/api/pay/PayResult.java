// Stand-in for Huawei HMS (com.huawei.hms.support.api.pay.PayResult): the answer to a pay call.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class PayResult extends Result {
    public PayResult(Status status) {
        super(status);
    }
}
