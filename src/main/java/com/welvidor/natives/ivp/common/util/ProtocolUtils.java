/*
 * Holds process-wide protocol state in static fields: the divide value, an enabled flag, and the
 * device and app identifiers that init gathers. init splits the numeric app id, reads device ids
 * and manifest meta-data, and rebuilds the service URLs. It then asks the server for its address
 * list through fetchProtocolConfig. setDivide persists a new divide value, rebuilds the URLs and
 * fetches the addresses again, but only when the value actually changes.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.bean.ImiRequestMap;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiService;
import request.ChannelApi;
import request.UploadApi;

public class ProtocolUtils {
    public  static final int protocolId1111 = 1111;
    public  static final int protocolId1110 = 1110;
    public  static final int protocolId1149 = 1149;
    public  static final int protocolId1136 = 1136;
    public  static final int protocolId1114 = 1114;
    public  static final int protocolId1128 = 1128;
    public  static final int protocolId1133 = 1133;
    public  static final int protocolId1145 = 1145;
    public  static final int protocolId1151 = 1151;
    public  static final int protocolId1152 = 1152;
    public  static final int protocolId1170 = 1170;

    private static final String LOG_TAG = "ProtocolUtils";

    /**
     * A value of 0 means the divide has not been loaded yet; getDivide(Context) then reads the
     * saved value.
     */
    private static int divide = 0;

    public static boolean enabled = false;

    /**
     * init divides the numeric app id by this value: the quotient becomes the platform id and the
     * remainder the channel id.
     */
    private static final int idSplitDivisor = 194523;

    /**
     * Starts at 1110. init replaces it, either from the IVP_FROM_TYPE meta-data or with the
     * platform id split from the app id.
     */
    public static int fromType = 1110;
    public static String channelId;
    public static String versionName;

    public static String deviceModel;
    public static String deviceId;
    public static String subscriberId;

    /**
     * 标识发生变化时，重置接口服务并刷新服务地址
     */
    public static void setEnabled(Context context, Boolean value) {
        if (ProtocolUtils.enabled != value) {
            ProtocolUtils.enabled = value;

            ApiService.resetService();
            ChannelApi.resetService();
            UploadApi.resetCache();
            ServerUrls.initUrls(context);
            ApiRequestFactory.refreshBaseUrl(context);
        }
    }

    public static void setDivide(Context context, int value) {
        // A new value is saved under divideInfo, the same key that getDivide(Context) reads back.
        if(ProtocolUtils.divide != value){
            ProtocolUtils.divide = value;
            PreferenceHelper.putInt("divideInfo",value,context);
            ServerUrls.initUrls(context);
            ApiRequestFactory.refreshBaseUrl(context);
            fetchProtocolConfig(context);
        }
    }

    /**
     * 获得分包信息
     *
     * @return 分包标识，未保存时为1
     */
    public static int getDivide(Context context) {
        // Only the first call reads storage; later calls reuse the cached field until setDivide
        // changes it.
        if (divide == 0) {
            divide = PreferenceHelper.getInt3("divideInfo", 1, context);
        }
        return divide;
    }

    /**
     * Needs no Context, so it never reads storage: until the field is loaded it reports 1.
     */
    public static int getDivide() {
        return divide == 0 ? 1 : divide;
    }

    public static void init(Context context, String appId) {
        // appId 由平台商id和分包id组成

        int mPlatformId = 0;
        int mChannelId = 0;
        if (!TextUtils.isEmpty(appId)) {
            try {
                long app_id = Long.valueOf(appId);
                // For example, appId "389047" gives platform id 2 and channel id 1, since 389047 =
                // 2 × 194523 + 1. A non-numeric id is logged, and both ids stay 0.
                mPlatformId = (int) (app_id / idSplitDivisor);
                mChannelId = (int) (app_id % idSplitDivisor);
            } catch (NumberFormatException e) {
                Logger2.debug(LOG_TAG, "invaild app id!!!");
            }
        }
        deviceModel = Build.MODEL;
        divide = getDivide(context);
        ServerUrls.initUrls(context);
        ApiRequestFactory.refreshBaseUrl(context);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        subscriberId = telephonyManager.getSubscriberId();
        // A missing device or subscriber id becomes an empty string, so these fields hold strings
        // rather than null after init.
        if(deviceId == null) {
            deviceId = "";
        }
        if(subscriberId == null) {
            subscriberId = "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If IVP_FROM_TYPE is in the manifest meta-data, fromType and versionName come from
            // the app itself, and the channel comes from UMENG_CHANNEL when that key is present.
            // Otherwise fromType and the channel come from the split app id, and the version is
            // fixed at 6.0.0.
            if (appInfo.metaData != null && appInfo.metaData.containsKey("IVP_FROM_TYPE")) {
                fromType = appInfo.metaData.getInt("IVP_FROM_TYPE");
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (appInfo.metaData.containsKey("UMENG_CHANNEL")) {
                    channelId = Integer.toString(appInfo.metaData.getInt("UMENG_CHANNEL"));
                } else {
                    channelId =String.valueOf(mChannelId);
                }
            } else {
                fromType = mPlatformId;
                channelId =String.valueOf(mChannelId);
                versionName = "6.0.0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, fromType, channelId and versionName keep whatever
            // values they had before.
            Logger2.debug("PLATFORM_VER_INFO:_________________________________________________", "error");
            e.printStackTrace();
        }

        // An app id of "0" skips the server address fetch.
        if (!appId.equals("0")) {
            fetchProtocolConfig(context);
        }
    }

    /**
     * 生成
     *
     * @return 17位时间戳加3位随机数组成的20位数字字符串
     */
    public static String generateTimestampId() {
        StringBuilder id;
        // The timestamp is formatted in the device's default time zone. Two ids made in the same
        // millisecond differ only in their three random digits.
        id = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()));
        Random random = new Random();
        for (int i = 0; i < 3; i++) id.append(random.nextInt(10));
        return id.toString();
    }

    /**
     * 从服务器获取各服务地址并保存
     */
    public static void fetchProtocolConfig(final Context context) {
        // Asynchronous: the URLs are updated in onNext when the response arrives, not when this
        // method returns.
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(new ImiRequestMap().addVersion(), 2344))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // optString returns an empty string for a missing key, and that empty
                        // string is passed to the setter as it is.
                        JSONObject response = (JSONObject) o;
                        Logger2.debug(LOG_TAG, response.toString());
                        ServerUrls.setFruitUrl(context, response.optString("fruit"));
                        ServerUrls.setLootUrl(context, response.optString("loot"));
                        ServerUrls.setRollerUrl(context, response.optString("roller"));
                        ServerUrls.setWxUrl(context, response.optString("weixin"));
                        ServerUrls.setProxyUrl(context, response.optString("proxy"));
                        ServerUrls.setStaticUrl(context, response.optString("static"));
                        ApiRequestFactory.setBaseUrl(context, response.optString("mobile"));
                        ServerUrls.setNnUrl(context, response.optString("niuniu"));
                        ServerUrls.setImUrl(context, response.optString("im"));
                    }
                });
    }
}
