/*
 * Holds shared constants: result and request codes, preference and bundle keys, intervals, limits
 * and type values. getWxAppId and getQqAppId choose a WeChat or QQ app id by comparing
 * ProtocolUtils.fromType against fixed values, falling back to a default id.
 */
package com.welvidor.natives.ivp.common;

import com.welvidor.natives.ivp.common.util.ProtocolUtils;

/**
 * Desc: 常量<br/>
 */
public class Constants {
    /**
     * This is kept as a string for comparison with string result codes. DEFAULT_VALUE holds the
     * same number as an int.
     */
    public static final String SUCCESS_CODE = "200";

    public static final int DEFAULT_VALUE = 200;

    /**
     * Twenty items are used per page.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * This value and CACHE_HOURS are counts in hours, as their names state.
     */
    public static final int AVATAR_INTERVAL_HOURS = 6;

    public static final int CACHE_HOURS = 12;

    /**
     * The two login types differ in value, so a stored or passed type selects one of them.
     */
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_QUICK = 2;

    /**
     * These values are long, so they compare with long ids or amounts without an int-to-long cast.
     */
    public static final long LONG_VALUE_100 = 100L;
    public static final long LONG_VALUE_101 = 101L;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    /**
     * This flag and EXIT_FAMILY_NO_REMIND take 0 and 1, so any boolean-like stored value maps onto
     * them directly.
     */
    public static final int EXIT_FAMILY_REMIND = 0;
    public static final int EXIT_FAMILY_NO_REMIND = 1;

    /**
     * The default room type is 0 and the noble room type is 1.
     */
    public static final int ROOM_TYPE_DEFAULT = 0;
    public static final int ROOM_TYPE_NOBLE = 1;
    /**
     * Each STATUS constant equals the digit in its name, so changing a value would make its name
     * misleading.
     */
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;

    /**
     * These CODE constants and the later CODE_1001 to CODE_1038 all equal the number in their
     * names.
     */
    public static final int CODE_2333 = 2333;
    public static final int CODE_2334 = 2334;
    public static final int CODE_2335 = 2335;
    public static final int CODE_2336 = 2336;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1009 = 1009;
    public static final int CODE_1010 = 1010;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1013 = 1013;
    public static final int CODE_1014 = 1014;
    public static final int CODE_1015 = 1015;
    public static final int CODE_1016 = 1016;
    public static final int CODE_1017 = 1017;
    public static final int CODE_1018 = 1018;
    public static final int CODE_1019 = 1019;
    public static final int CODE_1021 = 1021;
    public static final int CODE_1022 = 1022;
    public static final int CODE_1023 = 1023;
    public static final int CODE_1024 = 1024;
    public static final int CODE_1025 = 1025;
    public static final int CODE_1026 = 1026;
    public static final int CODE_1027 = 1027;
    public static final int CODE_1028 = 1028;

    public static final int CODE_1029 = 1029;
    public static final int CODE_1030 = 1030;
    public static final int CODE_1031 = 1031;
    public static final int CODE_1032 = 1032;
    public static final int CODE_1033 = 1033;
    public static final int CODE_1034 = 1034;
    public static final int CODE_1035 = 1035;
    public static final int CODE_1036 = 1036;
    public static final int CODE_1037 = 1037;
    public static final int CODE_1038 = 1038;
    /**
     * These keys are string names for preferences or bundle entries, and they must match on write
     * and read.
     */
    public static final String KEY_SHOW_GUIDE = "showGuide";
    public static final String KEY_INFO_FOCUS = "info_focus";

    //Popup
    public static final int POPUP_TYPE_1 = 1;
    /**
     * The popup types are 1, 2 and 3, after POPUP_TYPE_1.
     */
    public static final int POPUP_TYPE_2 = 2;
    public static final int POPUP_TYPE_3 = 3;

    //家族

