/*
 * Carries a charge-type reply: a raw isOpen string and an isDisplay list of ChargeItem, both null
 * until set. getIsDisplay returns the stored list itself, not a copy.
 */
package com.welvidor.natives.ivp.common.bean.response;

import java.util.List;

public class ChargeTypeResponseBean {

    private List<ChargeItem> isDisplay;

    private String isOpen;

    public List<ChargeItem> getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(List<ChargeItem> isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }
}
