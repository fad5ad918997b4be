/*
 * Groups mission data for one host and room: a single five-star item kept apart from the general
 * mission list, plus the host id and room id. Values are only stored and returned by the
 * accessors.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class NewMissionResponse {
    private NewMissionItemInfo fiveStar;
    /**
     * Stays 0 until set, since an int field has no null.
     */
    private int emceeId;
    private String roomId;
    private List<NewMissionItemInfo> missionList;

    public NewMissionItemInfo getFiveStar() {
        return fiveStar;
    }

    public void setFiveStar(NewMissionItemInfo fiveStar) {
        this.fiveStar = fiveStar;
    }

    public int getEmceeId() {
        return emceeId;
    }

    public void setEmceeId(int emceeId) {
        this.emceeId = emceeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<NewMissionItemInfo> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<NewMissionItemInfo> missionList) {
        this.missionList = missionList;
    }

    @Override
    public String toString() {
        // Prints roomId in single quotes and emceeId bare; unset references show as null.
        return "NewMissionResponse{" +
                "fiveStar=" + fiveStar +
                ", emceeId=" + emceeId +
                ", roomId='" + roomId + '\'' +
                ", missionList=" + missionList +
                '}';
    }
}
