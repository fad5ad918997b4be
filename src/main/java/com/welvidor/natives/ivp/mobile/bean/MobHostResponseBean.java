/*
 * Wraps a MobHostBean with an integer response code; toString prints the code in single quotes,
 * followed by the nested bean's own toString.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class MobHostResponseBean {
    private int code;
    private MobHostBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MobHostBean getData() {
        return data;
    }

    public void setData(MobHostBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MobHostResponseBean{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }
}
