package com.welvidor.natives.ivp.common.bean.certification;

public class BankBean {
    private String name;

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
