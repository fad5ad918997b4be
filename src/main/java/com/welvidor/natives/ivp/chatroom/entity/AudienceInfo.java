package com.welvidor.natives.ivp.chatroom.entity;

import android.text.TextUtils;

import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;

import params.ServerUrls;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Built only from room enter messages via parseFromEnterMsg. Numeric fields stay 0 when "msg" is
 * empty.
 */
@SuppressWarnings("unused")
public class AudienceInfo extends EntityInfo {
    private String name;//用户名
    private String avatarUrl;//头像地址
    private int seal;//是否被封
    private int level;//等级
    private int vip;//vip等级
    private boolean isHasAuthen;//是否认证
    private int sort;
    private int richLevel;//富豪等级


    /***
     * @return the sort
     */
    public int getSort() {
        return sort;
    }

    /***
     * @param sort
     *            the sort to set
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /***
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /***
     * @return the name
     */
    public String getName() {
        return name;
    }

    /***
     * @param avatarUrl the avatarUrl to set
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /***
     * @return the avatarUrl
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /***
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /***
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /***
     * @param vip
     *            the vip to set
     */
    public void setVip(int vip) {
        this.vip = vip;
    }

    /***
     * @return the vip
     */
    public int getVip() {
        return vip;
    }

    /***
     * @param isHasAuthen
     *            the 是否认证的 to set
     */
    public void setIsHasAuthen(boolean isHasAuthen) {
        this.isHasAuthen = isHasAuthen;
    }

    /***
     * @return the 是否认证的
     */
    public boolean getIsHasAuthen() {
        return isHasAuthen;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setSeal(int seal) {
        this.seal = seal;
    }

    public int getSeal() {
        return seal;
    }

    /**
     * Parses an enter message; "msg" holds '|'-separated user fields.
     *
     * @param jsonObject the enter message
     * @return the parsed audience, or null if parsing fails
     */
    public static AudienceInfo parseFromEnterMsg(JSONObject jsonObject) {
        // Any exception below discards the half-filled object, so callers get either a full result
        // or null.
        AudienceInfo info = null;
        try {
            info = new AudienceInfo();
            info.setId(jsonObject.optInt("fi"));
            info.setName(UnicodeUtils.unescapeJava(jsonObject.optString("fn")));
            // Enter messages never mark a user as sealed, so seal is always reset to 0 here.
            info.setSeal(0);

            String src = jsonObject.optString("avatar");
            // Paths not starting with "http:" or "https:" get the static server prefix. An empty avatar stays
            // empty rather than becoming the bare prefix.
            if (!TextUtils.isEmpty(src) && !src.startsWith("http:") && !src.startsWith("https:")) {
                src = ServerUrls.getStaticUrl() + src;
            }
            info.setAvatarUrl(src);

            int watch = jsonObject.optInt("watch");
            String msg = jsonObject.optString("msg");
            // "msg" arrives URL-encoded. It must be decoded before splitting, or an encoded '|'
            // would not split.
            String url = URLDecoder.decode(msg);
            if (!TextUtils.isEmpty(url)) {
                // At least 7 fields are needed: 0 level, 1 richLevel, 2 permission, 3 realName, 6
                // vip. For example, "5|3|0|1|a|b|2" gives level 5, richLevel 3, authenticated and
                // vip 2. Fewer fields or a non-number makes the whole parse return null.
                String[] array = url.split("\\|");
                String content = array[0];
                int level = Integer.parseInt(content);
                int richLevel = Integer.parseInt(array[1]);
                String permission = array[2];
                int realName = Integer.parseInt(array[3]);
                int vip = Integer.parseInt(array[6]);
                info.setVip(vip);
                info.setRichLevel(richLevel);
                info.setLevel(level);
                // Only an exact "1" counts as authenticated, even though realName was already
                // parsed as an int.
                info.setIsHasAuthen(array[3].equals("1") ? true : false);
                // This runs after setId, because it reads the id back through getId().
                int sort = LevelIconUtils.computeSort(permission, info.getId(), level, richLevel, vip, watch, realName);
                info.setSort(sort);
            }

        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }
}
