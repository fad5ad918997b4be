package com.welvidor.natives.ivp.mobile.bean;

/**
 * What HostInfoView shows for the host: avatar, nickname, audience count and whether the viewer
 * follows the host.
 */
public class HostInfoViewBean {
    public String avatarAddr;
    public int level;
    public String nick;
    public long audienceNum;
    public boolean isFollowed;

    public HostInfoViewBean(String avatarAddr, int level, String nick, long audienceNum, boolean isFollowed) {
        this.avatarAddr = avatarAddr;
        this.level = level;
        this.nick = nick;
        this.audienceNum = audienceNum;
        this.isFollowed = isFollowed;
    }
}
