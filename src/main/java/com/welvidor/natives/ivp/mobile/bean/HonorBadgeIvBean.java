/*
 * Plain holder for a badge entry: resourceId, strId, a count, an image URL and a limit count, each
 * with a getter and setter; which fields get filled depends on the constructor used.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class HonorBadgeIvBean {
    private int resourceId;//资源ID
    private int strId;
    private int countInt;
    private String resourceUrl;//资源图片地址
    private int limitCountInt;//限制获取个数
    public int getLimitCountInt() {
        return limitCountInt;
    }

    public void setLimitCountInt(int limitCountInt) {
        this.limitCountInt = limitCountInt;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * URL-based form; resourceId stays 0.
     */
    public HonorBadgeIvBean(int strId, String resourceUrl, int countInt,int limitCountInt){
        this.strId=strId;
        this.countInt=countInt;
        this.resourceUrl=resourceUrl;
        this.limitCountInt=limitCountInt;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    public int getCountInt() {
        return countInt;
    }

    public void setCountInt(int countInt) {
        this.countInt = countInt;
    }

    /**
     * Resource-id form; resourceUrl stays null and limitCountInt stays 0.
     */
    public HonorBadgeIvBean(int resourceId, int strId, int countInt){
        this.resourceId=resourceId;
        this.strId=strId;
        this.countInt=countInt;
    }
}
