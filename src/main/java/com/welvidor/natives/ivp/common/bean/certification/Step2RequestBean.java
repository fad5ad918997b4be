/*
 * Mutable holder for the bank-account step: four strings, each set and read through its own setter
 * and getter, so the bean is filled field by field.
 */
package com.welvidor.natives.ivp.common.bean.certification;

/**
 * Holds input for the second certification step: the bank account.
 */
public class Step2RequestBean {
    private String depositBank;//开户银行
    /**
     * Holds the city code as a String, while CityBean.getCode returns an int, so the code must be
     * converted when copied across.
     */
    private String bankLocation;//开户城市代码
    private String bankBranch;//开户支行
    /**
     * A String rather than a number, so leading zeros in the card number are kept.
     */
    private String bankAccount;//银行卡号

    public String getDepositBank() {
        return depositBank;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public String getBankLocation() {
        return bankLocation;
    }

    public void setBankLocation(String bankLocation) {
        this.bankLocation = bankLocation;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }
}
