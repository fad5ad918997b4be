/*
 * Runs the gift panel for one chat room, starting from the owner's calls and ending in Message
 * objects passed to listener.onSendMsg. checkGiftVersion compares the stored catalog version with
 * the server's and then always reloads gifts, while loadGiftList and putGiftPackage rebuild the
 * shared backpack list through parseGiftList. onGiftSendClick reads the selection from
 * sendGiftInfo into the selected fields, runs the stock, level and special-gift checks in a fixed
 * order, and either opens a dialog or calls requestSendGift. setSendGiftInfo and setUserInfo must
 * be called before any send, because both objects are dereferenced without a null check.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.ivp.chatroom.entity.GiftUserInfo;
import com.welvidor.natives.ivp.chatroom.entity.SendGiftInfo;
import com.welvidor.natives.ivp.chatroom.ui.GiftPackageDialog;
import com.welvidor.natives.ivp.chatroom.ui.RedPackageDialog;
import com.welvidor.natives.ivp.chatroom.ui.TreasureRewardDialog;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.RollerNumDialog;
import com.welvidor.natives.ivp.sdk.R;

import listener.GiftSender;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the gift panel of one chat room: the catalog version check, the shared list in
 * CommonDataManager.storeGiftList, selection checks and send requests. Results are reported to
 * GiftSender as Message objects.
 */
public class GiftUtil {
    private static final String TAG = "GiftUtil";
    private Context context;
    private ChatRoomState chatRoom;
    private GiftUserInfo userInfo;
    /**
     * Copy of the gift last read from sendGiftInfo by updateSelectedGift; handleSpecialGift reads
     * its treasure flag, treasure id and items.
     */
    private GiftInfo currentGift;
    private static final int DEFAULT_TYPE = 0;
    /**
     * Recomputed on every sendGiftWithMessage call, so one send's value never carries over to the
     * next.
     */
    private int fastGiftType = DEFAULT_TYPE;
    /**
     * One Toast is kept and reused, so a new message replaces the shown text instead of queuing
     * another toast.
     */
    private Toast toast = null;
    private GiftSender listener;
    /**
     * Supplied through setSendGiftInfo; it holds the panel's current gift and the chosen count as
     * a string.
     */
    private SendGiftInfo sendGiftInfo;
    /**
     * Set to -1 when nothing is selected; sendGiftWithMessage checks for -1 and asks the user to
     * pick a gift.
     */
    private int selectedGiftId;
    private int selectedCategoryType;
    private int selectedStoreType;
    private int selectedVipLevel;
    private int selectedRichLevel;
    private int selectedPackageType;

    /**
     * Leaves userInfo and sendGiftInfo unset; the setters further down must fill them before a
     * send.
     */
    public GiftUtil(Context c, ChatRoomState s, GiftSender l) {
        context = c;
        chatRoom = s;
        listener = l;
    }

