// Stand-in for Huawei HMS: a permission scope a client asks for.
package com.huawei.hms.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
