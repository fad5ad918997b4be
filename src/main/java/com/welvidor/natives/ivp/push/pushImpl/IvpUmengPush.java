/*
 * Adapts the Umeng PushAgent to BasePush: init sets the resource package, installs a click handler
 * that turns a custom-action message's extras into a NotificationMockBean for Push, and registers
 * the device. On successful registration the token is reported through
 * Push.updateRegisterIdByNet(1), and the logged-in user id is attached as an alias. That id is
 * saved under KEY_UMENG_ALIAS so removeAlias can later detach it. Registration, zone and tag
 * handling follow the same rules as the MiPush class but use the agent's registration id, its
 * TagManager and UMENG_REGISTER_ID. Every method except getNotification dereferences pushAgent, so
 * init must run first.
 */
package com.welvidor.natives.ivp.push.pushImpl;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.push.BasePush;
import app.notification.NotificationMockBean;
import com.welvidor.natives.ivp.push.Push;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import app.prefs.SharedPrefs;

public class IvpUmengPush extends BasePush {

    /**
     * Assigned in init; it stays null until then.
     */
    private PushAgent pushAgent;
    /**
     * Preference key for the user id last sent as an alias. removeAlias reads it back.
     */
    private final String KEY_UMENG_ALIAS = "key_umeng_alias";

