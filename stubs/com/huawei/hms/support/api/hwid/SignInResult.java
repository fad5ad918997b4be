// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.SignInResult): the answer to a sign-in.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class SignInResult extends Result {
    private final SignInHuaweiId huaweiId;
    private final Intent data;

    public SignInResult(Status status, SignInHuaweiId huaweiId, Intent data) {
        super(status);
        this.huaweiId = huaweiId;
        this.data = data;
    }

    public boolean isSuccess() {
        return getStatus().isSuccess() && huaweiId != null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return huaweiId;
    }

    /** The screen the service needs to show next, or null when there is none. */
    public Intent getData() {
        return data;
    }
}
