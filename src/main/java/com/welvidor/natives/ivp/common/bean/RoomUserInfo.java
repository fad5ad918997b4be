/*
 * Holds one user's state in a room: id, nickname, level, rich level, consumption, ivp value, seal,
 * and flags for mic, follow and authentication. All of it is read and written through plain
 * accessors.
 */
package com.welvidor.natives.ivp.common.bean;

public class RoomUserInfo {
    private int userId;
    private String nickname;
    private int level;
    private int consume;
    private int ivp;
    private int richLevel;
    private int seal;
    /**
     * hasMic is a boxed Boolean, so it is null until set, and unboxing hasMic() into a boolean
     * would then throw NullPointerException. The other two flags are primitives that default to
     * false.
     */
    private Boolean hasMic; // 开麦标志
    private boolean hasAttend;// 关注标志
    private boolean hasAuthen;

    /**
     * The accessors are named getId/setId although the field is userId; in the same way,
     * getVip/setVip read and write the field ivp.
     */
    public int getId() {
        return userId;
    }

    public void setId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public boolean isHasAuthen() {
        return hasAuthen;
    }

    public void setHasAuthen(boolean hasAuthen) {
        this.hasAuthen = hasAuthen;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    /**
     * hasMic() and hasAttend() do not use the is or get prefix, so bean introspection does not
     * treat them as properties.
     */
    public Boolean hasMic() {
        return hasMic;
    }

    public void setHasMic(Boolean hasMic) {
        this.hasMic = hasMic;
    }

    public boolean hasAttend() {
        return hasAttend;
    }

    public void setHasAttend(boolean hasAttend) {
        this.hasAttend = hasAttend;
    }


    public int getVip() {
        return ivp;
    }

    public void setVip(int ivp) {
        this.ivp = ivp;
    }

    public int getConsume() {
        return consume;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setSeal(int seal) {
        this.seal = seal;
    }

    public int getSeal() {
        return seal;
    }
}
