/*
 * Pairs a string code with a MobUserBean payload, both held as given with no checks; toString
 * embeds the payload's own toString, or null when it is unset.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class MobUserResponse {
    private String code;
    private MobUserBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MobUserBean getData() {
        return data;
    }

    public void setData(MobUserBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MobUserResponse{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
