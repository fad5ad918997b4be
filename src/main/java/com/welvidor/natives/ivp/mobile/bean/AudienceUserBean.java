/*
 * Holds one audience member's uid, avatar URL, nickname, sort value and entry time. It is built
 * from a room-entry message by one of two parsers: one takes an EnterRoomData.UserMsgBean, the
 * other a JSONObject with keys fi, avatar, watch and msg. Both read the same fields the same way
 * and compute sort through LevelIconUtils.computeSort. They differ in failure handling: the JSON
 * parser catches any exception and returns null, while the other lets it propagate. isNewEnter
 * measures time from enterTime, which defaults to the moment of construction.
 */
package com.welvidor.natives.ivp.mobile.bean;

import android.text.TextUtils;

import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import params.ServerUrls;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 观众用户
 */
public class AudienceUserBean {
    /** 头像 */
    private String avatarUrl;

    private long enterTime = System.currentTimeMillis();

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    /**
     * True for 35000 ms after enterTime: a member who entered 20 s ago gives true, one who entered
     * 40 s ago gives false.
     */
    public boolean isNewEnter() {
        return (System.currentTimeMillis() - enterTime < 35 * 1000);
    }

    /** 排序值 */
    private int sort;
    private int uid;
    private String nickName;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 解析进场消息
     */
    public static AudienceUserBean parseFromEnterMsg(EnterRoomData.UserMsgBean usermsg) {
        // The avatar is prefixed with the static server URL only when it is a non-empty relative
        // path. The sort is set whenever msg is non-empty.
        AudienceUserBean userBean = new AudienceUserBean();
        userBean.setUid(usermsg.getFi());
        String avatarUrl = usermsg.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http:") && !avatarUrl.startsWith("https:")) {
            avatarUrl = ServerUrls.getStaticUrl() + avatarUrl;
        }
            userBean.setAvatarUrl(avatarUrl);
            int watch = usermsg.getWatch();//观众等级
            // msg is URL-decoded and split on '|'. It needs at least seven fields: 0, 1, 3 and 6
            // must be integers, 2 is taken as text, and 4 and 5 are ignored. Example:
            // 1|0|abc|2|x|y|15 gives csmvip 1, svip 0, nobilityType 2 and actorLevel 15. Fewer
            // fields or a non-number throws out of this method.
            String msg = URLDecoder.decode(usermsg.getMsg());
            if (!TextUtils.isEmpty(msg)) {
                String[] splits = msg.split("\\|");
                int csmvip = Integer.parseInt(splits[0]);
                int svip = Integer.parseInt(splits[1]);
                String nobilityName = splits[2];
                int nobilityType = Integer.parseInt(splits[3]);
                int actorLevel = Integer.parseInt(splits[6]);
                int levelIcon
                        = LevelIconUtils.computeSort(nobilityName, userBean.getUid(),
                        csmvip, svip, actorLevel, watch, nobilityType);
                userBean.setSort(levelIcon);
            }

        return userBean;
    }

    /**
     * Follows the same steps as the typed parser but uses optInt and optString, so missing keys
     * read as 0 or an empty string, and an empty avatar is left unprefixed. Any exception, such as
     * a short or non-numeric msg, makes it return null.
     */
    public static AudienceUserBean parseFromEnterMsg(JSONObject usermsg) {
        AudienceUserBean userBean = null;
        try {
            userBean = new AudienceUserBean();
            userBean.setUid(usermsg.optInt("fi"));
            String avatarUrl = usermsg.optString("avatar");
            if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http:") && !avatarUrl.startsWith("https:")) {
                avatarUrl = ServerUrls.getStaticUrl() + avatarUrl;
            }
            userBean.setAvatarUrl(avatarUrl);
            int watch = usermsg.optInt("watch");//观众等级
            String msg = URLDecoder.decode(usermsg.optString("msg"));
            if (!TextUtils.isEmpty(msg)) {
                String[] splits = msg.split("\\|");
                int csmvip = Integer.parseInt(splits[0]);
                int svip = Integer.parseInt(splits[1]);
                String nobilityName = splits[2];
                int nobilityType = Integer.parseInt(splits[3]);
                int actorLevel = Integer.parseInt(splits[6]);
                int levelIcon
                        = LevelIconUtils.computeSort(nobilityName, userBean.getUid(),
                        csmvip, svip, actorLevel, watch, nobilityType);
                userBean.setSort(levelIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
            userBean = null;
        }

        return userBean;
    }

    /**
     * 用户的昵称
     *
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 用户的昵称
     *
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


}
