/*
 * Handles gift actions in a live room: sending the chosen gift to a target user, loading the
 * user's backpack into the shared CommonDataManager.storeGiftList, syncing gift config by version,
 * using props, opening treasures and querying limit state. Each action builds parameters with
 * ApiRequestFactory, sends them through RtHttpClient under a numeric request code, and reports
 * results to the GiftSender as Message objects, or as toasts and dialogs. Callers set the gift
 * with setSelectedGift and the recipient with setTargetUserId before sendSelectedGift. That call
 * copies the gift's fields into the selected* snapshot, which sendComboGift later reuses as it
 * stands.
 */
package app.gift3;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.ivp.chatroom.ui.GiftPackageDialog;
import com.welvidor.natives.ivp.chatroom.ui.TreasureRewardDialog;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.RollerNumDialog;
import com.welvidor.natives.ivp.sdk.R;

import listener.GiftSender;
import request.ChannelApi;
import params.ApiRequestFactory;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间礼物管理（送礼、背包礼物列表、道具使用、开宝箱等）
 */
public class LiveRoomGiftManager {
	private static final String LOG_TAG = "LiveRoomGiftUtil";
	/**
	 * Zero, used as the starting fastGiftFlag and as arg1 for messages that carry no argument.
	 */
	private static final int UNSET = 0;
	private GiftSender eventListener;
	private Context context;
	private Toast toast = null;
	private EnterRoomData roomData;
	/**
	 * 1 when the gift being sent is a backpack item (category 6) or has id 1921, otherwise 0. It
	 * is passed both to onSetFastGift and to the send request.
	 */
	private int fastGiftFlag = UNSET;
	
	/**
	 * Only setSelectedGift changes this. The selected* fields below are copied from it by
	 * refreshSelectedGift on each sendSelectedGift, so they can differ from it until the next
	 * send.
	 */
	private GiftInfo selectedGift;
	/**
	 * Recipient of the gift; doSendGift refuses to send while this is zero or negative.
	 */
	private int targetUserId;
	private int selectedGiftId;
	private int selectedCategoryType;
	private int selectedPackageType;
	private int selectedVipLevel;
	private int selectedRichLevel;
	private int selectedStoreType;
	/**
	 * Written only in sendSelectedGift. Once it equals the selected id, the display check there is
	 * skipped and that send reports false.
	 */
	private int lastGiftId;
	
	/**
	 * Only stores the references; no request is made until a public action method is called.
	 */
	public LiveRoomGiftManager(Context context, EnterRoomData roomData, GiftSender eventListener) {
		this.context = context;
		this.roomData = roomData;
		this.eventListener = eventListener;
	}
	
	/**
	 * Sends the locally stored gift version under request 1090 and hands the reply to
	 * applyGiftVersion. The success path and onError both end by calling reloadGifts, so the
	 * listener gets a reload either way.
	 */
	public void checkGiftVersion() {
		RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(
				ApiRequestFactory.versionParams(CommonDataManager.getGiftVersion(context)),
				1090)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject resp) {
				applyGiftVersion(resp);
			}

