package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 本周礼物榜（ThisWeekBean.top6）中的一个用户。No code reads its fields yet.
 */
public class ThisWeekTopUserBean {
}
