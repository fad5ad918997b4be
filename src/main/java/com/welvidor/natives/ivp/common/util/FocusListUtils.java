/*
 * Keeps a short list of followed user ids in storage through FileUtils. New ids are appended
 * oldest-first, and the readers hand the list back newest-first. The storage key depends on
 * ProtocolUtils.getDivide, so each divide value keeps a separate list.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusListUtils {

    /**
     * Joins the saved ids newest first, with commas between them and none at the end. A saved list
     * [3, 5, 7] gives "7,5,3". Returns null when nothing has been saved.
     */
    public static String getFocusListString(Context context) {
        StringBuilder sb = new StringBuilder();
        String key = getFocusListKey(context);
        List<Integer> focusList = FileUtils.loadList(context, key);
        if (focusList == null) {
            return null;
        }

        Collections.reverse(focusList);
        Logger2.debug("xxxxxx", "reverse: " + focusList.toString());
        for (int i = 0; i < focusList.size(); i++) {
            if (i == focusList.size() - 1) {
                sb.append(focusList.get(i));
            } else {
                sb.append(focusList.get(i)).append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the ids in the same newest-first order as getFocusListString, as a list instead of a
     * string. Returns null when nothing is saved.
     */
    public static List getFocusList(Context context) {
        String key = getFocusListKey(context);
        List<Integer> focusList = FileUtils.loadList(context, key);

        if (focusList == null) {
            return null;
        }

        Collections.reverse(focusList);

        return focusList;
    }

    /**
     * An id already in the list is ignored, so a repeat does not move it. With 10 ids saved, the
     * oldest one at index 0 is dropped before the new id is appended.
     */
    public static void addFocusId(Context context, int userId) {
        Logger2.debug("" + ProtocolUtils.getDivide(context));
        String key = getFocusListKey(context);
        List<Integer> focusList = FileUtils.loadList(context, key);
        if (focusList == null) {
            //没有缓存,直接添加
            focusList = new ArrayList<>();
            focusList.add(userId);
        } else {
            if (!focusList.contains(userId)) {
                //列表没有，往列表添加
                if (focusList.size() < 10) {
                    focusList.add(userId);
                } else {
                    //列表越界,从开头删除再添加
                    if (focusList.size() == 10) {
                        focusList.remove(0);
                        focusList.add(userId);
                    }
                }
            }
        }

        Logger2.debug("xxxxxx", userId + ", save: " + focusList.toString());

        // The list is written back even when the id was already present.
        FileUtils.saveList(context, key, focusList);

    }

    /**
     * Divide 1 and divide 2 get their own keys; every other value shares the visitor key.
     */
    @NonNull
    private static String getFocusListKey(Context context) {
        String key;
        switch (ProtocolUtils.getDivide(context)) {
            case 1:
                key = "FocusList_Divide1";
                break;
            case 2:
                key = "FocusList_Divide2";
                break;
            default:
                key = "FocusList_Visitor";
                break;
        }
        return key;
    }
}
