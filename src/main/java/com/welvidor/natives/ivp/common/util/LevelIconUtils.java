package com.welvidor.natives.ivp.common.util;

import android.content.Context;

import com.welvidor.natives.ivp.IvpApplication;
import com.welvidor.natives.ivp.sdk.R;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Level, VIP, seal and rank icons and level names.
 *
 * Icons are drawables looked up by name, the way the level assets are named:
 * rich level n is imi_a_richlevel_NN and host level n is ivp_common_hostlevel_NN, with
 * NN = n + 1 in two digits (level 0 is 01); charm level n is ivp_common_charmlevel_NN alike;
 * VIP level n is ivp_common_vip_n; seal id n is imi_seal_n; rank n (1 = first) is
 * ivp_common_rank_index_n; a game gift id n is ivp_game_fruit_gift_n. A name without a drawable
 * gives 0, which clears an ImageView.
 */
public class LevelIconUtils {
    private static final String TAG = "LevelIconUtils";

    private static String[] richLevelNames;

    public static int getRichLevelIcon(int level) {
        return getDrawableId(levelName("imi_a_richlevel_", level));
    }

    public static int getHostLevelIcon(int level) {
        return getDrawableId(levelName("ivp_common_hostlevel_", level));
    }

    public static int charmIcon(int level) {
        return getDrawableId(levelName("ivp_common_charmlevel_", level));
    }

    public static int getVipIcon(int vip) {
        return getDrawableId("ivp_common_vip_" + vip);
    }

    public static int getSealIcon(int sealId) {
        return getDrawableId("imi_seal_" + sealId);
    }

    /**
     * @param rank 1 for the first place
     */
    public static int getRankIndexIcon(int rank) {
        return getDrawableId("ivp_common_rank_index_" + rank);
    }

    public static int getGiftIconRes(int giftId) {
        return getDrawableId("ivp_game_fruit_gift_" + giftId);
    }

    /**
     * The name of rich level n is entry n of the string array imi_richlevel_names; a level
     * outside the array gives "".
     */
    public static String getRichLevelName(int level) {
        String[] names = getRichLevelNames();
        if (level < 0 || level >= names.length) {
            return "";
        }
        return names[level];
    }

    /**
     * The number of rich levels, so the highest level is this minus 1.
     */
    public static int getRichLevelLimit() {
        return getRichLevelNames().length;
    }

    public static String getVipLevelText(int vip) {
        return "V" + vip;
    }

    /**
     * Name of a car level as the garage types them: 1 common, 2 tale, 3 epic, 4 limited. Any
     * other level gives 0 (no name).
     */
    public static int getCarNameRes(int level) {
        switch (level) {
            case 1:
                return R.string.imi_garage_type_common;
            case 2:
                return R.string.imi_garage_type_tale;
            case 3:
                return R.string.imi_garage_type_epic;
            case 4:
                return R.string.imi_garage_type_limit;
            default:
                return 0;
        }
    }

    /**
     * Order key of a viewer who has just entered, compared with the "sort" values of the audience
     * list (higher first). The enter message carries that rank as watch, so watch is the key.
     */
    public static int computeSort(String permission, int id, int level, int richLevel, int vip,
            int watch, int realName) {
        return watch;
    }

    private static String levelName(String prefix, int level) {
        return prefix + String.format(Locale.US, "%02d", level + 1);
    }

    private static synchronized String[] getRichLevelNames() {
        if (richLevelNames == null) {
            Context context = IvpApplication.appContext;
            if (context == null) {
                // Not cached: the application has not started yet.
                return new String[0];
            }
            richLevelNames = context.getResources().getStringArray(R.array.imi_richlevel_names);
        }
        return richLevelNames;
    }

    private static int getDrawableId(String name) {
        try {
            Field field = R.drawable.class.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            Logger2.debug(TAG, "no drawable " + name);
        } catch (IllegalAccessException e) {
            Logger2.debug(TAG, "no drawable " + name);
        }
        return 0;
    }
}
