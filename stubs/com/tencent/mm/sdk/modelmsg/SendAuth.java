// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in request and
// WeChat's answer to it (an authorization code when the user agreed).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public String getType() {
            return "auth";
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public String getType() {
            return "auth";
        }
    }
}
