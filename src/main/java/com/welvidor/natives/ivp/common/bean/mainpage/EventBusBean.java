/*
 * Factory for empty marker objects. getIMSwitchBean returns a new IMSwitch on every call, and
 * IMSwitch, being non-static, is tied to the EventBusBean that made it.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class EventBusBean {
    /**
     * 切换内部IM类型切换
     */
    public class IMSwitch {

    }

    public IMSwitch getIMSwitchBean() {
        return new IMSwitch();
    }
}