    public static final String KEY_UID = "uid";
    /**
     * KEY_UID holds "uid", while KEY_USER_ID and EXTRA_USER_ID both hold "userId", so the latter
     * two read the same entry.
     */
    public static final String KEY_FAMILY_ID = "familyId";
    public static final String KEY_FAMILY_NAME = "familyName";
    public static final String KEY_FAMILY_IMG_URL = "familyImgUrl";
    public static final String KEY_FAMILY_LEVEL = "familyLevel";
    public static final String KEY_GUST_FAMILIES = "gustFamilies";
    public static final String KEY_FAMILY_RANK_TYPE = "familyRankType";
    public static final String KEY_FAMILY_BADGE_WORD = "familyBadgeWord";
    public static final String KEY_USER_BADGE_TYPE = "userBadgeType";
    public static final String KEY_IS_EMCEE = "isEmcee";
    public static final String KEY_HAS_FAMILY = "hasFamily";

    public static final String KEY_USER_NICKNAME = "userNickname";
    public static final String KEY_AVATAR_URL = "avatarUrl";
    public static final String KEY_USER_ID = "userId";

    /**
     * CODE_819 is a single code defined apart from the other code groups.
     */
    public static final int CODE_819 = 819;

    /**
     * These two keys hold the result and count of family exits under separate entries.
     */
    public static final String KEY_EXIT_FAMILY_RESULT = "exit_family_result";
    public static final String KEY_EXIT_FAMILY_TIMES = "exit_family_times";
    public static final String KEY_KEYWORDS = "keywords";

    /**
     * The VIP and membership flags are stored under these names.
     */
    public static final String KEY_IS_VIP = "isVIP";
    public static final String KEY_IS_MEMBER = "isMember";
    public static final String KEY_FESTIVAL_NAME = "festival_name";

    public static final String KEY_NEW_TASK_FLAG = "newTaskFlag";

    /**
     * These VIP-related keys are stored separately from KEY_IS_VIP.
     */
    public static final String KEY_REBATE_VIP = "rebateVip";
    public static final String KEY_CURRENT_VIP = "currentVip";
    public static final String KEY_GOOD_NUM_KEEP_VIP = "goodNumKeepVip";

    /**
     * Each shake key names its own stored entry, so each can be toggled on its own.
     */
    public static final String KEY_SHAKE_LIAOMEI = "shakeliaomei";
    public static final String KEY_SHAKE_VIP_PKG = "shakeVipPkg";
    public static final String KEY_ANNUAL_FESTIVAL = "annualFestival";
    public static final String KEY_SHAKE_PRI_MSG = "shake_pri_msg";

    /*task_type*/
    public static final int TASK_TYPE_0 = 0;
    /**
     * TASK_TYPE values run from 0 to 13, each equal to the number in its name.
     */
    public static final int TASK_TYPE_1 = 1;
    public static final int TASK_TYPE_2 = 2;
    public static final int TASK_TYPE_3 = 3;
    public static final int TASK_TYPE_4 = 4;
    public static final int TASK_TYPE_5 = 5;
    public static final int TASK_TYPE_6 = 6;

    public static final int TASK_TYPE_7 = 7;
    public static final int TASK_TYPE_8 = 8;
    public static final int TASK_TYPE_9 = 9;
    public static final int TASK_TYPE_10 = 10;
    public static final int TASK_TYPE_11 = 11;
    public static final int TASK_TYPE_12 = 12;
    public static final int TASK_TYPE_13 = 13;

    public static final String KEY_ACTIVE_RED = "activeRed";

    /*服务器消息通知码*/

    public static final int SERVER_MSG_8001 = 8001;
    /**
     * SERVER_MSG values run from 8001 to 8008 in steps of one.
     */
    public static final int SERVER_MSG_8002 = 8002;
    public static final int SERVER_MSG_8003 = 8003;
    public static final int SERVER_MSG_8004 = 8004;
    public static final int SERVER_MSG_8005 = 8005;
    public static final int SERVER_MSG_8006 = 8006;
    public static final int SERVER_MSG_8007 = 8007;
    public static final int SERVER_MSG_8008 = 8008;



    public static final String KEY_SP_CUSTOMIZATION = "sp_customization";
    public static final String KEY_DIVIDE_INFO = "divideInfo";
    /**
     * LIKE_INTERVAL is 1500 and COMMAND_INTERVAL is 2000, in the same unit, so the command gap is
     * the longer.
     */
    public static final int LIKE_INTERVAL = 1500;
    public static final int COMMAND_INTERVAL = 2000;
    public static final int CODE_100099 = 100099;
    /**
     * The live-room limit is 6.
     */
    public static final int LIVE_ROOM_LIMIT = 6;
    /**
     * This is bit 31 alone, 2147483648, held as a long. As an int literal the same bits would read
     * as -2147483648.
     */
    public static final long BIT_31 = 0x80000000L;

