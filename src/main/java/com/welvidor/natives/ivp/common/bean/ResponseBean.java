package com.welvidor.natives.ivp.common.bean;

/**
 * The reply envelope as ResponseParser reads it: code, message and data.
 */
public class ResponseBean<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
