package com.welvidor.natives.ivp.mobile.bean;

/**
 * Soft keyboard state in the live room, worked out from layout height changes: the largest height
 * difference seen is taken as the keyboard height once it has been seen twice.
 */
public class KeyBoardBean {
    public int keyBoardHigh;// 键盘高度
    public int twoTime;// 高度增大的次数
    public boolean isTwoTime;// 已增大两次，keyBoardHigh 不再变
    public boolean isShowKeyBoard;// 键盘是否显示
}
