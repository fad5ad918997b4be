// Stand-in for Huawei HMS (com.huawei.hms.api.Api): names one HMS service a client connects to.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
