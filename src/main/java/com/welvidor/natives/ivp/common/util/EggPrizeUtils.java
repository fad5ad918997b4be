/*
 * Maps an egg prize level to its drawable resource id, so code can show the prize image for a
 * given level.
 */
package com.welvidor.natives.ivp.common.util;

import com.welvidor.natives.ivp.sdk.R;

public class EggPrizeUtils {

    /**
     * Levels 0 through 9 each have their own drawable; for example, level 3 returns
     * ivp_common_egg_prize_3. Any other value, including negatives and 10, falls through to the
     * default case.
     */
    public static int getEggPrizeDrawable(int level) {
        int resId;
        switch (level) {
            case 0:
                resId = R.drawable.ivp_common_egg_prize_0;
                break;
            case 1:
                resId = R.drawable.ivp_common_egg_prize_1;
                break;
            case 2:
                resId = R.drawable.ivp_common_egg_prize_2;
                break;
            case 3:
                resId = R.drawable.ivp_common_egg_prize_3;
                break;
            case 4:
                resId = R.drawable.ivp_common_egg_prize_4;
                break;
            case 5:
                resId = R.drawable.ivp_common_egg_prize_5;
                break;
            case 6:
                resId = R.drawable.ivp_common_egg_prize_6;
                break;
            case 7:
                resId = R.drawable.ivp_common_egg_prize_7;
                break;
            case 8:
                resId = R.drawable.ivp_common_egg_prize_8;
                break;
            case 9:
                resId = R.drawable.ivp_common_egg_prize_9;
                break;
            // Callers get -1 for an unknown level and must check for it before using the value as
            // a resource id.
            default:
                resId = -1;
                break;
        }
        return resId;
    }
}
