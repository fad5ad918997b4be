// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.SignInHuaweiId): a signed-in Huawei account.
// The stand-in service signs no one in, so none is ever handed to the app.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String accessToken;
    private final String displayName;

    SignInHuaweiId(String openId, String accessToken, String displayName) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.displayName = displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "SignInHuaweiId{openId=" + openId + ", displayName=" + displayName + "}";
    }
}
