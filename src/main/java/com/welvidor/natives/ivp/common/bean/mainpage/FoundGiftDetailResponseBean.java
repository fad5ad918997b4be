/*
 * Wraps the items received from a claimed gift pack; the list is null if never set.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * 领取礼包的结果：礼包里的物品。
 */
public class FoundGiftDetailResponseBean {
    private List<FoundGiftDetailBean> result;

    public List<FoundGiftDetailBean> getResult() {
        return result;
    }
}
