/*
 * Wraps the list of gift packs claimable on the found page.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * 发现页可领取的礼包列表。
 */
public class FoundGiftResponse {
    private List<FoundGiftBean> result;

    public List<FoundGiftBean> getResult() {
        return result;
    }
}
