package com.welvidor.natives.ivp.common.http;

/**
 * A server reply whose code is not 200, carrying the server's code and message.
 */
public class ApiException extends RuntimeException {

    private int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
