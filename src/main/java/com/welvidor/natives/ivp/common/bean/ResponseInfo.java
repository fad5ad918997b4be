/*
 * Generic reply envelope with an int code, a message and typed data. get wraps local data as a
 * success reply.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * The server's reply envelope: {"code":..,"message":..,"data":{..}}.
 */
public class ResponseInfo<T> {

    private int code;
    private String message;
    private T data;

    /**
     * A successful reply (code 200) carrying data.
     */
    public static <T> ResponseInfo<T> get(T data) {
        ResponseInfo<T> responseInfo = new ResponseInfo<>();
        // get(list) gives code 200, an empty message rather than null, and the list as data, so
        // callers can treat it like a successful server reply.
        responseInfo.code = 200;
        responseInfo.message = "";
        responseInfo.data = data;
        return responseInfo;
    }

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