    @Override
    public void init(ContextWrapper contextWrapper) {
        super.init(contextWrapper);
        // Type 1 marks this provider and is also the value passed to updateRegisterIdByNet on
        // success.
        type = 1;

        pushAgent = PushAgent.getInstance(contextWrapper);
        // Package name is the R class name minus ".R", e.g. "com.welvidor.natives.ivp.R" gives
        // "com.welvidor.natives.ivp".
        pushAgent.setResourcePackageName(R.class.getName().replace(".R", ""));

        // Only custom-action clicks go through Push, after being turned into a NotificationMockBean.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Push.getInstance().clickNotification(context, getNotification(uMessage));
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        // Registration completes later through this callback. Only onSuccess carries on, with the
        // token upload and the alias.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Logger2.debug("PushLog", "-------------------------umeng register onSuccess:" + deviceToken);
                // 上传token
                Push.getInstance().updateRegisterIdByNet(1);
                // addAlias checks isRegister itself, so it relies on the registration id being
                // available by now.
                addAlias();
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Logger2.debug("PushLog", "-------------------------umeng register onFailure:---------" + errCode + "--------------" + errDesc);
                //注册失败会返回错误信息
            }
        });
    }

    /**
     * Missing text extras become "" and missing numeric extras become "0". This keeps the equals
     * and contains calls below from ever seeing null.
     */
    public NotificationMockBean getNotification(UMessage uMessage) {
        NotificationMockBean notificationBean = new NotificationMockBean();

        // 用于显示
        notificationBean.setTitle(getNotNullStr(uMessage.extra.get("title")));
        // 区分类型 本台首页推送还是活动页面
        notificationBean.setRoomType(getNotNullStr(uMessage.extra.get("type")));

        // Host pushes are split by room id. An id containing "-9-" gets type "9", and all of its
        // host details are read from the extras. Any other id gets type "1".
        if (notificationBean.getRoomType().equals("host")) {
            // 开通房间号
            notificationBean.setRoomId(getNotNullCount(uMessage.extra.get("roomid")));
            if (notificationBean.getRoomId().contains("-9-")) {
                notificationBean.setType("9");
                notificationBean.setUid(getNotNullCount(uMessage.extra.get("uid")));
                notificationBean.setRoomPeople(getNotNullCount(uMessage.extra.get("roomPeople")));
                notificationBean.setNickName(getNotNullStr(uMessage.extra.get("nickName")));
                notificationBean.setImgUrl(getNotNullStr(uMessage.extra.get("imgUrl")));
                notificationBean.setMediaUrl(getNotNullStr(uMessage.extra.get("mediaUrl")));
            } else {
                notificationBean.setType("1");
                String roomId = notificationBean.getRoomId();
                // The uid is the text before the first dash, or the whole id when there is none.
                // For example, "123-45" gives "123", and "123" gives "123".
                int dashIndex = roomId.indexOf("-");
                notificationBean.setUid(getNotNullStr(dashIndex < 0 ? roomId : roomId.substring(0, dashIndex)));
                // This branch reads no viewer count from the extras; it is fixed at "0".
                notificationBean.setRoomPeople("0");
                Logger2.debug("PushLog", "notificationBean.getUid():" + notificationBean.getUid());
            }
        } else if (notificationBean.getRoomType().equals("activity")) {
            // Activity pushes add only a url. Any other type leaves just the title and room type
            // set.
            notificationBean.setUrl(getNotNullStr(uMessage.extra.get("url")));
        }

        return notificationBean;
    }

    private String getNotNullStr(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string;
    }

    /**
     * Numeric fields default to "0" rather than "", so a missing count still reads as a number.
     */
    private String getNotNullCount(String string) {
        if (TextUtils.isEmpty(string)) {
            return "0";
        }
        return string;
    }

    @Override
    public void setZone() {
        // Same zone rule as the MiPush class: once registered, subscribe the current zone tag and
        // delete the other two.
        if (isRegister()) {
            super.setZone();
            addTags(zoneTag, null); // 添加已订阅的tag
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_1))) {
                removeTags(context.getResources().getString(R.string.imi_zone_2), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_3), null); // 移除其它地区的tag
            }
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_2))) {
                removeTags(context.getResources().getString(R.string.imi_zone_1), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_3), null); // 移除其它地区的tag
            }
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_3))) {
                removeTags(context.getResources().getString(R.string.imi_zone_1), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_2), null); // 移除其它地区的tag
            }
        }
    }

    /**
     * 返回本地存储的registerId，与当前不一致时更新本地存储
     */
    @Override
    public String getRegisterId() {
        String localRegisterId = (String) SharedPrefs.getValue(context, UMENG_REGISTER_ID, "");
        // The stored id is refreshed only when it differs from the agent's id and that id is
        // non-empty. For example, stored "" and live "abc" saves and returns "abc", while stored
        // "abc" and live "" returns "abc".
        if (!localRegisterId.equals(pushAgent.getRegistrationId())) {
            if (isRegister()) {
                localRegisterId = pushAgent.getRegistrationId();
                SharedPrefs.putValue(context, UMENG_REGISTER_ID, localRegisterId);
            }
        }
        return localRegisterId;
    }

    @Override
    public boolean isRegister() {
        if (!TextUtils.isEmpty(pushAgent.getRegistrationId())) {
            return true;
        }
        Logger2.debug("PushLog", "has not been register");
        return false;
    }

    /**
     * 判断registId是不是同一个
     */
    @Override
    public boolean isSameRegisterId() {
        String localRegisterId = (String) SharedPrefs.getValue(context, UMENG_REGISTER_ID, "");
        // Only compares the two ids; the stored copy is never written here.
        if (localRegisterId.equals(pushAgent.getRegistrationId())) {
            return true;
        }
        return false;
    }

    @Override
    public void focusHostId(String focusTag, boolean afterfocus) {
        // Following adds the host tag and unfollowing deletes it. The zone argument is null, so
        // zone tags stay as they are.
        super.focusHostId(focusTag, afterfocus);
        if (afterfocus) {
            addTags(null, focusTag);
        } else {
            removeTags(null, focusTag);
        }
    }

    @Override
    public void addTags(final String zoneTag, final String addTagStr) {
        // Each non-empty tag gets its own TagManager add call. The callbacks only log, and empty
        // or null arguments are skipped.
        if (!TextUtils.isEmpty(zoneTag)) {
            pushAgent.getTagManager().add(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Logger2.debug("PushLog", "umeng set zone success:" + zoneTag);
                }
            }, zoneTag);
        }

        if (!TextUtils.isEmpty(addTagStr)) {
            pushAgent.getTagManager().add(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Logger2.debug("PushLog", "umeng set hostid success:" + addTagStr);
                }
            }, addTagStr);
        }
    }

    @Override
    public void removeTags(final String zoneTag, final String removeTagStr) {
        // Deletes each non-empty tag separately, mirroring addTags.
        if (!TextUtils.isEmpty(zoneTag)) {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Logger2.debug("PushLog", "umeng remove zoneTag success:" + zoneTag);
                }
            }, zoneTag);
        }

        if (!TextUtils.isEmpty(removeTagStr)) {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Logger2.debug("PushLog", "umeng remove removeTagStr success:" + removeTagStr);
                }
            }, removeTagStr);
        }
    }

    public void addAlias() {
        if (isRegister()) {
            // A user id of zero or below means nobody is logged in, so no alias is sent.
            if (CommonDataManager.getUserId() <= 0) {
                Logger2.debug("PushLog", "user has not login addAlias()");
                return;
            }
            pushAgent.addAlias(String.valueOf(CommonDataManager.getUserId()), "SINA_WEIBO", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    // The id is saved when the callback runs, whatever b reports. removeAlias then
                    // has a value to detach.
                    SharedPrefs.putValue(context, KEY_UMENG_ALIAS, String.valueOf(CommonDataManager.getUserId()));
                    Logger2.debug("PushLog", "umeng addAlias isSuccess:" + b + " userid = " + CommonDataManager.getUserId() + " message:" + s);
                }
            });
        }
    }

    public void removeAlias() {
        if (isRegister()) {
            // The default "-1" makes a never-saved alias fail the check below, the same way a
            // logged-out user does.
            final String oldAliasStr = (String) SharedPrefs.getValue(context, KEY_UMENG_ALIAS, "-1");
            if (TextUtils.isEmpty(oldAliasStr) || Integer.valueOf(oldAliasStr) < 0) {
                Logger2.debug("PushLog", "user has not login removeAlias()");
                return;
            }
            pushAgent.removeAlias(oldAliasStr, "SINA_WEIBO", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    // The saved key is cleared when the callback runs, whatever b reports. A later
                    // call then stops at the "-1" default.
                    SharedPrefs.remove(context, KEY_UMENG_ALIAS);
                    Logger2.debug("PushLog", "umeng remove alias isSuccess:" + b + " userid = " + oldAliasStr + "      message:" + s);
                }
            });
        }
    }
}
