package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.IvpApplication;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pictures and names for the fruit machine (IvpFruitActivity), the roller gifts and the fruit
 * prompt dialog.
 *
 * The board has 18 cells, 0..17 clockwise. Six fruits, ids 1..6 (apple, grape, orange,
 * strawberry, pineapple, banana), take bets on the cells 0, 3, 5, 9, 12 and 15, in that order;
 * the bet labels tv0..tv5 follow the same order. The small cells 2, 4, 6, 8, 11, 13 and 17 repeat
 * the fruit of the bet cell before them, and the cells 1, 7, 10, 14 and 16 are the lucky cells,
 * which hold no fruit (id 0).
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Fruit id of each board cell; 0 for a lucky cell.
     */
    static final int[] CELL_FRUITS = new int[] { 1, 0, 1, 2, 2, 3, 3, 0, 3, 4, 0, 4, 5, 5, 0, 6, 0, 6 };

    private static final int[] FRUIT_ICONS = new int[] { R.drawable.ivp_game_fruit_icon_apple,
            R.drawable.ivp_game_fruit_icon_grape, R.drawable.ivp_game_fruit_icon_orange,
            R.drawable.ivp_game_fruit_icon_strawberry, R.drawable.ivp_game_fruit_icon_pineapple,
            R.drawable.ivp_game_fruit_icon_banana };

    private static final int[] YELLOW_DIGITS = new int[] { R.drawable.ivp_common_yellow_digit_0,
            R.drawable.ivp_common_yellow_digit_1, R.drawable.ivp_common_yellow_digit_2,
            R.drawable.ivp_common_yellow_digit_3, R.drawable.ivp_common_yellow_digit_4,
            R.drawable.ivp_common_yellow_digit_5, R.drawable.ivp_common_yellow_digit_6,
            R.drawable.ivp_common_yellow_digit_7, R.drawable.ivp_common_yellow_digit_8,
            R.drawable.ivp_common_yellow_digit_9 };

    private static final int[] WHITE_DIGITS = new int[] { R.drawable.ivp_common_white_digit_0,
            R.drawable.ivp_common_white_digit_1, R.drawable.ivp_common_white_digit_2,
            R.drawable.ivp_common_white_digit_3, R.drawable.ivp_common_white_digit_4,
            R.drawable.ivp_common_white_digit_5, R.drawable.ivp_common_white_digit_6,
            R.drawable.ivp_common_white_digit_7, R.drawable.ivp_common_white_digit_8,
            R.drawable.ivp_common_white_digit_9 };

    /**
     * The bet id sent to the server for a touched cell: the fruit id of that cell.
     */
    public static int toBetId(int cellIndex) {
        return fruitOfCell(cellIndex);
    }

    static int fruitOfCell(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= CELL_FRUITS.length) {
            return 0;
        }
        return CELL_FRUITS[cellIndex];
    }

    /**
     * A bet reply's data: {"fruitId": id, "coin": this round's total on that fruit}. The total
     * goes into the label of that fruit.
     */
    public static void showBetInfo(JSONObject betData, TextView tv0, TextView tv1, TextView tv2,
            TextView tv3, TextView tv4, TextView tv5) {
        if (betData == null) {
            return;
        }
        TextView[] labels = new TextView[] { tv0, tv1, tv2, tv3, tv4, tv5 };
        int fruitId = betData.optInt("fruitId");
        if (fruitId >= 1 && fruitId <= labels.length) {
            labels[fruitId - 1].setText(String.valueOf(betData.optLong("coin")));
        }
    }

    /**
     * The round's bets as the init reply lists them, one entry per fruit as in the JSONObject
     * form.
     */
    public static void showBetInfo(JSONArray betData, TextView tv0, TextView tv1, TextView tv2,
            TextView tv3, TextView tv4, TextView tv5) {
        if (betData == null) {
            return;
        }
        for (int i = 0; i < betData.length(); i++) {
            showBetInfo(betData.optJSONObject(i), tv0, tv1, tv2, tv3, tv4, tv5);
        }
    }

    /**
     * One frame of the prize reveal for a stop cell: even frames show the cell's fruit, odd ones
     * nothing, so the fruit blinks. A lucky cell shows nothing.
     */
    public static void setGiftFrame(ImageView view, int cellIndex, int frame) {
        if (frame % 2 == 0) {
            view.setBackgroundResource(getFruitIcon(fruitOfCell(cellIndex)));
        } else {
            view.setBackgroundResource(0);
        }
    }

    /**
     * A digit 0..9 of the win amount.
     */
    public static void setDigitImage(ImageView view, int digit) {
        view.setBackgroundResource(digitRes(YELLOW_DIGITS, digit));
    }

    /**
     * Two-digit countdown: tens into the first view, units into the second.
     */
    public static void setTimerDigits(ImageView tensView, ImageView unitsView, int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        tensView.setBackgroundResource(digitRes(WHITE_DIGITS, (seconds / 10) % 10));
        unitsView.setBackgroundResource(digitRes(WHITE_DIGITS, seconds % 10));
    }

    /**
     * History slot picture of a fruit id; an unknown id clears it.
     */
    public static void setFruitIcon(View view, int fruitId) {
        view.setBackgroundResource(getFruitIcon(fruitId));
    }

    /**
     * The fruit's name, entry fruitId - 1 of the string array imi_fruit_names; "" for an unknown
     * id.
     */
    public static String getBetName(int betId) {
        return nameOf(R.array.imi_fruit_names, betId);
    }

    /**
     * The VIP tip shows the icon of the VIP level the room asks for.
     */
    public static void loadVipCenterImage(ImageView view, int vipKind) {
        view.setImageResource(LevelIconUtils.getVipIcon(vipKind));
    }

    /**
     * Roller prize picture for ids up to 60, the drawable ivp_common_roller_gift_&lt;id&gt;. Id 0 (an
     * empty slot) or an id without a picture clears the view.
     */
    public static void showGiftImage(ImageView view, int giftId) {
        int resId = 0;
        if (giftId > 0) {
            resId = drawableByName("ivp_common_roller_gift_" + giftId);
        }
        view.setImageResource(resId);
    }

    static int getFruitIcon(int fruitId) {
        if (fruitId < 1 || fruitId > FRUIT_ICONS.length) {
            return 0;
        }
        return FRUIT_ICONS[fruitId - 1];
    }

    static int digitRes(int[] digits, int digit) {
        if (digit < 0 || digit > 9) {
            return 0;
        }
        return digits[digit];
    }

    static String nameOf(int arrayRes, int fruitId) {
        Context context = IvpApplication.appContext;
        if (context == null) {
            return "";
        }
        String[] names = context.getResources().getStringArray(arrayRes);
        if (fruitId < 1 || fruitId > names.length) {
            return "";
        }
        return names[fruitId - 1];
    }

    private static int drawableByName(String name) {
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
