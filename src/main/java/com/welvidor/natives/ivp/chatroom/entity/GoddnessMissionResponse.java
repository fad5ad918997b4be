/*
 * Wraps a list of GoddnessMissionBean entries, and getList returns null until setList fills it.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.util.List;

/**
 * 女神任务响应
 */
public class GoddnessMissionResponse {
	private List<GoddnessMissionBean> list;
	public List<GoddnessMissionBean> getList() {
		return list;
	}

	public void setList(List<GoddnessMissionBean> list) {
		this.list = list;
	}
}
