/*
 * Server layout of the shake panel as two lists of activity entries. ShakeActiveBean holds one
 * entry's kind, texts, icon and link.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.util.List;

/**
 * 摇一摇面板的服务端配置：顶部和底部的活动项。
 */
public class ShakeResponse {
    private List<ShakeActiveBean> top;
    /**
     * Either list stays null if it was never filled; nothing here swaps in an empty list.
     */
    private List<ShakeActiveBean> bottom;

    public List<ShakeActiveBean> getTop() {
        return top;
    }

    public List<ShakeActiveBean> getBottom() {
        return bottom;
    }

    public static class ShakeActiveBean {
        private int type;
        private String name;
        private String desc;
        private String icon;
        private String url;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /**
         * Only name and desc have setters, so a caller can relabel an entry but cannot change its
         * type, icon or link.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
