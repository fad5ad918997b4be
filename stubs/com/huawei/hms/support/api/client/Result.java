// Stand-in for Huawei HMS (com.huawei.hms.support.api.client): the answer of an HMS call.
package com.huawei.hms.support.api.client;

public abstract class Result {
    private final Status status;

    protected Result(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