    /**
     * These strings match the extra names that BaseRoomActivity reads: "hostId", "roomId" and
     * "mediaUrl".
     */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_HOST_ID = "hostId";
    public static final String EXTRA_ROOM_ID = "roomId";
    public static final String EXTRA_MEDIA_URL = "mediaUrl";

    public static final String KEY_IM_NOT_FRIEND_LIST = "im_not_friend_list";
    public static final String KEY_SIGN_IN_RESPONSE = "sign_in_response";


    /*微信appid*/
    private static final String WX_APP_ID_DEFAULT = "YOUR_WX_APP_ID_1110";
    /**
     * Each WeChat id is chosen in getWxAppId by the fromType number in its name.
     */
    private static final String WX_APP_ID_1111 = "YOUR_WX_APP_ID_1111";
    private static final String WX_APP_ID_SPARE = "YOUR_WX_APP_ID_SPARE";
    private static final String WX_APP_ID_1114 = "YOUR_WX_APP_ID_1114";
    private static final String WX_APP_ID_1133 = "YOUR_WX_APP_ID_1133";
    private static final String WX_APP_ID_1136 = "YOUR_WX_APP_ID_1136";
    private static final String WX_APP_ID_1145 = "YOUR_WX_APP_ID_1145";
    private static final String WX_APP_ID_1151 = "YOUR_WX_APP_ID_1151";

    /**
     * Only the ids for 1114, 1111 and 1145 are distinct; getQqAppId maps every other fromType to
     * QQ_APP_ID_DEFAULT.
     */
    private static final String QQ_APP_ID_DEFAULT = "YOUR_QQ_APP_ID_DEFAULT";
    private static final String QQ_APP_ID_1114 = "YOUR_QQ_APP_ID_1114";
    private static final String QQ_APP_ID_1111 = "YOUR_QQ_APP_ID_1111";
    private static final String QQ_APP_ID_1145 = "YOUR_QQ_APP_ID_1145";

    /** 微信的APP_ID */
    public static String getWxAppId() {
        // The checks run in order, and the first match wins. For example, fromType 1136 gives
        // WX_APP_ID_1136, while 1170 matches none and falls back to WX_APP_ID_DEFAULT, as 1110
        // does.
        return ProtocolUtils.fromType == 1110 ? WX_APP_ID_DEFAULT
                : ProtocolUtils.fromType == 1114 ? WX_APP_ID_1114
                : ProtocolUtils.fromType == 1133 ? WX_APP_ID_1133
                : ProtocolUtils.fromType == 1111 ? WX_APP_ID_1111
                : ProtocolUtils.fromType == 1136 ? WX_APP_ID_1136
                : ProtocolUtils.fromType == 1145 ? WX_APP_ID_1145
                : ProtocolUtils.fromType == 1151 ? WX_APP_ID_1151
                : WX_APP_ID_DEFAULT;
    }

    /*QQ的APPID*/
    public static String getQqAppId() {
        // Five explicit branches return the default as well. For example, fromType 1136 gives
        // QQ_APP_ID_DEFAULT here but WX_APP_ID_1136 in getWxAppId, and 1145 gives QQ_APP_ID_1145.
        return ProtocolUtils.fromType == 1110 ? QQ_APP_ID_DEFAULT
                : ProtocolUtils.fromType == 1114 ? QQ_APP_ID_1114
                : ProtocolUtils.fromType == 1133 ? QQ_APP_ID_DEFAULT
                : ProtocolUtils.fromType == 1111 ? QQ_APP_ID_1111
                : ProtocolUtils.fromType == 1136 ? QQ_APP_ID_DEFAULT
                : ProtocolUtils.fromType == 1145 ? QQ_APP_ID_1145
                : ProtocolUtils.fromType == 1151 ? QQ_APP_ID_DEFAULT
                : ProtocolUtils.fromType == 1170 ? QQ_APP_ID_DEFAULT
                : QQ_APP_ID_DEFAULT;
    }

}
