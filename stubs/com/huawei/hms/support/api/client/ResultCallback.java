// Stand-in for Huawei HMS (com.huawei.hms.support.api.client.ResultCallback): receives an HMS call's answer.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
