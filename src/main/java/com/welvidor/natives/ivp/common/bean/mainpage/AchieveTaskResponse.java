/*
 * Wraps a list of achievement task entries, each a nested AchieveTaskBean. An entry carries an
 * award type, description, icon, name, count, status, id and an extra-prize value. The outer class
 * only stores the list. Its toString prints each entry through AchieveTaskBean.toString, because
 * List.toString calls every element's own toString.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class AchieveTaskResponse {
    private List<AchieveTaskBean> list;

    public List<AchieveTaskBean> getList() {
        return list;
    }

    public void setList(List<AchieveTaskBean> list) {
        this.list = list;
    }

    /**
     * A null list prints as the text null instead of throwing.
     */
    @Override
    public String toString() {
        return "AchieveTaskResponse{" +
                ", list=" + list +
                '}';
    }

    /**
     * Declared static, so entries can be created and deserialized on their own, without an
     * enclosing AchieveTaskResponse instance.
     */
    public static class AchieveTaskBean {
        /**
         * Only the int code is stored. Nothing in this class turns it into the descriptions
         * listed, so a caller must map it.
         */
        private int achieveAward;// 当value=1时，描述为金币；value=2时，描述为人气值；value=3时，描述为贵族时长；value=4时，描述为超级会员时长；
        private String achieveDesc;
        private String achieveIcon;
        private String achieveName;
        private int achieveNum;
        /**
         * Stored as a bare int with no range check, so a value outside 0 to 2 is kept as given.
         */
        private int achieveStatus;  // 0 未完成，1完成，2 已领取
        private String id;
        /**
         * Held as a String even though the comment describes a number. A caller that adds it to a
         * total must parse it first, and the text "0" means there is no extra prize.
         */
        private String extraPrize;//是否有随机额外奖励，有就返回随机的对应加的数字，没有就返回0

        public int getAchieveAward() {
            return achieveAward;
        }

        public void setAchieveAward(int achieveAward) {
            this.achieveAward = achieveAward;
        }

        public String getAchieveDesc() {
            return achieveDesc;
        }

        public void setAchieveDesc(String achieveDesc) {
            this.achieveDesc = achieveDesc;
        }

        public String getAchieveIcon() {
            return achieveIcon;
        }

        public void setAchieveIcon(String achieveIcon) {
            this.achieveIcon = achieveIcon;
        }

        public String getAchieveName() {
            return achieveName;
        }

        public void setAchieveName(String achieveName) {
            this.achieveName = achieveName;
        }

        public int getAchieveNum() {
            return achieveNum;
        }

        public void setAchieveNum(int achieveNum) {
            this.achieveNum = achieveNum;
        }

        public int getAchieveStatus() {
            return achieveStatus;
        }

        public void setAchieveStatus(int achieveStatus) {
            this.achieveStatus = achieveStatus;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getExtraPrize() {
            return extraPrize;
        }

        public void setExtraPrize(String extraPrize) {
            this.extraPrize = extraPrize;
        }

        /**
         * String fields are wrapped in single quotes and int fields printed bare, for example
         * achieveNum=3, id='x'. A null string shows as 'null'.
         */
        @Override
        public String toString() {
            return "AchieveTaskBean{" +
                    "achieveAward=" + achieveAward +
                    ", achieveDesc='" + achieveDesc + '\'' +
                    ", achieveIcon='" + achieveIcon + '\'' +
                    ", achieveName='" + achieveName + '\'' +
                    ", achieveNum=" + achieveNum +
                    ", achieveStatus=" + achieveStatus +
                    ", id='" + id + '\'' +
                    ", extraPrize='" + extraPrize + '\'' +
                    '}';
        }
    }
}
