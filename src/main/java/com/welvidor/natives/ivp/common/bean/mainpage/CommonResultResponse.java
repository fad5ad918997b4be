/*
 * Generic server reply with a result code and a message text, both read-only.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class CommonResultResponse {
    private int result;//1成功
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
