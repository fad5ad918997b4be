/*
 * Turns a delimited string of numeric ids into an ordered list. parseIdsFull filters tokens, keeps
 * a single id from 12142..12151 and moves 12194..12198 to the front. It then prepends a vip badge
 * id and appends flag and level badge ids, which are added even when the input is empty. The other
 * three methods only supply defaults.
 */
package com.welvidor.natives.ivp.common.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 处理ID列表，解析List<Integer> 比如：10303,13215
 */
public class IdListParser {
    /**
     * 解析以分割符分隔的勋章ID列表，<br/>
     * 12142与12151之间为等级标识，只保留最大的一个
     * 
     * @param inputString 勋章ID列表
     * @param regex 分割符
     */
    public static ArrayList<Integer> parseIds(String inputString, String regex,
            int level) {
        return parseIdsFull(inputString, regex, -1, 0, level);
    }

    public static ArrayList<Integer> parseIdsWithLevel(String inputString,
            String regex, int vipLevel, int status) {
        return parseIdsFull(inputString, regex, -1, vipLevel, status);
    }

    public static ArrayList<Integer> parseIdsWithFlag(String inputString,
            String regex, int flag, int level) {
        return parseIdsFull(inputString, regex, flag, 0, level);
    }

    /**
     * @param inputString 勋章ID列表
     * @param regex 分割符
     * @param flag -1不作处理，1、2、3分别追加12217、12218、12219标识
     * @param vipLevel 贵族等级
     * @param status 等级
     */
    public static ArrayList<Integer> parseIdsFull(String inputString,
            String regex, int flag, int vipLevel, int status) {

        ArrayList<Integer> idsList = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(inputString)) {

            // regex is a split pattern. Tokens that Integer.valueOf rejects, such as 'abc' or '
            // 5', are skipped, and so is 130.
            String[] inputArray = inputString.split(regex);

            // Holds the highest 12142..12151 id kept so far; starting at 0 lets the first one in.
            // For '12145,12194,12150,12143,12195' with flag -1, the parsed part ends as [12195,
            // 12194, 12150]: 12150 replaces 12145, 12143 is dropped, and 12194 then 12195 each go
            // to index 0.
            Integer highestLevelId = new Integer(0);
            for (int i = 0; i < inputArray.length; i++) {
                Integer tempInt = new Integer(0);
                try {
                    tempInt = Integer.valueOf(inputArray[i]);
                } catch (Exception e) {
                    continue;
                }

                if (130 == tempInt) {
                    continue;
                }

                // 如果是等级信息，只保留最大的一个
                if (tempInt >= 12142 && tempInt <= 12151) {
                    // Only the highest id in 12142..12151 is kept. highestLevelId is an Integer, so remove(highestLevelId)
                    // removes that value, not an index.
                    if (tempInt <= highestLevelId) {
                        continue;
                    }
                    if (highestLevelId > 0) {
                        // 马上删除已经添加的等级
                        idsList.remove(highestLevelId);
                    }
                    highestLevelId = tempInt;
                }

                // 11001, 11002 and 11004 are always dropped. 12217..12219 are dropped only when
                // flag is 0 or more, so parseIds and parseIdsWithLevel, which pass -1, keep them.
                if (tempInt == 11001 || tempInt == 11002 || tempInt == 11004
                        || (flag >= 0 && (tempInt == 12217 || tempInt == 12218 || tempInt == 12219))) {
                    // 这些标识不加入列表
                } else if (tempInt >= 12194 && tempInt <= 12198) {
                    // 直播贵族放前面显示
                    idsList.add(0, tempInt);
                } else {
                    idsList.add(tempInt);
                }

            }
        }

        // The vip badge goes ahead of everything, including the 12194..12198 ids; a zero id adds
        // nothing.
        int vipId = BadgeUtils.getVipBadgeId(vipLevel);// 贵族
        if (vipId != 0) {
            idsList.add(0, vipId);
        }

        if (flag > 0) {
            int flagId = 0;
            if (flag == 1) {
                flagId = 12217;
            } else if (flag == 2) {
                flagId = 12218;
            } else if (flag == 3) {
                flagId = 12219;
            }
            if (flagId > 0) {
                idsList.add(flagId);
            }
        }

        int levelId = BadgeUtils.getLevelBadgeId(status);// 等级编号
        if (levelId != 0) {
            idsList.add(levelId);
        }

        return idsList;
    }

}
