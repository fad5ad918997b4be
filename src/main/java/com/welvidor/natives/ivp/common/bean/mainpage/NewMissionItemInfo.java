package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 新手任务（NewMissionResponse 的 fiveStar 与 missionList）中的一项。No code reads its fields yet.
 */
public class NewMissionItemInfo {
}