    /**
     * Sends the stored catalog version with request code 1090, so the server can report whether a
     * newer catalog exists.
     */
    public void checkGiftVersion() {
        String version = CommonDataManager.getGiftVersion(context);
        HashMap<String, Object> params =
                ApiRequestFactory.versionParams(version);
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestSecond(params, 1090))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject obj) {
                        handleVersionResponse(obj);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Base error handling runs first; the gifts are still reloaded afterwards,
                        // so the panel gets a list even when the version check fails.
                        super.onError(t);
                        CommonDataManager.reloadGiftsWithIds(context, chatRoom.noticeLines,
                                listener);
                    }
                });
    }

    /**
     * Stores new catalog data only when the server's version differs from the stored one. For
     * example, stored "12" and returned "12" stores nothing, while returned "13" saves the new
     * version, the png, swf and gif paths, the display limit and the list. The finally block
     * reloads gifts on every path, including error codes and parse failures.
     */
    private void handleVersionResponse(JSONObject obj) {
        try {
            switch (obj.optInt("code")) {
                case 200:
                    String newVersion = obj.optString("version");
                    if (!newVersion.equals(CommonDataManager.getGiftVersion(context))) {
                        CommonDataManager.setGiftVersion(context, newVersion);
                        CommonDataManager.setPngFilePath(context, obj.optString("pngFilepath"));
                        CommonDataManager.setSwfFilePath(context, obj.optString("swfFilePath"));
                        CommonDataManager.setGifFilePath(context, obj.optString("gifFilePath"));
                        CommonDataManager.setSwfLimitNum(context, obj.optString("giftDisplayNum"));
                        JSONObject object = obj.optJSONObject("data");
                        // giftList arrives as a string holding JSON and is parsed here; by this
                        // point the version and paths have already been saved.
                        JSONArray giftList = new JSONArray(object.optString("giftList"));
                        // An empty array leaves the previously saved list in place.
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
                    // getString throws when the response has no message, which lands in the catch
                    // below and still reaches the reload.
                    showToast(obj.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            CommonDataManager.reloadGiftsWithIds(context,chatRoom.noticeLines,listener);
        }
    }

    /**
     * Creates the shared list first, because parseGiftList does nothing while storeGiftList is
     * null.
     */
    public void loadGiftList() {
        if (CommonDataManager.storeGiftList == null) {
            CommonDataManager.storeGiftList = new ArrayList<GiftInfo>();
        }
        HashMap<String, Object> params =
                ApiRequestFactory.userIdOnlyParams(CommonDataManager.getUserInfo(context).userId);
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(params, 1101))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject obj) {
                        parseGiftList(obj);
                    }
                });
    }

    /**
     * Clears and refills the shared list in a fixed order: the room's current gift at index 0 if
     * there is one, then treasures, then packages, then stuff. Every entry gets category 6, which
     * is what lets onGiftSendClick route these entries through handleSpecialGift. A missing
     * required key throws part way through, leaving a partly filled list and skipping the 1009
     * message.
     */
    private void parseGiftList(JSONObject obj) {
        try {
            if (CommonDataManager.storeGiftList != null) {
                CommonDataManager.storeGiftList.clear();
                if (chatRoom.currentGift!=null){
                    CommonDataManager.storeGiftList.add(0, chatRoom.currentGift);
                }
                JSONArray treasureList = obj.getJSONArray("treasureList");
                for (int i = 0; i < treasureList.length(); i++) {
                    JSONObject giftObj = treasureList.getJSONObject(i);
                    GiftInfo info = new GiftInfo();
                    // The treasure's gift id comes from treasureId and its treasure id from id;
                    // openTreasure is later called with getTreasureId, the value of id.
                    info.setIsTreasure(true);
                    info.setGiftId(giftObj.getInt("treasureId"));
                    // Each treasure counts as one in stock, so updateSelectedGift's zero-stock
                    // check never blocks it.
                    info.setStoreNum(1);
                    info.setTreasureId(giftObj.getInt("id"));
                    info.setGiftName(giftObj.getString("treasureName"));
                    info.setGiftCategoryType(6);
                    info.setPackageType(0);
                    CommonDataManager.storeGiftList.add(info);
                }
                JSONArray packageList = obj.getJSONArray("packageList");
                for (int i = 0; i < packageList.length(); i++) {
                    JSONObject packageObj = packageList.getJSONObject(i);
                    GiftInfo info = new GiftInfo();
                    info.setGiftId(packageObj.getInt("packageId"));
                    info.setGiftName(packageObj.getString("packageName"));
                    info.setStoreNum(1);
                    info.setStoreType(packageObj.getInt("useType"));
                    info.setGiftCategoryType(6);
                    // optInt yields 0 when the key is missing, and a requirement of 0 never blocks
                    // a user whose level is 0 or higher in checkGiftRequirements.
                    info.setVipLevel(packageObj.optInt("vipLevel"));
                    info.setRichLevel(packageObj.optInt("richLevel"));

                    int packageType = packageObj.getInt("packageType");
                    info.setPackageType(packageType);
                    // pick the package icon by package type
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
                        } else if (packageType == 1 || packageType == 2 || packageType == 3) {
                            info.setFileName("giftPackage1.png");
                        } else {
                            info.setFileName("giftPackage1.png");
                        }
                    } else {
                        info.setFileName("");
                    }
                    Logger2.debug(TAG, "packageType>>" + packageType + "||id>>" + info.getGiftId()
                            + "||fileName>>" + info.getFileName());
                    JSONArray detailList;
                    // A package without a detail array is skipped entirely, because continue runs
                    // before the add, so it never appears in the list.
                    try {
                        detailList = packageObj.getJSONArray("detail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    ArrayList<GiftItemInfo> items = new ArrayList<GiftItemInfo>();
                    for (int j = 0; j < detailList.length(); j++) {
                        JSONObject item = detailList.getJSONObject(j);
                        GiftItemInfo itemInfo = new GiftItemInfo();
                        itemInfo.setId(item.getInt("stuffSn"));
                        itemInfo.setName(item.getString("stuffName"));
                        itemInfo.setType(item.getInt("stuffType"));
                        itemInfo.setNum(item.getInt("stuffNums"));
                        // Each item picks its icon from its own packageType with the same mapping
                        // as the package above.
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
                            } else if (pType == 1 || pType == 2 || pType == 3) {
                                itemInfo.setFileName("giftPackage1.png");
                            } else {
                                itemInfo.setFileName("giftPackage1.png");
                            }
                        } else {
                            itemInfo.setFileName("");
                        }
                        Logger2.debug(TAG, "pType" + pType + "||id>>" + itemInfo.getId() + "||fileName>>"
                                + itemInfo.getFileName());
                        items.add(itemInfo);
                    }
                    info.setItems(items);
                    CommonDataManager.storeGiftList.add(info);
                }
                JSONArray stuffList = obj.getJSONArray("stuffList");
                for (int i = 0; i < stuffList.length(); i++) {
                    JSONObject stuffObj = stuffList.getJSONObject(i);
                    GiftInfo info = new GiftInfo();
                    info.setGiftId(stuffObj.getInt("stuffSn"));
                    info.setGiftName(stuffObj.getString("name"));
                    // Stuff entries take their real count, so an entry with stuffNums 0 is later
                    // stopped by the zero-stock toast.
                    info.setStoreNum(stuffObj.getInt("stuffNums"));
                    info.setStoreType(stuffObj.getInt("useType"));
                    info.setGiftCategoryType(6);
                    info.setPackageType(0);
                    info.setVipLevel(stuffObj.optInt("vipLevel"));
                    info.setRichLevel(stuffObj.optInt("richLevel"));
                    CommonDataManager.storeGiftList.add(info);
                }
                // Posted only after all three arrays have parsed, telling the listener that the
                // list is ready.
                sendMessage(1009, 0, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and any of them can stop the send. A negative startCount posts 1004 with
     * arg1 2333. Next come the zero-stock check and the level and guard requirements. Gift 1957
     * opens a red-package dialog, whose two buttons send without or with a command text.
     * Everything else is sent, unless it is category 6 and handleSpecialGift consumed the click.
     */
    public void onGiftSendClick() {
        if (chatRoom.startCount < 0) {
            sendMessage(1004, 2333, null);
            return;
        }
        if (updateSelectedGift()) {
            return;
        }
        if (checkGiftRequirements()) {
            return;
        }
        if (selectedGiftId == 1957) {
            Logger2.debug(TAG, "mSelectedGiftId == " + "1957");
            new RedPackageDialog(context, chatRoom.lastRoomId, new RedPackageDialog.OnRedPackageSendListener() {
                @Override
                public void onNormalSend() {
                    sendDefaultGift();
                }

                @Override
                public void onCommandSend(String msg) {
                    sendGiftWithMessage(msg);
                }
            }).show();
        } else {
            // only category 6 gifts may need special handling before sending
            if (selectedCategoryType != 6 || !handleSpecialGift()) {
                sendDefaultGift();
            }
        }
    }

    /**
     * Returns true only when the selected gift is category 6 with a stock of 0 or less, after
     * showing the zero toast. With no gift selected, the id, category and store type become -1,
     * while the VIP, rich and package values keep what they held before.
     */
    private boolean updateSelectedGift() {
        if (sendGiftInfo.getCurrentGift() != null) {
            currentGift = sendGiftInfo.getCurrentGift();
            selectedGiftId = currentGift.getGiftId();
            selectedCategoryType = currentGift.getGiftCategoryType();
            selectedStoreType = currentGift.getStoreType();
            selectedVipLevel = currentGift.getVipLevel();
            selectedRichLevel = currentGift.getRichLevel();
            selectedPackageType = currentGift.getPackageType();
            if (currentGift.getStoreNum() <= 0 && selectedCategoryType == 6) {
                showToast(context.getString(R.string.imi_toast_gift_zero));
                return true;
            }
        } else {
            selectedGiftId = -1;
            selectedCategoryType = -1;
            selectedStoreType = -1;
        }
        return false;
    }

    /**
     * Takes the first matching branch and returns true when that branch handled the click.
     * Treasures are opened, and package types 11 and 12 need VIP level 5 or more before
     * RollerNumDialog opens. Ids 1934 to 1941 post 1037, store types 1, 6 and 7 show a notice, and
     * 4/4001 or 5/5001 show a confirm dialog that posts 1 or 2. Store type 11 opens
     * GiftPackageDialog. Store type 9 returns true only for an unauthenticated user, so an
     * authenticated one falls through to a normal send. Store type 4 with any id other than 4001
     * matches nothing and is sent normally.
     */
    private boolean handleSpecialGift() {
        boolean jumpOut = false;

        Logger2.info(TAG, "mSelectedGiftId: " + selectedGiftId);
        Logger2.info(TAG, "mSelectedPackageType: " + selectedPackageType);
        Logger2.info(TAG, "mSelectedUseType: " + selectedStoreType);

        if (currentGift.getIsTreasure()) {
            openTreasure(currentGift.getTreasureId());
            jumpOut = true;
        } else if (selectedPackageType == 11
                || selectedPackageType == 12) {
            // For example, a user at VIP level 4 only sees the limit tip, and the click still
            // counts as handled.
            if (CommonDataManager.getUserInfo(context).vipLevel < 5) {
                DialogUtils.showTipDialog(context, context.getString(R.string.imi_good_num_limit));
                jumpOut = true;
            } else {
                new RollerNumDialog(context, R.style.imi_GiftStarDialog, selectedGiftId).show();
                jumpOut = true;
            }
        } else if (selectedGiftId >= 1934
                && selectedGiftId <= 1941) {
            sendMessage(1037, 0, null);
            jumpOut = true;
        } else if (selectedStoreType == 1 || selectedStoreType == 6
                || selectedStoreType == 7) {
            DialogUtils.showConfirmDialog(context, R.string.imi_gift_computer_only,
                    R.string.imi_positive_btn_text_known, null);
            jumpOut = true;
        } else if (selectedStoreType == 4
                && selectedGiftId == 4001) {
            DialogUtils.showConfirmDialog(context, R.string.imi_seal_message,
                    R.string.imi_positive_btn_text_known, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage(1, 0, null);
                        }
                    });
            jumpOut = true;
        } else if (selectedStoreType == 5
                && selectedGiftId == 5001) {
            DialogUtils.showConfirmDialog(context, R.string.imi_flyscreen_message,
                    R.string.imi_positive_btn_text_known, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 0;
                            sendMessage(2, 0, null);
                        }
                    });
            jumpOut = true;
        } else if (selectedStoreType == 9) {
            if (!userInfo.isAuthenticated()) {
                DialogUtils.showConfirmDialog(context, R.string.imi_gift_super_nova,
                        R.string.imi_positive_btn_text_known, null);
                jumpOut = true;
            }
        } else if (selectedStoreType == 11) {
            if (currentGift == null) {
                jumpOut = true;
            } else {
                new GiftPackageDialog(context, currentGift.getItems(),
                        currentGift.getGiftId(), currentGift.getPackageType(), listener).show();
                jumpOut = true;
            }
        }
        return jumpOut;
    }

    /**
     * Returns true when a dialog was shown and the send must stop. Checks run in order: rich
     * level, VIP level, category 12 for an unauthenticated user, and then the gift's deamon level
     * against chatRoom.selfType. For example, with selfType 1, a deamon level of 2 shows the
     * silver dialog and returns true, while a deamon level of 4 shows nothing yet still returns
     * true.
     */
    private boolean checkGiftRequirements() {
        boolean jumpOut = false;
        // For example, a user at rich level 3 picking a gift that needs 5 sees a dialog naming
        // level 5 and is stopped.
        if (CommonDataManager.getUserInfo(context).richLevel < selectedRichLevel) {
            DialogUtils.showTitledConfirmDialog(
                    context,
                    context.getString(R.string.imi_gift_richlevel_to)
                            + LevelIconUtils.getRichLevelName(selectedRichLevel)
                            + context.getString(R.string.imi_gift_could_use),
                    R.string.imi_positive_btn_text_known, null);
        } else if (CommonDataManager.getUserInfo(context).vipLevel < selectedVipLevel) {
            DialogUtils.showTitledConfirmDialog(
                    context,
                    context.getString(R.string.imi_gift_vip_to)
                            + selectedVipLevel
                            + context.getString(R.string.imi_gift_could_use),
                    R.string.imi_positive_btn_text_known, null);
        } else if (sendGiftInfo.getCurrentGift().getGiftCategoryType() == 12
                && !userInfo.isAuthenticated()) {
            DialogUtils.showConfirmDialog(context, R.string.imi_gift_super_nova,
                    R.string.imi_positive_btn_text_known, null);
        } else if (chatRoom.selfType < sendGiftInfo.getCurrentGift().getDeamonLevel()) {

            if (sendGiftInfo.getCurrentGift().getDeamonLevel() == 2) {
                DialogUtils.showConfirmDialog(context, R.string.imi_gift_guard_need_silver,
                        R.string.imi_positive_btn_text_known, null);
            } else if (sendGiftInfo.getCurrentGift().getDeamonLevel() == 3) {
                DialogUtils.showConfirmDialog(context, R.string.imi_gift_guard_need_gold,
                        R.string.imi_positive_btn_text_known, null);
            }
        } else {
            // gifts 8001-8004 are always sent one at a time
            if (selectedGiftId >= 8001
                    && selectedGiftId <= 8004) {
                sendGiftInfo.setCurrentSelectedNum("1");
                sendMessage(1021, 1, null);
            }
            jumpOut = false;
            return jumpOut;
        }
        jumpOut = true;
        return jumpOut;
    }

    private void sendDefaultGift() {
        sendGiftWithMessage("");
    }

    /**
     * A user id of 0 or less shows the choose-gift toast, and an id of -1 shows the choose-first
     * toast. The count is parsed from the panel's string. fastGiftType becomes 1 for category 6 or
     * gift 1921 and 0 otherwise, and the listener hears it through onSetFastGift before the
     * request goes out as a single, non-continuous send from the panel.
     */
    private void sendGiftWithMessage(String customMsg) {
        if (userInfo.getUserId() <= 0) {
            showToast(context.getString(R.string.imi_const_tip_choosegift));
            return;
        }
        if (selectedGiftId == -1) {
            showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
            return;
        }

        int giftCount = Integer.parseInt(sendGiftInfo.getCurrentSelectedNum());
        fastGiftType = DEFAULT_TYPE;
        if (selectedCategoryType == 6 || selectedGiftId == 1921) {
            fastGiftType = 1;
        }
        listener.onSetFastGift(selectedGiftId, giftCount, fastGiftType);
        requestSendGift(selectedGiftId, giftCount, fastGiftType, 0, 1, customMsg, false);
    }

    /**
     * A continuous send uses isContinue 1 and comboTime 3, and otherwise 0 and 1. Nothing happens
     * when userInfo is null. The red-package check tests selectedGiftId, the last click's
     * selection, not giftId, and both dialog buttons send with 0 and 1 whether or not continuous
     * is set.
     */
    public void sendGiftToUser(final int giftId, final int count, final int type, boolean continuous) {
        int isContinue = 0;
        int comboTime = 1;
        if (continuous) {
            isContinue = 1;
            comboTime = 3;
        }
        if (userInfo != null) {
            if (selectedGiftId == 1957) {
                Logger2.debug(TAG, "mSelectedGiftId == " + "1957");
                new RedPackageDialog(context, chatRoom.lastRoomId, new RedPackageDialog.OnRedPackageSendListener() {
                    @Override
                    public void onNormalSend() {
                        requestSendGift(giftId, count, type, 0, 1, "", true);
                    }

                    @Override
                    public void onCommandSend(String msg) {
                        requestSendGift(giftId, count, type, 0, 1, msg, true);
                    }
                }).show();
            } else {
                requestSendGift(giftId, count, type, isContinue, comboTime, "", true);
            }
        }
    }

    /**
     * When type is 1, the result carries a SendGiftInfo bundle. A view pager send builds a fresh
     * one with page index -1, and sets the combo count only when comboTime is above 1 (for example 3
     * for a continuous send). Other sends reuse the shared sendGiftInfo.
     */
    private void requestSendGift(final int giftId, final int count, final int type,
                                 final int isContinue, final int comboTime, String customMsg, final boolean isFromViewpager) {
        // Request code 1006 carries the room's startCount and roomId, the gift, the receiver's
        // user id, the count, the type, the combo values and the command text.
        HashMap<String, Object> params =
                ApiRequestFactory.giftSendWithCommandParams(
                        chatRoom.startCount, chatRoom.roomId, giftId,
                        userInfo.getUserId(), 1, count, 1,
                        type, isContinue, comboTime, customMsg);
        Logger2.error(TAG, "==> reqSendGift:" + params.toString());
        RtHttpClient.create(context).setObservable(ChannelApi.requestSecond(params, 1006))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject obj) {
                        String result = obj.toString();
                        Message msg = new Message();
                        msg.obj = result;
                        // Only type 1 results carry a bundle; for other types handleSendGiftResult
                        // finds nothing under sendGiftInfo and posts only 1010.
                        if (type == 1) {
                            if (isFromViewpager) {
                                Bundle bundle = new Bundle();
                                SendGiftInfo sendInfo = new SendGiftInfo();
                                GiftInfo info = new GiftInfo();
                                info.setGiftId(giftId);
                                sendInfo.setCurrentGift(info);
                                sendInfo.setCurrentSelectedNum("" + count);
                                sendInfo.setPageIndex(-1);
                                if (comboTime > 1) {
                                    sendInfo.setLiansongTime(comboTime);
                                }
                                bundle.putSerializable("sendGiftInfo", sendInfo);
                                msg.setData(bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("sendGiftInfo", sendGiftInfo);
                                msg.setData(bundle);
                            }
                        }
                        // Gift 1522 posts 1038 before the result is handled, so the listener gets
                        // it ahead of 1010.
                        if (giftId == 1522) {
                            sendBundleMessage(1038, null);
                        }
                        handleSendGiftResult(msg);
                        Logger2.info(TAG, "==> fast send gift Success:" + result);
                    }

                    // Error 2001 shows a toast only for gifts 8001 to 8004 and is silent for all
                    // other gifts. 10062 posts 1005 with the room id, 10064 shows a toast, and any
                    // other code goes to the base handler.
                    @Override
                    protected void onResultError(ApiException e) {
                        int errorCode = e.getCode();
                        if (errorCode == 2001) {
                            if (giftId >= 8001
                                    && giftId <= 8004) {
                                showToast(context.getString(R.string.imi_godwealthcancel));
                            }
                        } else if (errorCode == 10062) {
                            sendMessage(1005, 0, chatRoom.roomId);
                        } else if (errorCode == 10064) {
                            showToast(context.getString(R.string.imi_const_tip_sendgift_notself));
                        } else {
                            super.onResultError(e);
                        }
                    }

                });

    }

    /**
     * Re-parses the response text, stores amount as coinAmount and conchAmount as lastTime, and
     * posts 1010. When the bundle holds a SendGiftInfo it also posts 1014 with that bundle, plus
     * 1019 for gifts 8001 to 8004. A missing amount key throws before any message is posted.
     */
    private void handleSendGiftResult(Message msg) {
        try {
            JSONObject result = new JSONObject(msg.obj.toString());
            chatRoom.coinAmount = result.getLong("amount");
            chatRoom.lastTime = result.getLong("conchAmount");
            sendMessage(1010, 0, null);

            // Message.getData creates an empty Bundle when none was set, so this lookup returns
            // null instead of failing for sends whose type is not 1.
            if (msg.getData().getSerializable("sendGiftInfo") != null) {
                sendBundleMessage(1014,
                        msg.getData());

                int giftId = ((SendGiftInfo) msg.getData().get("sendGiftInfo"))
                        .getCurrentGift().getGiftId();
                if (giftId >= 8001 && giftId <= 8004) {
                    sendBundleMessage(1019, msg.getData());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request 1102 with the user and package id. The response's data object rebuilds the
     * shared list through parseGiftList, which posts 1009, before the toast appears. coinAmount is
     * then taken from the top-level amount, defaulting to 0 when missing, and 1010 is posted.
     */
    public void putGiftPackage(final int packageId) {
        if (CommonDataManager.storeGiftList == null) {
            CommonDataManager.storeGiftList = new ArrayList<GiftInfo>();
        }
        HashMap<String, Object> params = ApiRequestFactory.pkgParams(CommonDataManager.getUserInfo(context).userId, packageId);
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestSecond(params, 1102))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject obj) {
                        JSONObject data = obj.optJSONObject("data");
                        parseGiftList(data);
                        showToast(context.getString(R.string.imi_toast_giftpackage_put));
                        chatRoom.coinAmount = obj.optLong("amount");
                        sendMessage(1010, 0, null);

                    }
                });

    }

    /**
     * Every event reaches the owner through listener.onSendMsg; a new Message is built for each
     * call.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        listener.onSendMsg(msg);
    }

    /**
     * Leaves arg1 at 0 and obj null; the listener reads the payload from the bundle.
     */
    private void sendBundleMessage(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        listener.onSendMsg(msg);
    }

    /**
     * Splits the text into ten slices of length/10 characters, with the last slice taking the
     * remainder. For example, 105 characters give nine slices of 10 and a last slice of 15. Text
     * shorter than 10 characters gives nine empty slices and the whole text last.
     */
    private void logLongString(String msg) {
        int maxLogSize = (msg.length() / 10);
        Logger2.debug(TAG, "result="
                + msg.substring(0, maxLogSize).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize, maxLogSize * 2).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 2, maxLogSize * 3).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 3, maxLogSize * 4).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 4, maxLogSize * 5).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 5, maxLogSize * 6).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 6, maxLogSize * 7).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 7, maxLogSize * 8).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 8, maxLogSize * 9).toString());
        Logger2.debug(TAG, "result="
                + msg.substring(maxLogSize * 9, msg.length()));
    }

    /**
     * The first call creates the toast; later calls swap its text and show it again.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Must be set before onGiftSendClick, which dereferences it on the first check.
     */
    public void setSendGiftInfo(SendGiftInfo info) {
        sendGiftInfo = info;
    }

    /**
     * Must be set before any send; sendGiftWithMessage and requestSendGift read the receiver's
     * user id from it.
     */
    public void setUserInfo(GiftUserInfo info) {
        userInfo = info;
    }

    /**
     * Sends request 2190 with the room's startCount, the treasure's id and the room id; the reward
     * dialog is shown from the response.
     */
    public void openTreasure(int treasureId) {
        HashMap<String, Object> params = ApiRequestFactory.idRoomFromTypeParams(chatRoom.startCount, treasureId, chatRoom.roomId);
        Logger2.info(TAG, "==> openTreasure:" + params.toString());
        RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2190)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject obj) {
                showTreasureResult(obj);
            }

        });
    }

    /**
     * Builds the reward items from list, shows them in TreasureRewardDialog, then fetches the
     * backpack list again. A missing key throws before the dialog, so neither the dialog nor the
     * reload happens.
     */
    private void showTreasureResult(JSONObject obj) {
        try {
            JSONArray listArr = obj.getJSONArray("list");
            ArrayList<GiftItemInfo> items = new ArrayList<GiftItemInfo>();
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject item = listArr.getJSONObject(i);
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

}
