/*
 * One panel entry: an id, a local icon resource, a new-mark flag and an optional server activity.
 * The class leaves it to its users to decide whether the icon or the activity applies.
 */
package com.welvidor.natives.ivp.chatroom.entity;

/**
 * 摇一摇面板中的一项：固定项带本地图标，服务端项带 ShakeActiveBean。hasNew 控制红点。
 */
public class ShakeItemBean {
    private int id;
    private int iconResId;
    private boolean hasNew;
    /**
     * Stays null until set, so entries that carry only a local icon have none; check before
     * reading it.
     */
    private ShakeResponse.ShakeActiveBean shakeActiveBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public ShakeResponse.ShakeActiveBean getShakeActiveBean() {
        return shakeActiveBean;
    }

    public void setShakeActiveBean(ShakeResponse.ShakeActiveBean shakeActiveBean) {
        this.shakeActiveBean = shakeActiveBean;
    }

    public boolean hasNew() {
        return hasNew;
    }
}
