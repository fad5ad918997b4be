package com.welvidor.natives.ivp.common.util;

/**
 * Badge ids for levels. Badge images are fetched by id (badgePngUrlDir + id + ".png").
 *
 * The ids follow the ranges IdListParser knows: live noble badges are 12194..12198 and level
 * marks 12142..12151. A level outside a range has no badge (0).
 */
public class BadgeUtils {

    private static final int FIRST_NOBLE_BADGE = 12194;
    private static final int NOBLE_BADGE_COUNT = 5;

    private static final int FIRST_LEVEL_BADGE = 12142;
    private static final int LEVEL_BADGE_COUNT = 10;

    /**
     * VIP level 1 is 12194 ... level 5 is 12198.
     */
    public static int getVipBadgeId(int vipLevel) {
        if (vipLevel < 1 || vipLevel > NOBLE_BADGE_COUNT) {
            return 0;
        }
        return FIRST_NOBLE_BADGE + vipLevel - 1;
    }

    /**
     * Level 1 is 12142 ... level 10 is 12151.
     */
    public static int getLevelBadgeId(int level) {
        if (level < 1 || level > LEVEL_BADGE_COUNT) {
            return 0;
        }
        return FIRST_LEVEL_BADGE + level - 1;
    }
}
