/*
 * Holds one ranking list of CollectionBean entries, read and written through the collectScoreRank
 * getter and setter.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * 幸运壳
 */

public class CollectionResponse {
    private List<CollectionBean> collectScoreRank;

    public List<CollectionBean> getCollectScoreRank() {
        return collectScoreRank;
    }

    public void setCollectScoreRank(List<CollectionBean> collectScoreRank) {
        this.collectScoreRank = collectScoreRank;
    }

    /**
     * The printed label is collectionBeanList while the field is collectScoreRank. A null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "CollectionResponse{" +
                "collectionBeanList=" + collectScoreRank +
                '}';
    }
}
