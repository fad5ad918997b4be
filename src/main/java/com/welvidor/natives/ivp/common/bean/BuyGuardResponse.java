/*
 * Reply to buying a guard, holding just a read-only message.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 购买守护的结果。
 */
public class BuyGuardResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
