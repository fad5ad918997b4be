package com.welvidor.natives.ivp.common.mobilegame;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pictures and names for fruit machine 2 (IvpFruit2Activity). The board is laid out as in the
 * first machine (see ImageUtil): six fruits, ids 1..6, take bets on the cells 0, 3, 5, 9, 12 and
 * 15 and fill the labels optionInfo1..6 in that order; the cells 1, 7, 10, 14 and 16 are lucky
 * cells without a fruit. Digits are the first machine's.
 */
public class Fruit2ImageUtil {

    private static final int[] FRUIT_ICONS = new int[] { R.drawable.ivp_game_fruit2_icon_1,
            R.drawable.ivp_game_fruit2_icon_2, R.drawable.ivp_game_fruit2_icon_3,
            R.drawable.ivp_game_fruit2_icon_4, R.drawable.ivp_game_fruit2_icon_5,
            R.drawable.ivp_game_fruit2_icon_6 };

    /**
     * The fruit's name, entry fruitId - 1 of the string array imi_fruit2_names; "" for an unknown
     * id.
     */
    public static String getFruitName(int fruitId) {
        return ImageUtil.nameOf(R.array.imi_fruit2_names, fruitId);
    }

    /**
     * The bet id sent for a touched cell: the fruit id of that cell.
     */
    public static int getBetFruitId(int cellIndex) {
        return ImageUtil.fruitOfCell(cellIndex);
    }

    /**
     * The fruit won on a stop cell (0..17); 0 for a lucky cell.
     */
    public static int getPrizeFruitId(int cellIndex) {
        return ImageUtil.fruitOfCell(cellIndex);
    }

    /**
     * A bet reply's data: {"fruitId": id, "coin": this round's total on that fruit}.
     */
    public static void showBetData(JSONObject data, TextView option1, TextView option2, TextView option3,
            TextView option4, TextView option5, TextView option6) {
        ImageUtil.showBetInfo(data, option1, option2, option3, option4, option5, option6);
    }

    /**
     * The round's bets from the init reply, one entry per fruit as in showBetData.
     */
    public static void showBetList(JSONArray infos, TextView option1, TextView option2, TextView option3,
            TextView option4, TextView option5, TextView option6) {
        ImageUtil.showBetInfo(infos, option1, option2, option3, option4, option5, option6);
    }

    /**
     * History slot picture of a fruit id; an unknown id clears it.
     */
    public static void setHistoryFruit(ImageView view, int fruitId) {
        view.setBackgroundResource(getFruitIcon(fruitId));
    }

    /**
     * One frame of the prize reveal: even frames show the stop cell's fruit, odd ones nothing.
     */
    public static void setPrizeFrame(ImageView view, int cellIndex, int frame) {
        if (frame % 2 == 0) {
            view.setBackgroundResource(getFruitIcon(getPrizeFruitId(cellIndex)));
        } else {
            view.setBackgroundResource(0);
        }
    }

    public static void setDigit(ImageView view, int digit) {
        ImageUtil.setDigitImage(view, digit);
    }

    public static void setTimer(ImageView tensView, ImageView unitsView, int seconds) {
        ImageUtil.setTimerDigits(tensView, unitsView, seconds);
    }

    private static int getFruitIcon(int fruitId) {
        if (fruitId < 1 || fruitId > FRUIT_ICONS.length) {
            return 0;
        }
        return FRUIT_ICONS[fruitId - 1];
    }
}
