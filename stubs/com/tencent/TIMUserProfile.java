// Stand-in for the Tencent IM SDK (com.tencent.TIMUserProfile): a user's IM profile. The stand-in keeps the
// nick name the service knows (TIMFriendshipManager); no remarks or faces, so those read "".
package com.tencent;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private String remark = "";
    private String faceUrl = "";

    TIMUserProfile(String identifier, String nickName) {
        this.identifier = identifier;
        this.nickName = nickName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
