// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.SignOutResult): the answer to a sign-out.
package com.huawei.hms.support.api.hwid;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class SignOutResult extends Result {
    public SignOutResult(Status status) {
        super(status);
    }
}
