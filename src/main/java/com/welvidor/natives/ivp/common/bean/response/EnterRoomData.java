/*
 * Holds the fields of one response object as a plain mutable bean. Every getter returns its field
 * directly and every setter assigns it, with no checks or conversions, so any value passes
 * straight through. Nested objects map to the static classes MicUserInfoBean, UserMsgBean (which
 * in turn holds a UserBadgeBean) and GiftStarBean, reached through micUserInfo, userMsg and the
 * giftStar list. Unset ints and the long amount read as 0 and every reference reads null, so
 * readers must handle absent lists, arrays and nested beans.
 */
package com.welvidor.natives.ivp.common.bean.response;

import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-argument one and fields keep their
 * defaults until setters run. The annotation only silences unused-member warnings and has no
 * effect at run time.
 */
@SuppressWarnings("unused")
public class EnterRoomData {
    /**
     * This is the only long field, so it can hold values past the int limit of 2147483647. For
     * example, 3000000000 fits here but could not be stored in any of the int fields.
     */
    private long amount;
    private String carPngFilePath;
    private String carSwfFilePath;
    /**
     * URL strings here and in messageFmsUrl, pubUrl, red5Url and red5UrlRtmpt are stored exactly
     * as given, and nothing in this class checks their format.
     */
    private String fmsUrl;
    private String giftIconProgress;
    /**
     * This and the other is-prefixed values are plain ints rather than booleans. Any int is
     * accepted, and a value never set reads as 0.
     */
    private int hide;
    private String hostAvatar;
    private int hostId;
    private int isAdmin;
    private int isAthentication;
    private int isFollow;
    private int isLive;
    private int isRowMike;
    private int isShowNewUserWelfare;
    /**
     * The accessors use a capital J, so JavaBeans introspection names this property
     * JIsAuthentication, not jIsAuthentication, because Introspector keeps names whose first two
     * letters are capitals. The same holds for JLevel, JNickName, JRichLevel, ZLevel and
     * ZNickName. getJuId still maps to juId, because its second letter is lowercase.
     */
    private int jIsAuthentication;
    private int jLevel;
    private String jNickName;
    private int jRichLevel;
    private int juId;
    private int level;
    private String messageFmsUrl;
    /**
     * This field is null until set, so getMicUserInfo can return null and callers must check it
     * before reading its fields.
     */
    private MicUserInfoBean micUserInfo;
    private String nickName;
    private String privNotice;
    private String props;
    private String pubNotice;
    private String pubUrl;
    private String red5Url;
    private String red5UrlRtmpt;
    /**
     * These values are separate from the richLevel, level and nickName fields of MicUserInfoBean,
     * and setting one leaves the other unchanged.
     */
    private int richLevel;
    private String role;
    /**
     * Kept as a String, unlike the int ids hostId, uid and juId.
     */
    private String roomId;
    private String roomType;
    private String seal;
    /**
     * This is an int, while GiftStarBean.userId is a String, so comparing them needs a conversion.
     * For example, uid 1001 equals userId "1001" only after String.valueOf(1001).
     */
    private int uid;
    private int userGodWealth;
    /**
     * UserMsgBean has its own isFollow, which is independent of the top-level isFollow, so the two
     * can hold different values.
     */
    private UserMsgBean userMsg;
    private String userSecretKey;
    private String verifyCode;
    private int vip;
    private int zLevel;
    private String zNickName;
    /**
     * Typed List<?>, so elements can only be read as Object and only null can be added through
     * this reference. Element types must be checked at run time.
     */
    private List<?> broadcastList;
    /**
     * Typed List<String>, so unlike broadcastList its elements read directly as Strings.
     */
    private List<String> broadcastListNew;
    /**
     * The getter hands back this stored list, so changes made through it change this bean.
     */
    private List<GiftStarBean> giftStar;
    /**
     * Null until set, so iterate over it only after a null check.
     */
    private List<String> streamNames;
    private int deamonType;

    /**
     * Held as an array, unlike the List fields above, and null until set.
     */
    private String[] specialGifts;
    /**
     * An int with no range check, which reads 0 until set.
     */
    private int pubChatState;
    //普通红包拉取口令
    private String defaultRedPackageCommand;


