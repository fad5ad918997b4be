/*
 * Base chat room screen whose layout, view, click, room-data, kick and gift hooks are empty here,
 * leaving them to subclasses. Room events enter through onSendMsg, which lazily creates a
 * RoomHandler and queues the message on it. handleMessage then passes most codes to the
 * onRoomMsgSwitch hook, or shows a login prompt, a balance prompt or starts a payment. onDestroy
 * empties the handler's queue.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvidor.natives.ivp.common.BaseRoomActivity;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.Logger2;

import listener.GiftSender;

public class BaseChatroomActivity extends BaseRoomActivity implements
		GiftSender {


	private static final String Tag = "BaseChatroomActivity";
	/**
	 * Null until the first onSendMsg call, which is the only place that creates it.
	 */
	private RoomHandler mRoomHandler;
	
	@Override
	public void setContentLayout() {	
	}

	@Override
	public void getViewReference() {	
	}

	@Override
	public void doEvent() {	
	}

	@Override
	public void onClick(View v) {	
	}

	@Override
	protected void onGetEnterRoomData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRoomHandler != null) {
			// A null token removes every pending message and posted callback, so queued room
			// events are dropped instead of reaching a destroyed screen.
			mRoomHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void onKickShut(int userId, String nick, String msg) {		
	}

	@Override
	public void sendGiftTrack(GiftTrackBean giftTrackBean) {
    	
	}
	
	/** show vip balance dialog. */
	public void showVipBalanceDialog(String roomId, int msgId) {
		mRoomId = roomId;
		DialogUtils.showConfirmDialog(this, msgId, com.welvidor.natives.ivp.sdk.R.string.imi_const_tip_yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBanlanceClick();
			}
		});
	}
	
	public class RoomHandler extends Handler {


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Logger2.info(Tag, "onRoomMsgSwitch msg.what->" + msg.what + "|arg1->" + msg.arg1 + "|arg2->" + msg.arg2 );
			// Codes in the first group only reach onRoomMsgSwitch, which is empty here; any code
			// not listed is logged and dropped.
			switch (msg.what)
			{
			// room messages are handled by subclasses
			case 1:
			case 2:
			case 3:
			case 1001:
			case 1002:
			case 1003:
			case 1007:
			case 1008:
			case 1009:
			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
			case 1015:
			case 1016:
			case 1017:
			case 1018:
			case 1019:
			case 1021:
			case 1022:
			case 1023:
			case 1024:
			case 1025:
			case 1026:
			case 1027:
			case 1028:
			case 1029:
			case 1030:
			case 1031:
			case 1032:
			case 1035:
			case 1036:
			case 1037:
			case 1038:
				onRoomMsgSwitch(msg);
				break;
				
			case 1004:				
				showLoginPromptDlg(msg.arg1);
				break;			
			
			case 1005:
				// Codes 1005 and 1006 call toString on msg.obj, so their senders must set obj to a
				// non-null value.
				showBalancePromtDlg(msg.obj.toString());
				break;
				
			case 1006:
				doPay(msg.obj.toString(), 2336);
				break;

			default:
				break;
			}
		}
	}

	protected void onRoomMsgSwitch(Message msg)
	{
		
	}
	
	@Override
	public void onSetFastGift(int index , int min , int max)
	{
	}

	@Override
	public void onSendMsg(Message msg) {
		if (mRoomHandler == null)
		{
			// The no-argument Handler constructor binds to the Looper of the calling thread, so
			// messages run on whichever thread first calls onSendMsg.
			mRoomHandler = new RoomHandler();
		}
		mRoomHandler.sendMessage(msg);
	
}
}
