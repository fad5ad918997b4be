/*
 * Holds a follow record together with a defriend flag, so one list item can carry both the follow
 * data and that state.
 */
package com.tencent.qcloud.timchat.model;

import com.welvidor.natives.ivp.common.bean.mainpage.FollowInfo;

public class IMFollowInfo {
    private FollowInfo followInfo;
    /**
     * Defaults to false until setDefriend is called.
     */
    private boolean defriend;

    public FollowInfo getFollowInfo() {
        return followInfo;
    }

    public void setFollowInfo(FollowInfo followInfo) {
        this.followInfo = followInfo;
    }

    public boolean isDefriend() {
        return defriend;
    }

    public void setDefriend(boolean defriend) {
        this.defriend = defriend;
    }
}
