package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 星级榜（StarTypeSortBean 的月/周/日榜）中的一项。No code reads its fields yet.
 */
public class StarTypeBean {
}
