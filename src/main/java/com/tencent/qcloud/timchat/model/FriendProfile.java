/*
 * Wraps a TIMUserProfile as a ProfileSummary for list rows, picking the shown name by a fallback
 * chain and keeping a selection flag that lives only in this wrapper.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.welvidor.natives.ivp.sdk.R;
import com.tencent.TIMUserProfile;

/**
 * 好友资料
 */

public class FriendProfile implements ProfileSummary {
    
    private TIMUserProfile profile;
    /**
     * Selection state for list pickers, changed only through setIsSelected; the wrapped profile is
     * not touched.
     */
    private boolean isSelected;

    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }

    /**
     * 获取用户头像资源
     */
    @Override
    public int getAvatarRes() {
        return R.drawable.im_bg_btn_corner;
    }

    /**
     * 获取用户头像地址
     */
    @Override
    public String getAvatarUrl(){
        return profile.getFaceUrl();
    }

    /**
     * 获取用户昵称
     */
    @Override
    public String getName() {
        // Remark wins if non-empty, else nickname if non-empty, else the identifier; for example
        // remark "" and nickname "Amy" gives "Amy", and both empty gives the identifier.
        return profile.getRemark().equals("") ? ( profile.getNickName().equals("") ? profile.getIdentifier() : profile.getNickName() ) : profile.getRemark();
    }

    /**
     * 获取用户描述信息
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
        if (FriendshipInfo.getInstance().isFriend(profile.getIdentifier())){
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 返回用户身份标识
     */
    @Override
    public String getIdentify(){
        // The identifier is also the last fallback of getName, so rows with no remark or nickname
        // show this value.
        return profile.getIdentifier();
    }

    /**
     * 返回备注
     */
    public String getRemark(){
        return profile.getRemark();
    }
}
