/*
 * Reply to a sign-in claim: result code, message and the day that was claimed.
 */
package com.welvidor.natives.ivp.common.bean.response;

public class SignInPrizeResponse {
    private int result;//1成功
    private String message;
    /**
     * One-based, so subtract one before using it as an index into a zero-based list.
     */
    private int day;//签到的第几天，从1开始

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getDay() {
        return day;
    }
}
