/*
 * Describes one app offered as a reward: its name, id, package name, icon, description, coin
 * amount and APK link as strings, and an int status. It has only getter/setter pairs with no
 * validation and no toString override, so logging an instance prints the class name and hash code.
 */
package com.welvidor.natives.ivp.common.bean;

public class RewardInfo {

    private String appName;
    private String appId;
    private String appPkgName;
    private String appIcon;
    /**
     * appStatus is the only numeric field, and its codes are not defined in this class. A status
     * that was never set reads as 0.
     */
    private int appStatus;
    private String appDesc;
    /**
     * appCoins is text, so it has to be parsed before it can be compared or summed.
     */
    private String appCoins;
    private String apkUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppCoins() {
        return appCoins;
    }

    public void setAppCoins(String appCoins) {
        this.appCoins = appCoins;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
