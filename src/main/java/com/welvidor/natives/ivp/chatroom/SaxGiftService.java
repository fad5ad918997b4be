/*
 * Loads the gift list from an asset file: it opens the file, hands the stream to a new
 * SaxGiftHandler and takes that handler's lists into its own fields. load must run before the
 * getters, which return null until then, and each load replaces the lists with those of a fresh
 * parse.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.Context;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * <dl>
 * <dd>Description:礼物服务解析</dd>
 * </dl>
 *
 */
public class SaxGiftService {

    private String assetPath;

    private static final String TAG = "SaxGiftService";

    private List<GiftInfo> allGifts;
    private List<GiftInfo> uncategorizedGifts;
    private List<GiftInfo> categoryOneGifts;
    private List<GiftInfo> categoryTwoGifts;
    private List<GiftInfo> categoryThreeGifts;
    private List<GiftInfo> categoryFourGifts;
    private List<GiftInfo> categoryFiveGifts;

    private SaxGiftHandler parser;
    private Context context;

    public SaxGiftService(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    public void load() {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        parser = new SaxGiftHandler();
        try {
            parser.parse(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The handler's own list objects are kept, not copied, so these getters return the same
        // lists the handler filled.
        allGifts = parser.getAllGifts();
        uncategorizedGifts = parser.getUncategorizedGifts();
        categoryOneGifts = parser.getCategoryOneGifts();
        categoryTwoGifts = parser.getCategoryTwoGifts();
        categoryThreeGifts = parser.getCategoryThreeGifts();
        categoryFourGifts = parser.getCategoryFourGifts();
        categoryFiveGifts = parser.getCategoryFiveGifts();
    }

    public List<GiftInfo> getAllGifts() {
        return allGifts;
    }

    public List<GiftInfo> getUncategorizedGifts() {
        return uncategorizedGifts;
    }

    public List<GiftInfo> getCategoryOneGifts() {
        return categoryOneGifts;
    }

    public List<GiftInfo> getCategoryTwoGifts() {
        return categoryTwoGifts;
    }

    public List<GiftInfo> getCategoryThreeGifts() {
        return categoryThreeGifts;
    }

    public List<GiftInfo> getCategoryFourGifts() {
        return categoryFourGifts;
    }

    public List<GiftInfo> getCategoryFiveGifts() {
        return categoryFiveGifts;
    }
}
