/*
 * Result code and message, read-only; the same shape as CommonResultResponse.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 精灵召唤的结果。
 */
public class WizardBeanResponse {
    private int result;//1成功
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
