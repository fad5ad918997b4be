package com.welvidor.natives.ivp.mobile;

/**
 * The user-info popup in the phone live room: whose card is shown and what the current user may
 * do to that user.
 */
public class UserPopupState {
    private int targetUid;//资料弹窗当前显示的用户
    private int state;//当前用户对该用户的权限：1 2 3

    public int getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
