/*
 * Checks whether a chat message may be posted, and reports a message to the server. canSendMessage
 * applies its rules in order, shows a toast for the first one that fails and returns false. When
 * every rule passes it stores the current time, and the next call reads that time back for its
 * 5000 ms rate rule. isMessageAllowedFor applies similar length and letter limits to a given text
 * with no toast and no stored state. Both rely on hasTooManyLetters, which weights characters by
 * the sets in CharacterSets. sendRequest posts the message fields as request 2362 through
 * ChannelApi.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

/**
 * 公屏发言检测工具类
 */
public class ChatMessageUtil {

    /**
     * Packs room, text, sender, receiver, type, act and result into request parameters and hands
     * the call and its callback to RtHttpClient.
     */
    public static void sendRequest(Context context, String roomId,  String msg, int fromId, int toId, int msgType, int act, String result) {
        RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(ApiRequestFactory.imeiMessageParams(roomId, msg, fromId, toId, msgType, act, result), 2362))
                .execute((new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the request emits a JSONObject; any other result type
                        // throws ClassCastException here.
                        JSONObject jsonObject = (JSONObject) o;
                        onResponse(jsonObject);
                    }
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * Order matters: empty text first, then the low-level user rules, then room speech rules. For
     * example, userType 0, hostLevel 3, vipLevel 0 and a 12-character text stop at the length
     * toast.
     */
    public static boolean canSendMessage(Context context, String content, int roomType, int speech) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(context, R.string.imi_const_tip_talk_msg_notempty);
            return false;
        }

        // The user info is fetched once per field; hostLevel below 6 with vipLevel 0 or less marks
        // the restricted group checked next.
        int level = CommonDataManager.getUserInfo(context).hostLevel;
        int car = CommonDataManager.getUserInfo(context).vipLevel;

        // 权限验证
        if (CommonDataManager.getUserInfo(context).userType == 0 && level < 6 && car <= 0) {
            if (content.length() > 10) {
                ToastUtils.showToast(context, R.string.imi_const_tip_send_msg_length_limited);
                return false;
            } else if (System.currentTimeMillis() - PreferenceHelper.getLong2("", context) < 5000) {
                ToastUtils.showToast(context, R.string.imi_const_tip_send_msg_too_fast);
                return false;
            } else if (hasTooManyLetters(content)) {
                ToastUtils.showToast(context, R.string.imi_const_tip_toomany_letters);
                return false;
            }
        }

        // 禁言限制
        if (roomType == 0 && speech == 1) {
            ToastUtils.showToast(context, R.string.imi_room_speech_restrict);
            return false;
        } else if (level < 6 && speech == 2) {
            ToastUtils.showToast(context, R.string.imi_room_speech_newbee_restrict);
            return false;
        }

        // The time is written only after every rule passes, so rejected attempts do not restart
        // the rate window.
        PreferenceHelper.putLong("", System.currentTimeMillis(), context);
        return true;
    }

    /**
     * Delegates with tag 0, so the tag-2 rule never applies through this entry point.
     */
    public static boolean isMessageAllowed(final String content, final int type, final int rank, final int guardId) {
        return isMessageAllowedFor(content, type, rank, guardId, 0);
    }

    /**
     * Rejects empty text, over-long or letter-heavy text from type-0 senders below rank 6 without
     * a guard, and tag-2 sends from type-0 senders below rank 6.
     */
    public static boolean isMessageAllowedFor(String content, final int type, final int rank, final int guardId, final int tag) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // 1. 普通等级不能刷屏
        if (type == 0 && rank < 6 && guardId <= 0) {
            if (content.contains("")) {
                content = content.substring(0, content.lastIndexOf(""));
            }

            // Same 10-character and letter limits as canSendMessage, but reported only through the
            // return value.
            if (content.length() > 10 || hasTooManyLetters(content)) {
                return false;
            }
        }

        // guardId is not checked here, so a guard does not exempt a tag-2 sender.
        if (type == 0 && rank < 6 && tag == 2) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否包含太多的字母或标点符号
     */
    private static boolean hasTooManyLetters(String content) {
        // Each character found in one of the three sets adds its weight, 3 for the first set and 1
        // for the others, checked in that order so one character counts once.
        int countOfLetters = 0;
        for (int i = 0; i < content.length(); i++) {
            char item = content.charAt(i);
            if (CharacterSets.EMPTY_PREFIX.indexOf(item) > -1) {
                countOfLetters += 3;
            } else if (CharacterSets.EMPTY_SUFFIX.indexOf(item) > -1) {
                countOfLetters += 1;
            } else if (CharacterSets.SPECIAL_CHARS.indexOf(item) > -1) {
                countOfLetters += 1;
            }
        }
        // A total above 5 rejects: six characters of weight 1 give 6 and fail, five give 5 and
        // pass.
        return (countOfLetters > 5) ? true : false;
    }

    /**
     * 发言字符计数所用的字符集
     */
    private class CharacterSets {
        public static final String EMPTY_PREFIX = "";
        public static final String EMPTY_SUFFIX = "";
        /**
         * Holds dot marks, the Chinese character for dot, and ASCII plus full-width Latin letters.
         */
        public static final String SPECIAL_CHARS = "./．·点。abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
    }
}
