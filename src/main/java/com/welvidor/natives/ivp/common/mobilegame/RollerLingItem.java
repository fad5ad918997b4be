package com.welvidor.natives.ivp.common.mobilegame;

/**
 * One entry of the roller reward list (awardType, completedValue, id, nextValue, orderNo, status,
 * userId).
 */
public class RollerLingItem {
	private int awardType;// 奖励类型
	private int completedValue;// 已完成的值
	private int id;
	private int nextValue;// 领取所需的值（等级、名次等）
	private int orderNo;
	private int status;// 0未完成 1可领取
	private int userId;

	public void setData(int awardType, int completedValue, int id, int nextValue, int orderNo,
			int status, int userId) {
		this.awardType = awardType;
		this.completedValue = completedValue;
		this.id = id;
		this.nextValue = nextValue;
		this.orderNo = orderNo;
		this.status = status;
		this.userId = userId;
	}

	public int getAwardType() {
		return awardType;
	}

	public int getCompletedValue() {
		return completedValue;
	}

	public int getNextValue() {
		return nextValue;
	}

	public int getStatus() {
		return status;
	}
}