    public String getRoomAttr() {
        return roomAttr;
    }

    public void setRoomAttr(String roomAttr) {
        this.roomAttr = roomAttr;
    }

    /**
     * Declared after its accessors, which makes no difference because Java resolves fields
     * anywhere in the class body.
     */
    private String roomAttr;

    public int getDeamonType() {
        return deamonType;
    }

    public void setDeamonType(int deamonType) {
        this.deamonType = deamonType;
    }

    /**
     * Returns the stored array itself, so writing an element through it changes this bean's
     * content.
     */
    public String[] getSpecialGifts() {
        return specialGifts;
    }

    /**
     * Stores the caller's array reference without copying, so later changes the caller makes to
     * that array show through getSpecialGifts.
     */
    public void setSpecialGifts(String[] specialGifts) {
        this.specialGifts = specialGifts;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCarPngFilePath() {
        return carPngFilePath;
    }

    public void setCarPngFilePath(String carPngFilePath) {
        this.carPngFilePath = carPngFilePath;
    }

    public String getCarSwfFilePath() {
        return carSwfFilePath;
    }

    public void setCarSwfFilePath(String carSwfFilePath) {
        this.carSwfFilePath = carSwfFilePath;
    }

    public String getFmsUrl() {
        return fmsUrl;
    }

    public void setFmsUrl(String fmsUrl) {
        this.fmsUrl = fmsUrl;
    }

    public String getGiftIconProgress() {
        return giftIconProgress;
    }

    public void setGiftIconProgress(String giftIconProgress) {
        this.giftIconProgress = giftIconProgress;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getHostAvatar() {
        return hostAvatar;
    }

    public void setHostAvatar(String hostAvatar) {
        this.hostAvatar = hostAvatar;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsAthentication() {
        return isAthentication;
    }

    public void setIsAthentication(int isAthentication) {
        this.isAthentication = isAthentication;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getIsRowMike() {
        return isRowMike;
    }

    public void setIsRowMike(int isRowMike) {
        this.isRowMike = isRowMike;
    }

    public int getIsShowNewUserWelfare() {
        return isShowNewUserWelfare;
    }

    public void setIsShowNewUserWelfare(int isShowNewUserWelfare) {
        this.isShowNewUserWelfare = isShowNewUserWelfare;
    }

    public int getJIsAuthentication() {
        return jIsAuthentication;
    }

    public void setJIsAuthentication(int jIsAuthentication) {
        this.jIsAuthentication = jIsAuthentication;
    }

    public int getJLevel() {
        return jLevel;
    }

    public void setJLevel(int jLevel) {
        this.jLevel = jLevel;
    }

    public String getJNickName() {
        return jNickName;
    }

    public void setJNickName(String jNickName) {
        this.jNickName = jNickName;
    }

    public int getJRichLevel() {
        return jRichLevel;
    }

    public void setJRichLevel(int jRichLevel) {
        this.jRichLevel = jRichLevel;
    }

    /**
     * The lowercase u after J keeps the introspected property name as juId, matching the field.
     */
    public int getJuId() {
        return juId;
    }

    public void setJuId(int juId) {
        this.juId = juId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessageFmsUrl() {
        return messageFmsUrl;
    }

    public void setMessageFmsUrl(String messageFmsUrl) {
        this.messageFmsUrl = messageFmsUrl;
    }

    public int getPubChatState() {
        return pubChatState;
    }

    public void setPubChatState(int pubChatState) {
        this.pubChatState = pubChatState;
    }

    public MicUserInfoBean getMicUserInfo() {
        return micUserInfo;
    }

    public void setMicUserInfo(MicUserInfoBean micUserInfo) {
        this.micUserInfo = micUserInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPrivNotice() {
        return privNotice;
    }

    public void setPrivNotice(String privNotice) {
        this.privNotice = privNotice;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public String getPubNotice() {
        return pubNotice;
    }

    public void setPubNotice(String pubNotice) {
        this.pubNotice = pubNotice;
    }

    public String getPubUrl() {
        return pubUrl;
    }

    public void setPubUrl(String pubUrl) {
        this.pubUrl = pubUrl;
    }

    public String getRed5Url() {
        return red5Url;
    }

    public void setRed5Url(String red5Url) {
        this.red5Url = red5Url;
    }

    public String getRed5UrlRtmpt() {
        return red5UrlRtmpt;
    }

    public void setRed5UrlRtmpt(String red5UrlRtmpt) {
        this.red5UrlRtmpt = red5UrlRtmpt;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getSeal() {
        return seal;
    }

    public void setSeal(String seal) {
        this.seal = seal;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUserGodWealth() {
        return userGodWealth;
    }

    public void setUserGodWealth(int userGodWealth) {
        this.userGodWealth = userGodWealth;
    }

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsgBean userMsg) {
        this.userMsg = userMsg;
    }

    public String getUserSecretKey() {
        return userSecretKey;
    }

    public void setUserSecretKey(String userSecretKey) {
        this.userSecretKey = userSecretKey;
    }

    public String getDefaultRedPackageCommand() {
        return defaultRedPackageCommand;
    }

    public void setDefaultRedPackageCommand(String defaultRedPackageCommand) {
        this.defaultRedPackageCommand = defaultRedPackageCommand;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Introspection turns this getter into the property ZLevel, so a mapper that works through
     * bean properties and one that works through fields use different names: ZLevel versus zLevel.
     */
    public int getZLevel() {
        return zLevel;
    }

    public void setZLevel(int zLevel) {
        this.zLevel = zLevel;
    }

    public String getZNickName() {
        return zNickName;
    }

    public void setZNickName(String zNickName) {
        this.zNickName = zNickName;
    }

    public List<?> getBroadcastList() {
        return broadcastList;
    }

    /**
     * Accepts a list of any element type, e.g. a List<Integer> or a List<Map<String, Object>>,
     * because the parameter is List<?>.
     */
    public void setBroadcastList(List<?> broadcastList) {
        this.broadcastList = broadcastList;
    }

    public List<String> getBroadcastListNew() {
        return broadcastListNew;
    }

    public void setBroadcastListNew(List<String> broadcastListNew) {
        this.broadcastListNew = broadcastListNew;
    }

    public List<GiftStarBean> getGiftStar() {
        return giftStar;
    }

    public void setGiftStar(List<GiftStarBean> giftStar) {
        this.giftStar = giftStar;
    }

    public List<String> getStreamNames() {
        return streamNames;
    }

    public void setStreamNames(List<String> streamNames) {
        this.streamNames = streamNames;
    }

    @Override
    public String toString() {
        // Concatenates fields in declaration order. Nested beans and lists print through their own
        // toString. A null String prints quoted, as nickName='null', while a null object prints
        // bare, as micUserInfo=null. deamonType, specialGifts, pubChatState,
        // defaultRedPackageCommand and roomAttr do not appear in the output.
        return "RoomData{" +
                "amount=" + amount +
                ", carPngFilePath='" + carPngFilePath + '\'' +
                ", carSwfFilePath='" + carSwfFilePath + '\'' +
                ", fmsUrl='" + fmsUrl + '\'' +
                ", giftIconProgress='" + giftIconProgress + '\'' +
                ", hide=" + hide +
                ", hostAvatar='" + hostAvatar + '\'' +
                ", hostId=" + hostId +
                ", isAdmin=" + isAdmin +
                ", isAthentication=" + isAthentication +
                ", isFollow=" + isFollow +
                ", isLive=" + isLive +
                ", isRowMike=" + isRowMike +
                ", isShowNewUserWelfare=" + isShowNewUserWelfare +
                ", jIsAuthentication=" + jIsAuthentication +
                ", jLevel=" + jLevel +
                ", jNickName='" + jNickName + '\'' +
                ", jRichLevel=" + jRichLevel +
                ", juId=" + juId +
                ", level=" + level +
                ", messageFmsUrl='" + messageFmsUrl + '\'' +
                ", micUserInfo=" + micUserInfo +
                ", nickName='" + nickName + '\'' +
                ", privNotice='" + privNotice + '\'' +
                ", props='" + props + '\'' +
                ", pubNotice='" + pubNotice + '\'' +
                ", pubUrl='" + pubUrl + '\'' +
                ", red5Url='" + red5Url + '\'' +
                ", red5UrlRtmpt='" + red5UrlRtmpt + '\'' +
                ", richLevel=" + richLevel +
                ", role='" + role + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomType='" + roomType + '\'' +
                ", seal='" + seal + '\'' +
                ", uid=" + uid +
                ", userGodWealth=" + userGodWealth +
                ", userMsg=" + userMsg +
                ", userSecretKey='" + userSecretKey + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", vip=" + vip +
                ", zLevel=" + zLevel +
                ", zNickName='" + zNickName + '\'' +
                ", broadcastList=" + broadcastList +
                ", broadcastListNew=" + broadcastListNew +
                ", giftStar=" + giftStar +
                ", streamNames=" + streamNames +
                '}';
    }

    /**
     * Static nested class, so it can be created without an outer EnterRoomData. Its ints start at
     * 0 and nickName starts as null.
     */
    public static class MicUserInfoBean {

        /**
         * An int flag with no range check, which reads 0 until set.
         */
        private int isEmcee;
        private int level;
        private String nickName;
        private int richLevel;
        private int userId;

        public int getIsEmcee() {
            return isEmcee;
        }

        public void setIsEmcee(int isEmcee) {
            this.isEmcee = isEmcee;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getRichLevel() {
            return richLevel;
        }

        public void setRichLevel(int richLevel) {
            this.richLevel = richLevel;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Prints all five fields. A nickName that was never set shows as nickName='null'.
            return "MicUserInfoBean{" +
                    "isEmcee=" + isEmcee +
                    ", level=" + level +
                    ", nickName='" + nickName + '\'' +
                    ", richLevel=" + richLevel +
                    ", userId=" + userId +
                    '}';
        }
    }

    /**
     * Static nested bean reached through userMsg. It holds a UserBadgeBean in turn, so reading a
     * badge takes two null checks: first userMsg, then userBadge.
     */
    public static class UserMsgBean {
        private int act;
        private int amountType;
        private String avatar;
        private int code;
        private int fi;
        private String fn;
        private int goodNum;
        private String info;
        private int isFollow;
        private int loginType;
        private String msg;
        private String province;
        /**
         * Both regTime and timestamp are kept as Strings, with no parsing or format check in this
         * class.
         */
        private String regTime;
        private String timestamp;
        private int todayRegisterUser;
        private int type;
        /**
         * userBadge and userBadgeIds are set separately, and nothing keeps the id string in step
         * with the badge object.
         */
        private UserBadgeBean userBadge;
        private String userBadgeIds;
        private int watch;
        private int yellowvip;
        /**
         * Its accessors come first in the class, but it is left out of this class's toString, so
         * it never shows in that output.
         */
        private int cqjSkill;

        public int getCqjSkill() {
            return cqjSkill;
        }

        public void setCqjSkill(int cqjSkill) {
            this.cqjSkill = cqjSkill;
        }

        public int getAct() {
            return act;
        }

        public void setAct(int act) {
            this.act = act;
        }

        public int getAmountType() {
            return amountType;
        }

        public void setAmountType(int amountType) {
            this.amountType = amountType;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getFi() {
            return fi;
        }

        public void setFi(int fi) {
            this.fi = fi;
        }

        public String getFn() {
            return fn;
        }

        public void setFn(String fn) {
            this.fn = fn;
        }

        public int getGoodNum() {
            return goodNum;
        }

        public void setGoodNum(int goodNum) {
            this.goodNum = goodNum;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getRegTime() {
            return regTime;
        }

        public void setRegTime(String regTime) {
            this.regTime = regTime;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getTodayRegisterUser() {
            return todayRegisterUser;
        }

        public void setTodayRegisterUser(int todayRegisterUser) {
            this.todayRegisterUser = todayRegisterUser;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserBadgeBean getUserBadge() {
            return userBadge;
        }

        public void setUserBadge(UserBadgeBean userBadge) {
            this.userBadge = userBadge;
        }

        public String getUserBadgeIds() {
            return userBadgeIds;
        }

        public void setUserBadgeIds(String userBadgeIds) {
            this.userBadgeIds = userBadgeIds;
        }

        public int getWatch() {
            return watch;
        }

        public void setWatch(int watch) {
            this.watch = watch;
        }

        public int getYellowvip() {
            return yellowvip;
        }

        public void setYellowvip(int yellowvip) {
            this.yellowvip = yellowvip;
        }

        @Override
        public String toString() {
            // Prints every field except cqjSkill, in declaration order. userBadge prints through
            // UserBadgeBean.toString, or as null when unset.
            return "UserMsgBean{" +
                    "act=" + act +
                    ", amountType=" + amountType +
                    ", avatar='" + avatar + '\'' +
                    ", code=" + code +
                    ", fi=" + fi +
                    ", fn='" + fn + '\'' +
                    ", goodNum=" + goodNum +
                    ", info='" + info + '\'' +
                    ", isFollow=" + isFollow +
                    ", loginType=" + loginType +
                    ", msg='" + msg + '\'' +
                    ", province='" + province + '\'' +
                    ", regTime='" + regTime + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", todayRegisterUser=" + todayRegisterUser +
                    ", type=" + type +
                    ", userBadge=" + userBadge +
                    ", userBadgeIds='" + userBadgeIds + '\'' +
                    ", watch=" + watch +
                    ", yellowvip=" + yellowvip +
                    '}';
        }

        /**
         * Six String fields, all null until set.
         */
        public static class UserBadgeBean {
            private String lootBadgeBronze;
            private String lootBadgeGold;
            private String lootBadgeSilver;
            private String lootBadgeXia;
            private String newBadgeRecharge;
            private String phoneBadge;

            public String getLootBadgeBronze() {
                return lootBadgeBronze;
            }

            public void setLootBadgeBronze(String lootBadgeBronze) {
                this.lootBadgeBronze = lootBadgeBronze;
            }

            public String getLootBadgeGold() {
                return lootBadgeGold;
            }

            public void setLootBadgeGold(String lootBadgeGold) {
                this.lootBadgeGold = lootBadgeGold;
            }

            public String getLootBadgeSilver() {
                return lootBadgeSilver;
            }

            public void setLootBadgeSilver(String lootBadgeSilver) {
                this.lootBadgeSilver = lootBadgeSilver;
            }

            public String getLootBadgeXia() {
                return lootBadgeXia;
            }

            public void setLootBadgeXia(String lootBadgeXia) {
                this.lootBadgeXia = lootBadgeXia;
            }

            public String getNewBadgeRecharge() {
                return newBadgeRecharge;
            }

            public void setNewBadgeRecharge(String newBadgeRecharge) {
                this.newBadgeRecharge = newBadgeRecharge;
            }

            public String getPhoneBadge() {
                return phoneBadge;
            }

            public void setPhoneBadge(String phoneBadge) {
                this.phoneBadge = phoneBadge;
            }

            @Override
            public String toString() {
                // Each value prints quoted, so a badge that was never set shows as
                // lootBadgeGold='null'.
                return "UserBadgeBean{" +
                        "lootBadgeBronze='" + lootBadgeBronze + '\'' +
                        ", lootBadgeGold='" + lootBadgeGold + '\'' +
                        ", lootBadgeSilver='" + lootBadgeSilver + '\'' +
                        ", lootBadgeXia='" + lootBadgeXia + '\'' +
                        ", newBadgeRecharge='" + newBadgeRecharge + '\'' +
                        ", phoneBadge='" + phoneBadge + '\'' +
                        '}';
            }
        }
    }

    /**
     * Element type of the giftStar list. All three fields are Strings, so any numbers in them must
     * be parsed before use.
     */
    public static class GiftStarBean {
        private String giftSn;
        /**
         * A count held as a String. Integer.parseInt(nums) turns "3" into 3, but throws
         * NumberFormatException for null or non-digit text such as "3x".
         */
        private String nums;
        /**
         * This is a String, unlike the int userId in MicUserInfoBean and the int uid of the outer
         * class.
         */
        private String userId;

        public String getGiftSn() {
            return giftSn;
        }

        public void setGiftSn(String giftSn) {
            this.giftSn = giftSn;
        }

        public String getNums() {
            return nums;
        }

        public void setNums(String nums) {
            this.nums = nums;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Prints all three fields quoted. For example, an entry with only nums "3" and userId
            // "1001" set prints GiftStarBean{giftSn='null', nums='3', userId='1001'}.
            return "GiftStarBean{" +
                    "giftSn='" + giftSn + '\'' +
                    ", nums='" + nums + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }
}
