/*
 * Holds one activity entry: a numeric id, a display name, a link, an icon and an update time
 * stored as plain strings, and a full-screen flag. Each value is read and written through its
 * getter/setter pair with no checks.
 */
package com.welvidor.natives.ivp.common.bean;

public class ActivitiesInfo {
    /**
     * These fields have no access modifier, so other code in the same package can read or write
     * them directly and bypass the setters.
     */
    int      id;
    String  activityName;
    String  activityUrl;
    String  icon;
    String  updateTime;

    boolean isFullScreen;

    public int getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The field and this getter share the name isFullScreen, so the bean property pairs
     * isFullScreen() with setFullScreen().
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }
}
