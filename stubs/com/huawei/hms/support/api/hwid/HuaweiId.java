// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.HuaweiId): Huawei ID sign-in. The stand-in
// service refuses every sign-in: the answer fails with Status.REFUSED and carries no account and no
// screen to show. Signing out always succeeds.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.Scope;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public final class HuaweiId {
    public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<HuaweiIdSignInOptions>("HuaweiID.API");
    public static final Scope HUAEWEIID_BASE_SCOPE = new Scope("https://www.huawei.com/auth/account/base.profile");

    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApi() {
        @Override
        public PendingResult<SignInResult> signIn(HuaweiApiClient client) {
            return new PendingResult<SignInResult>(refused(client));
        }

        @Override
        public PendingResult<SignOutResult> signOut(HuaweiApiClient client) {
            return new PendingResult<SignOutResult>(new SignOutResult(new Status(Status.SUCCESS, "signed out")));
        }

        @Override
        public SignInResult getSignInResultFromIntent(Intent data) {
            return refused(null);
        }
    };

    private HuaweiId() {
    }

    private static SignInResult refused(HuaweiApiClient client) {
        String why = client != null && !client.isConnected() ? "client not connected" : "sign-in refused";
        return new SignInResult(new Status(Status.REFUSED, why), null, null);
    }
}