			@Override
			public void onError(Throwable e) {
				// Runs the base error handling before falling back to the stored gifts.
				super.onError(e);
				CommonDataManager.reloadGifts(context, eventListener);
			}
		});
	}

	/**
	 * Code 200 with a new version stores the version, three file paths, the display limit and the
	 * gift list. Codes 501 and 701 show a generic server error, and any other code shows the
	 * server's message text. reloadGifts sits in finally, so it runs even when parsing throws.
	 */
	private void applyGiftVersion(JSONObject resp) {
		int code;
		try {
			code = resp.optInt("code");
			switch (code) {
				case 200:
					String version = resp.optString("version");
					// An unchanged version skips every write, so the stored paths and list are
					// kept as they are.
					if (!version.equals(CommonDataManager.getGiftVersion(context))) {
						CommonDataManager.setGiftVersion(context, version);
						String pngFilepath = resp.optString("pngFilepath");
						String swfFilepath = resp.optString("swfFilePath");
						String gifFilepath = resp.optString("gifFilePath");
						CommonDataManager.setPngFilePath(context, pngFilepath);
						CommonDataManager.setSwfFilePath(context, swfFilepath);
						CommonDataManager.setGifFilePath(context, gifFilepath);
						String giftDisplayNum = resp.optString("giftDisplayNum");
						CommonDataManager.setSwfLimitNum(context, giftDisplayNum);
						
						JSONObject data = resp.optJSONObject("data");
						// giftList arrives as a string holding a JSON array, so it is parsed a
						// second time here.
						JSONArray giftList = new JSONArray(data.optString("giftList"));
						// An empty list does not overwrite the gift list already saved.
						if (giftList.length() != 0) {
							CommonDataManager.saveGiftList(context, giftList);
						}
					}
					break;
				case 501:
				case 701:
					showToast(context.getString(R.string.imi_toast_common_server_error));
					break;
				default:
					// getString throws when "message" is absent; the catch below handles that and
					// finally still reloads.
					showToast(resp.getString("message"));
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			CommonDataManager.reloadGifts(context, eventListener);
		}
	}
	
	/**
	 * 请求ivp私有背包接口
	 */
	public void loadGiftList() {
		if (CommonDataManager.storeGiftList == null) {// 初始化礼物列表
			CommonDataManager.storeGiftList = new ArrayList<GiftInfo>();
		}
		HashMap<String, Object> params = ApiRequestFactory.userIdOnlyParams(CommonDataManager.getUserInfo(context).userId);
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 1101)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject resp) {
				parseGiftList(resp);
			}
		});
	}
	
	/**
	 * Rebuilds the shared backpack in a fixed order (treasures, then packages, then stuff) and
	 * then sends message 1009. If a top-level array is missing, getJSONArray throws: the list
	 * stays cleared or partly filled and 1009 is not sent.
	 */
	private void parseGiftList(JSONObject result) {
		try {
			if (CommonDataManager.storeGiftList == null) {
				return;
			}
			// The list is cleared in place, so any code holding this same list object sees the new
			// contents.
			CommonDataManager.storeGiftList.clear();
			
			// 藏宝礼物
			JSONArray treasureList = result.getJSONArray("treasureList");
			for (int i = 0; i < treasureList.length(); i++) {
				JSONObject giftdata = treasureList.getJSONObject(i);
				GiftInfo info = new GiftInfo();
				info.setIsTreasure(true); // 是藏宝礼物
				// For a treasure, giftId takes the "treasureId" field and treasureId takes the
				// record's "id". openTreasure is later called with the latter.
				info.setGiftId(giftdata.getInt("treasureId"));
				// A treasure counts as one unit in category 6, which sends it through
				// handleSpecialGift; there getIsTreasure opens it instead of sending.
				info.setStoreNum(1);
				info.setTreasureId(giftdata.getInt("id"));
				info.setGiftName(giftdata.getString("treasureName"));
				info.setGiftCategoryType(6);
				info.setPackageType(0);
				CommonDataManager.storeGiftList.add(info);
			}
			
			// 礼物包
			JSONArray packageList = result.getJSONArray("packageList");
			for(int i = 0; i < packageList.length(); i++) {
				JSONObject giftdata = packageList.getJSONObject(i);
				GiftInfo info = new GiftInfo();
				info.setGiftId(giftdata.getInt("packageId"));
				info.setGiftName(giftdata.getString("packageName"));
				info.setStoreNum(1);
				// useType becomes storeType, which handleSpecialGift branches on; for example, 11
				// opens the package dialog.
				info.setStoreType(giftdata.getInt("useType"));
				info.setGiftCategoryType(6);
				info.setVipLevel(giftdata.optInt("vipLevel"));
				info.setRichLevel(giftdata.optInt("richLevel"));
				int packageType = giftdata.getInt("packageType");
				info.setPackageType(packageType);
				// The image is chosen from packageType: 1001–1003, 2001 and 2002 map to the five
				// grade images, any other positive value gets giftPackage1.png, and zero or below
				// gets an empty name. For example, 2001 gives gradLevel4.png and 7 gives
				// giftPackage1.png.
				if (packageType > 0) {
					if (packageType == 1001) {
						info.setFileName("gradlevel1.png");
					} else if (packageType == 1002) {
						info.setFileName("gradLevel2.png");
					} else if (packageType == 1003) {
						info.setFileName("gradLevel3.png");
					} else if (packageType == 2001) {
						info.setFileName("gradLevel4.png");
					} else if (packageType == 2002) {
						info.setFileName("gradLevel5.png");
					} else if (packageType == 1 || packageType == 2
						|| packageType == 3) {
						info.setFileName("giftPackage1.png");
					} else {
						info.setFileName("giftPackage1.png");
					}
				} else {
					info.setFileName("");
				}
				Logger2.debug(LOG_TAG, "packageType>>"+packageType+"||id>>"+info.getGiftId()+"||fileName>>"+info.getFileName());

				JSONArray itemList;
				try {
					// 若没有detail，则该处抛出异常
					itemList = giftdata.getJSONArray("detail");
				} catch (JSONException e) {
					e.printStackTrace();
					// A package without a detail array is never added to the list. The exception
					// is caught here, so parsing carries on with the next package.
					continue;
				}
				
				ArrayList<GiftItemInfo> items = new ArrayList<GiftItemInfo>();
				for(int j = 0; j < itemList.length(); j++) {
					JSONObject item = itemList.getJSONObject(j);
					GiftItemInfo itemInfo = new GiftItemInfo();
					itemInfo.setId(item.getInt("stuffSn"));
					itemInfo.setName(item.getString("stuffName"));
					itemInfo.setType(item.getInt("stuffType"));
					itemInfo.setNum(item.getInt("stuffNums"));
					
					// Each item picks its image from its own packageType, using the same mapping
					// as its package.
					int pType = item.getInt("packageType");
					itemInfo.setPackageType(pType);
					if (pType > 0) {
						if (pType == 1001) {
							itemInfo.setFileName("gradlevel1.png");
						} else if (pType == 1002) {
							itemInfo.setFileName("gradLevel2.png");
						} else if (pType == 1003) {
							itemInfo.setFileName("gradLevel3.png");
						} else if (pType == 2001) {
							itemInfo.setFileName("gradLevel4.png");
						} else if (pType == 2002) {
							itemInfo.setFileName("gradLevel5.png");
						} else if (pType == 1 || pType == 2
								|| pType == 3) {
							itemInfo.setFileName("giftPackage1.png");
						} else {
							itemInfo.setFileName("giftPackage1.png");
						}
					} else {
						itemInfo.setFileName("");
					}
					Logger2.debug(LOG_TAG, "pType"+pType+"||id>>"+itemInfo.getId()+"||fileName>>"+itemInfo.getFileName());
					
					items.add(itemInfo);
				}
				info.setItems(items);
				// The package is added only after its items are attached.
				CommonDataManager.storeGiftList.add(info);
			}

			// 道具礼物
			JSONArray stuffList = result.getJSONArray("stuffList");
			for(int i = 0; i < stuffList.length(); i++) {
				JSONObject giftdata = stuffList.getJSONObject(i);
				GiftInfo info = new GiftInfo();
				info.setGiftId(giftdata.getInt("stuffSn"));
				info.setGiftName(giftdata.getString("name"));
				// Stuff keeps its real stock count, unlike treasures and packages, which are fixed
				// at 1. refreshSelectedGift stops a send when this count is zero or below.
				info.setStoreNum(giftdata.getInt("stuffNums"));
				info.setStoreType(giftdata.getInt("useType"));
				info.setGiftCategoryType(6);
				info.setPackageType(0);
				info.setVipLevel(giftdata.optInt("vipLevel"));
				info.setRichLevel(giftdata.optInt("richLevel"));
				CommonDataManager.storeGiftList.add(info);
			}
			// Sent only after all three arrays have parsed without error.
			sendMessage(1009, 0, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns hasShowSendMsg. Every early return gives false, as does the not-logged-in case,
	 * where message 1004 is sent with arg 2333. When logged in, the steps run in order: refresh
	 * the snapshot, handle special backpack items, check levels and target, then send.
	 */
	public boolean sendSelectedGift(int num) {
		boolean hasShowSendMsg = false;
		if (roomData.getUid() < 0) { // 未登录
			sendMessage(1004, 2333, null);
		} else {
			if (refreshSelectedGift()) {
				return hasShowSendMsg;
			}
			// Only backpack items (category 6) go through special handling; true means a dialog or
			// another action has taken the place of sending.
			if (selectedCategoryType == 6 && handleSpecialGift()) {
				return hasShowSendMsg;
			}
			if (checkSendConditions()) {
				return hasShowSendMsg;
			}

			// Ids 8001–8004 are always sent one at a time, whatever num was asked for.
			if (selectedGiftId >= 8001 && selectedGiftId <= 8004) {
				num = 1;
			}
			// For a gift that is not gif type 1 and differs from lastGiftId, a non-backpack gift
			// reports true. A backpack gift is looked up in giftDisplayList: found with gif type
			// 1, it is recorded in lastGiftId; found with any other type, it reports true; not
			// found, it is recorded at the last index. An empty display list leaves both
			// lastGiftId and the result unchanged.
			if (lastGiftId != selectedGiftId && selectedGift != null && selectedGift.getGiftGifType() != 1) {
				if (selectedCategoryType == 6) {
					for (int i = 0; i < CommonDataManager.giftDisplayList.size(); i++) {
						if (CommonDataManager.giftDisplayList.get(i).getGiftId() == selectedGiftId) {
							if (CommonDataManager.giftDisplayList.get(i).getGiftGifType() == 1) {
								lastGiftId = selectedGiftId;
							} else {
								hasShowSendMsg = true;
							}
							break;
						}
						if (i == CommonDataManager.giftDisplayList.size() - 1) {
							lastGiftId = selectedGiftId;
						}
					}
				} else {
					hasShowSendMsg = true;
				}
			}
			// The result is passed on as hasToast, which becomes 1 or 0 in the request.
			doSendGift(num, hasShowSendMsg);
		}
		
		return hasShowSendMsg;
	}
	
	/**
	 * Returns true (stop the send) only for a backpack item whose stock is zero or below. With no
	 * gift chosen, only id, category and store type are set to -1, so doSendGift shows the
	 * choose-gift-first toast.
	 */
	private boolean refreshSelectedGift() {
		if (selectedGift != null) { // 已选择礼物
			selectedGiftId = selectedGift.getGiftId();
			selectedCategoryType = selectedGift.getGiftCategoryType();
			selectedStoreType = selectedGift.getStoreType();
			selectedVipLevel = selectedGift.getVipLevel();
			selectedRichLevel = selectedGift.getRichLevel();
			selectedPackageType = selectedGift.getPackageType();
			if (selectedGift.getStoreNum() <= 0 && selectedCategoryType == 6) {
				showToast(context.getString(R.string.imi_toast_gift_zero));
				return true;
			}
		} else { // 未选择
			selectedGiftId = -1;
			selectedCategoryType = -1;
			selectedStoreType = -1;
		}
		return false;
	}
	
	/**
	 * Returns true when sending should stop. Treasures and package types 11 and 12 always stop.
	 * After that, the checks run in order: the id range 1934–1941, id 1957, which only logs and
	 * lets the send go ahead, then the store type. Any case not matched returns false, and the
	 * gift is sent.
	 */
	private boolean handleSpecialGift() {
		boolean hasToast = false;
		
		Logger2.info(LOG_TAG, "mSelectedGiftId: " + selectedGiftId);
		Logger2.info(LOG_TAG, "mSelectedPackageType: " + selectedPackageType);
		Logger2.info(LOG_TAG, "mSelectedUseType: " + selectedStoreType);
		
		if (selectedGift.getIsTreasure()) {// 是藏宝礼物
			openTreasure(selectedGift.getTreasureId());
			return true;
		}
		if (selectedPackageType == 11 || selectedPackageType == 12) {
			// VIP level below 5 gets a tip dialog; otherwise the number-picker dialog opens for
			// this gift id.
			if (CommonDataManager.getUserInfo(context).vipLevel < 5) {
				DialogUtils.showTipDialog(context, context.getString(R.string.imi_good_num_limit));
			} else {
				new RollerNumDialog(context, R.style.imi_GiftStarDialog, selectedGiftId).show();
			}
			return true;
		}
			
		// The id checks come before the store-type checks, so id 1934 with store type 1 gets the
		// not-supported dialog, not the computer-only one.
		if (selectedGiftId >= 1934 && selectedGiftId <= 1941) {
			DialogUtils.showConfirmDialog(context, R.string.imi_gift_not_support_in_live_room, R.string.imi_positive_btn_text_known, null);
			hasToast = true;
		} else if (selectedGiftId == 1957) {
			Logger2.debug(LOG_TAG, "mSelectedGiftId == 1957");
		} else if (selectedStoreType == 1 || selectedStoreType == 6 || selectedStoreType == 7) {
			DialogUtils.showConfirmDialog(context, R.string.imi_gift_computer_only, R.string.imi_positive_btn_text_known, null);
			hasToast = true;
		} else if (selectedStoreType == 4 && selectedGiftId == 4001) {// 封印礼物
			DialogUtils.showConfirmDialog(context, R.string.imi_mob_live_seal_message, R.string.imi_positive_btn_text_known, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Message 1 goes out only when the confirm button is clicked, not when the
					// dialog is shown.
					sendMessage(1, UNSET, null);
				}
			});// 显示确认对话框
			hasToast = true;
		} else if (selectedStoreType == 5 && selectedGiftId == 5001) {// 飞屏礼物
			DialogUtils.showConfirmDialog(context, R.string.imi_flyscreen_message, R.string.imi_positive_btn_text_known, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = 0;
							// Message 2 is sent with arg1 0 when the button is clicked.
							sendMessage(2, UNSET, null);
						}
					});
			hasToast = true;
		} else if (selectedStoreType == 9) { // 超新星
			// Store type 9 may only go to the host; when the target is the host, nothing matches
			// and the gift is sent.
			if (targetUserId != roomData.getHostId()) { // 不是送给主播的
				DialogUtils.showConfirmDialog(context, R.string.imi_gift_super_nova, R.string.imi_positive_btn_text_known, null);
				hasToast = true;
			}
		} else if (selectedStoreType == 11) {// 礼物包的礼包
			if (selectedGift == null) {
				return true;
			} else {
				new GiftPackageDialog(context, selectedGift.getItems(), selectedGift.getGiftId(), selectedGift.getPackageType(), eventListener).show();
				hasToast = true;
			}
			
		}
			
		return hasToast;
	}
	
	// 发送条件：财富等级、VIP等级、送给主播的条件
	private boolean checkSendConditions() {
		boolean isCheck = true;
		if (CommonDataManager.getUserInfo(context).richLevel < selectedRichLevel) {
			DialogUtils.showTitledConfirmDialog(context, 
					 context.getString(R.string.imi_gift_richlevel_to)
					+ LevelIconUtils.getRichLevelName(selectedRichLevel)
					+ context.getString(R.string.imi_gift_could_use), R.string.imi_positive_btn_text_known, null);
		} else if (CommonDataManager.getUserInfo(context).vipLevel < selectedVipLevel) {
			DialogUtils.showTitledConfirmDialog(context, 
					 context.getString(R.string.imi_gift_vip_to)
					+ selectedVipLevel
					+ context.getString(R.string.imi_gift_could_use), R.string.imi_positive_btn_text_known, null);
		} else if (selectedGift != null && selectedGift.getGiftCategoryType() == 12 && targetUserId != roomData.getHostId()) {
			DialogUtils.showConfirmDialog(context, R.string.imi_gift_super_nova, R.string.imi_positive_btn_text_known, null);
		} else {
			if (selectedGiftId >= 8001 && selectedGiftId <= 8004) {
				sendMessage(1021, 1, null);
			}
			isCheck = false;
		}
		return isCheck;
	}
	
	/**
	 * 请求成功后重新加载背包礼物列表
	 */
	public void refreshGiftData() {
		// Sends request 1006 with fixed gift id 1106 and count 1 to the host. The reply body is
		// ignored; a successful reply only triggers loadGiftList.
		HashMap<String, Object> refreshParams = ApiRequestFactory.giftSendParams(roomData.getUid(), roomData.getRoomId(), 1106, roomData.getHostId(), 1,
				1, 1, 1, 0, 1);
		RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(refreshParams,1006)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}
			
			private void handleResponse(JSONObject resp) {
				loadGiftList();
			}
		});
	}
	
	/**
	 * 使用道具
	 * 
	 * @param propId
	 * @param giftnum 
	 */
	public void usePropItem(final int propId, int giftnum) {
		// Uses request 1006 with target 0 and the given count. On success, only props 8001–8004
		// show a toast and send 1019 with no bundle. Error 2001 shows a cancel toast for those ids
		// and is dropped for any other id; all other errors go to the base handler.
		HashMap<String, Object> refreshParams = ApiRequestFactory.giftSendParams(roomData.getUid(), roomData.getRoomId(), propId, 0, 1,
				giftnum, 1, 1, UNSET, 1);
		RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(refreshParams, 1006)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}
			
			private void handleResponse(JSONObject resp) {
				if (propId >= 8001 && propId <= 8004) {
					showToast(LiveRoomGiftManager.this.context.getString(R.string.imi_godwealth_propsuse));
					sendMessageWithData(1019, null);
				}
			}
			
			@Override
			protected void onResultError(ApiException e) {
				if (e.getCode() == 2001) {
					if (propId >= 8001 && propId <= 8004) {
						showToast(LiveRoomGiftManager.this.context.getString(R.string.imi_godwealthcancel2));
					}
				} else {
					super.onResultError(e);
				}
			}
		});
	}
	
	/**
	 * The target is checked before the gift id, so if neither is set only the first toast appears.
	 * The listener's onSetFastGift is called before the request is sent, so it hears about the
	 * gift whether or not the server accepts it.
	 */
	private void doSendGift(int num, boolean hasToast) {
		if (targetUserId <= 0) {
			showToast(context.getString(R.string.imi_const_tip_choosegift));
		} else if (selectedGiftId == -1) {
			showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
		} else {
			fastGiftFlag = 0;
			if (selectedCategoryType == 6 || selectedGiftId == 1921) {
				fastGiftFlag = 1;// 是背包里的礼物
			}
			eventListener.onSetFastGift(selectedGiftId, num, fastGiftFlag);
			final HashMap<String, Object> giftParams = ApiRequestFactory.giftSendParams(roomData.getUid(), roomData.getRoomId(), selectedGiftId,
					targetUserId, 1, num,1, fastGiftFlag, hasToast?1:0, 1);
			Logger2.verbose(LOG_TAG, "==> realSendGift:" + giftParams.toString());
			final int sentCategoryType = selectedCategoryType;
			final int sentGiftId = selectedGiftId;
			final GiftInfo sentGift = selectedGift;
			
			RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(giftParams, 1006)).execute(new ResponseCallback() {
				@Override
				public void onNext(Object t) {
					handleResponse((JSONObject) t);
				}
				
				// This callback uses the category type, gift id and gift captured when the request
				// was made, so a selection changed in between does not affect whether the backpack
				// bundle is attached or which gift it carries.
				private void handleResponse(JSONObject result) {
					String response = result.toString();
					Message msg = new Message();
					msg.obj = response;
					
					if (sentCategoryType == 6 || sentGiftId == 1921) {
						// 是背包里的礼物
						Bundle giftbundle = new Bundle();
						giftbundle.putSerializable("sendGiftInfo", sentGift);
						// num is boxed to an Integer, which is Serializable.
						giftbundle.putSerializable("sendGiftNum", num);
						msg.setData(giftbundle);
					}
					// The bundle is attached only in the backpack case; handleSendGiftResponse
					// decides from sendGiftInfo whether to send the stock-update message.
					handleSendGiftResponse(msg);
					Logger2.info(LOG_TAG, "==> send gift Success:" + response);
				}
				
				@Override
				protected void onResultError(ApiException e) {
					// Error 2001 shows a toast only for ids 8001–8004. Error 10062 sends 1005 with
					// the room id as obj, and 10064 shows the not-to-self toast. Every other code
					// goes to the base handler.
					int code = e.getCode();
					if (code == 2001) {
						if (sentGiftId >= 8001 && sentGiftId <= 8004) {
							showToast(context.getString(R.string.imi_godwealthcancel));
						}
					} else if (code == 10062) {
						sendMessage(1005, UNSET, roomData.getRoomId());
					} else if (code == 10064) {// 不能送给自己
						showToast(context.getString(R.string.imi_const_tip_sendgift_notself));
					} else {
						super.onResultError(e);
					}
				}
			});
		}
	}
	
	/**
	 * 连击送礼
	 * @param num 发送数量
	 */
	public void sendComboGift(int num) {
		// Skips every check in sendSelectedGift and reuses the selected* snapshot and targetUserId
		// as they stand. hasToast is always true, and ids 8001–8004 are not forced to a count of 1
		// here.
		doSendGift(num, true);
	}
	
	/**
	 * "amount" is required: if it is missing, getLong throws and nothing after it runs, including
	 * message 1010. Message.getData returns an empty Bundle when none was set, so for non-backpack
	 * sends the lookup below gives null and is skipped.
	 */
	private void handleSendGiftResponse(Message msg) {
		try {
			final JSONObject data = new JSONObject(msg.obj.toString());
			roomData.setAmount(data.getLong("amount"));
			sendMessage(1010, UNSET, null);
			
			if (msg.getData().getSerializable("sendGiftInfo") != null) {
				// 若是背包礼物,送礼成功发送消息更新数量
				sendMessageWithData(1014, msg.getData());
				final GiftInfo gift = (GiftInfo) msg.getData().get("sendGiftInfo");
				if (gift.getGiftId() >= 8001 && gift.getGiftId() <= 8004) {
					refreshGodWealth();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 礼物包　放入私有
	 * @param packageId 礼物包标示 
	 */
	public void storeGiftPackage(int packageId) {
		if (CommonDataManager.storeGiftList == null) {// 初始化礼物列表
			CommonDataManager.storeGiftList = new ArrayList<GiftInfo>();
		}
		HashMap<String, Object> params = ApiRequestFactory.pkgParams(CommonDataManager.getUserInfo(context).userId,
				packageId);
		RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(params,1102)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}
			
			private void handleResponse(JSONObject r) {
				parseGiftList(r.optJSONObject("data"));
				showToast(context.getString(R.string.imi_toast_giftpackage_put));
				roomData.setAmount(r.optLong("amount"));
				sendMessage(1010, UNSET, null);
			}
		});
	}
	
	/**
	 * 更新本地成员属性财富数据
	 */
	public void refreshGodWealth() {
		// Sends request 2124 with room id, user id and the user's secret key. The reply's
		// userGodWealth is sent as arg1 of message 1019, and is 0 when absent.
		HashMap<String, Object> params = ApiRequestFactory.uidOnlyStringParams(roomData.getRoomId(), roomData.getUid(), 
													roomData.getUserSecretKey());
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2124)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject r) {
				final int wealthLevel = r.optInt("userGodWealth");
				sendMessage(1019, wealthLevel, null);
			}
		});
	}
	
	/**
	 * Builds a new Message on each call and hands it straight to the listener's onSendMsg.
	 */
	public void sendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		eventListener.onSendMsg(msg);
	}
	
	/**
	 * arg1 stays 0 and obj stays null; only what and the bundle are set.
	 */
	public void sendMessageWithData(int what, Bundle bundle) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(bundle);
		eventListener.onSendMsg(msg);
	}
	
	/**
	 * Logs the text in ten pieces of length/10 each, with the remainder going to the last. Length
	 * 105 gives nine pieces of 10 and a last one of 15; below 10 characters the first nine pieces
	 * are empty.
	 */
	private void logLongResult(String result) {
		int partLength = result.length() / 10;
		Logger2.debug(LOG_TAG, "result=" + result.substring(0, partLength).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength, partLength * 2).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 2, partLength * 3).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 3, partLength * 4).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 4, partLength * 5).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 5, partLength * 6).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 6, partLength * 7).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 7, partLength * 8).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 8, partLength * 9).toString());
		Logger2.debug(LOG_TAG, "result=" + result.substring(partLength * 9, result.length()));
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing another
	 * toast.
	 */
	private void showToast(String str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
	}
	
	/**
	 * Only stores the gift; its fields are copied into the snapshot at the next sendSelectedGift.
	 */
	public void setSelectedGift(GiftInfo giftInfo) {
		selectedGift = giftInfo;
	}
	
	public GiftInfo getSelectedGift() {
		return selectedGift;
	}
	
	public void setTargetUserId(int userId) {
		targetUserId = userId;
	}
	
	/**
	 *  打开藏宝，成功获取物品列表就弹窗展示
	 */
	public void openTreasure(final int treasureId) {
		// Sends request 2190 with user id, treasure id and room id; the reply's "list" is shown as
		// rewards.
		HashMap<String, Object> params = ApiRequestFactory.idRoomFromTypeParams(roomData.getUid(), treasureId, roomData.getRoomId()); 
		Logger2.info(LOG_TAG, "==> openTreasure:" + params.toString());
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2190)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject resp) {
				parseTreasureItems(resp);
			}
		});
	}
	
	/**
	 * Any missing field throws before the dialog, so then neither the reward dialog nor the
	 * backpack reload happens. On success, the dialog opens and loadGiftList rebuilds the
	 * backpack.
	 */
	private void parseTreasureItems(JSONObject result) {
		try {
			JSONArray itemList;
			itemList = result.getJSONArray("list");
			ArrayList<GiftItemInfo> items = new ArrayList<GiftItemInfo>();
			for (int i = 0; i < itemList.length(); i++) {
				JSONObject item = itemList.getJSONObject(i);
				GiftItemInfo itemInfo = new GiftItemInfo();
				itemInfo.setId(item.getInt("stuffSn"));
				itemInfo.setName(item.getString("stuffName"));
				itemInfo.setType(item.getInt("stuffType"));
				itemInfo.setNum(item.getInt("stuffNums"));
				items.add(itemInfo);
			}
			new TreasureRewardDialog(context, items).show();
			loadGiftList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取限制状态 2179 
	 */
	public void fetchLimitState() {
		// Sends request 2179 and sends message 1033 only when isLimited is 0, which also covers a
		// missing field, since optInt defaults to 0.
		HashMap<String, Object> params = ApiRequestFactory.userRoomParams2(roomData.getUid(), roomData.getRoomId());
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2179)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject r) {
				final int haslimit = r.optInt("isLimited");
				if (haslimit == 0) { // 没限制时通知
					sendMessage(1033, haslimit, null);
				}
			}
		});
	}

	/**
	 * 获取限制状态和余额 2178 
	 */
	public void queryGiftLimit() {
		// Sends request 2178. Message 1033 goes out only when isLimited is 1, and message 1034
		// always carries the amount (0 if missing). For example, {"isLimited":0,"amount":500}
		// produces only 1034 with 500.
		HashMap<String, Object> params = ApiRequestFactory.userRoomParams2(roomData.getUid(), roomData.getRoomId());
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2178)).execute(new ResponseCallback() {
			@Override
			public void onNext(Object t) {
				handleResponse((JSONObject) t);
			}

			private void handleResponse(JSONObject r) {
				final int haslimit = r.optInt("isLimited");
				if (haslimit == 1) { // 有限制时通知
					sendMessage(1033, haslimit, null);
				}
				final int amount = r.optInt("amount");
				sendMessage(1034, amount, null);
			}
		});
	}
	
}
