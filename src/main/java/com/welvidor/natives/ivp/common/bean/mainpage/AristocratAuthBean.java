package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * EventBus sticky event: the aristocrat-auth flag changed, so the Found tab red point is
 * recomputed. It carries no data.
 */
public class AristocratAuthBean {
}
