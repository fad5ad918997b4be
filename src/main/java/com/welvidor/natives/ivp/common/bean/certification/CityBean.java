package com.welvidor.natives.ivp.common.bean.certification;

public class CityBean {
    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The picker shows each item by its toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
