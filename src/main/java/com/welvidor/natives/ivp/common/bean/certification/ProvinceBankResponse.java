/*
 * Province list, each province with its cities, and bank list; with no setters, both stay null
 * unless something sets the private fields.
 */
package com.welvidor.natives.ivp.common.bean.certification;

import java.util.List;

/**
 * 省市和银行列表。
 */
public class ProvinceBankResponse {
    private List<ProvinceBean> province;
    private List<BankBean> bank;

    public List<ProvinceBean> getProvince() {
        return province;
    }

    public List<BankBean> getBank() {
        return bank;
    }
}
