package com.welvidor.natives.ivp.common.bean;

import java.io.Serializable;

/**
 * Base of the list entities (GiftInfo, GiftItemInfo, AudienceInfo) that the gift and audience
 * adapters take as ArrayList<? extends EntityInfo>. GiftInfo is Serializable, so the id kept here
 * is serialized with it.
 */
public class EntityInfo implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
