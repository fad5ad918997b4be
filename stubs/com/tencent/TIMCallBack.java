// Stand-in for the Tencent IM SDK (com.tencent.TIMCallBack): the answer to a call without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
