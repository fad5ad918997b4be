package com.welvidor.natives.ivp.common.bean.certification;

/**
 * Holds input for the third certification step: the test-transfer amount.
 */
public class Step3RequestBean {
    private String money;//打款金额

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
