// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.HuaweiIdApi): the Huawei ID calls.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public interface HuaweiIdApi {
    PendingResult<SignInResult> signIn(HuaweiApiClient client);

    PendingResult<SignOutResult> signOut(HuaweiApiClient client);

    SignInResult getSignInResultFromIntent(Intent data);
}
