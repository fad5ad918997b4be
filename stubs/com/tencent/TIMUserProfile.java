// Stand-in for the Tencent IM SDK (com.tencent.TIMUserProfile): a user's IM profile. The stand-in keeps no
// nick names, remarks or faces, so those read "" unless set.
package com.tencent;

public class TIMUserProfile {
    private final String identifier;
    private String nickName = "";
    private String remark = "";
    private String faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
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
