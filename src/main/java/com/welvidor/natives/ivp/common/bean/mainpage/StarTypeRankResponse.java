/*
 * Wraps a list of sort groups, each holding month, week and day star rankings; the list is stored
 * and returned unchanged and is null until set.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class StarTypeRankResponse {
    private List<StarTypeSortBean> combinedRanks;
    public List<StarTypeSortBean> getCombinedRanks() {
        return combinedRanks;
    }
    public void setCombinedRanks(List<StarTypeSortBean> combinedRanks) {
        this.combinedRanks = combinedRanks;
    }
    @Override
    public String toString() {
        return "StarTypeRankResponse{" +
                "combinedRanks=" + combinedRanks +
                '}';
    }
}
