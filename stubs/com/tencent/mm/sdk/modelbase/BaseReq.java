// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase): the base of a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The request's kind, as the stand-in reports it. */
    public abstract String getType();
}
