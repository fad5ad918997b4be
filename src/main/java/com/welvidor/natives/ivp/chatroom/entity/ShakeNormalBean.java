/*
 * Plain holder for one shake action: a numeric id, a display name, an icon given as both a
 * resource id and a URL, and a flag for new actions.
 */
package com.welvidor.natives.ivp.chatroom.entity;

//摇一摇动作类
public class ShakeNormalBean {

	private int actionId;//唯一类别标识
	private String actionName;//显示动作的名称
	private int IconResId;
	private String IconUrl;
	private boolean hasNew;//是否是新动作

	/**
	 * Sets all five fields; there is no no-arg constructor, so every instance needs all the values
	 * up front.
	 */
	public ShakeNormalBean(int actionId, String actionName, int IconResId, String IconUrl,boolean hasNew) {
		super();
		this.actionId = actionId;
		this.actionName = actionName;
		this.IconResId = IconResId;
		this.IconUrl = IconUrl;
		this.hasNew = hasNew;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public int getIconResId() {
		return IconResId;
	}

	public void setIconResId(int iconResId) {
		IconResId = iconResId;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public boolean hasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
