/*
 * Holds the answer to a real-name certification status query: a text message plus an int audit
 * status that callers compare against the four constants declared in the class.
 */
package com.welvidor.natives.ivp.common.bean.certification;

/**
 * Description:获得认证实名审核的状态
 */
public class CertificationStateResponse {
    /**
     * The four codes run from -1 to 2. An int field starts at zero, so if auditStatus is never set
     * it reads as CHECKING, not NOBEGIN.
     */
    public static final int NOBEGIN = -1;//未开始认证
    public static final int CHECKING = 0;// 未认证/审核中
    public static final int FINISH = 1;// 认证成功
    public static final int FAIL = 2;// 认证失败

    private String message;
    private int auditStatus;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }
}
