/*
 * Mutable holder for the current gift choice: the gift, a count kept as a string, the selected
 * view, the recipient users, a page index, a selected flag and a repeat count.
 * GiftView.updateStoreCount reads the count, repeat count and page index to lower stock and
 * refresh the right page.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import android.view.View;

import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.Serializable;
import java.util.List;

//点击礼物后，将礼物信息保存到该类
public class SendGiftInfo implements Serializable {
	/**
	 * When this drives store stock updates, it must be an integer string, because GiftView passes
	 * it to Integer.parseInt.
	 */
	private String currentSelectedNum;//当前的数据量，1 10 100 0.00
	private GiftInfo currentGift;//当前选中的礼物
	private View currentSelectedView;//当前选中的view
	private List<GiftUserInfo> listGiftUser;
	private int pageIndex;

	private boolean giftSelected = false;
	/**
	 * A multiplier on the count when it is above zero; for example, count "10" with 3 gives 30
	 * used. A value of zero or below leaves the count as is.
	 */
	private int liansongTime;

	public String getCurrentSelectedNum() {
		return currentSelectedNum;
	}

	public void setCurrentSelectedNum(String currentSelectedNum) {
		this.currentSelectedNum = currentSelectedNum;
	}

	public GiftInfo getCurrentGift() {
		return currentGift;
	}

	public void setCurrentGift(GiftInfo currentGift) {
		this.currentGift = currentGift;
	}

	public View getCurrentSelectedView() {
		return currentSelectedView;
	}

	public void setCurrentSelectedView(View currentSelectedView) {
		this.currentSelectedView = currentSelectedView;
	}

	public List<GiftUserInfo> getListGiftUser() {
		return listGiftUser;
	}

	public void setListGiftUser(List<GiftUserInfo> listGiftUser) {
		this.listGiftUser = listGiftUser;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setGiftSelected(boolean value){
		this.giftSelected = value;
		Logger2.info("AAAA", "AAA setGiftSelected is :"+this.giftSelected);
	}
	
	public boolean getGiftSelected(){
		return this.giftSelected;
	}

	public int getLiansongTime() {
		return liansongTime;
	}

	public void setLiansongTime(int liansongTime) {
		this.liansongTime = liansongTime;
	}

}
