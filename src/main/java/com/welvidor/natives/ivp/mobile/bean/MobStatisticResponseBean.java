/*
 * Wraps a MobStatisticBean with an integer response code. Its toString prints the code and then
 * the nested bean's own toString, or null when no data is set.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class MobStatisticResponseBean {
    private int code;
    private MobStatisticBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MobStatisticBean getData() {
        return data;
    }

    public void setData(MobStatisticBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MobStatisticResponseBean{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
