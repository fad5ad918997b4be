/*
 * Parses a gift list XML stream into GiftInfo objects and sorts them by their categoryType
 * attribute. parse recreates every list, then registers SAX listeners on entry elements under a
 * gift root in the Atom namespace. The start listener builds currentGift from the element's
 * attributes, and the end listener files it into its category list and allGifts. Only categories 1
 * to 5 are kept, and uncategorizedGifts is returned empty. Getters return the lists from the
 * latest parse, or null before the first.
 */
package com.welvidor.natives.ivp.chatroom;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * <dl>
 * <dd>Description:礼物解析</dd>
 * </dl>
 *
 */
public class SaxGiftHandler {
    private static final String TAG = "SaxGiftHandler";
    private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    private String ROOT_ELEMENT = "gift";
    private String ENTRY_ELEMENT = "entry";

    private List<GiftInfo> uncategorizedGifts;
    private List<GiftInfo> allGifts;
    private List<GiftInfo> categoryOneGifts;
    private List<GiftInfo> categoryTwoGifts;
    private List<GiftInfo> categoryThreeGifts;
    private List<GiftInfo> categoryFourGifts;
    private List<GiftInfo> categoryFiveGifts;
    /**
     * Shared by the start and end listeners. Each entry's start fills it and the matching end
     * files it, so entries are handled one at a time.
     */
    private GiftInfo currentGift;

    public void parse(InputStream is) {
        allGifts = new ArrayList<GiftInfo>();
        uncategorizedGifts = new ArrayList<GiftInfo>();
        categoryOneGifts = new ArrayList<GiftInfo>();
        categoryTwoGifts = new ArrayList<GiftInfo>();
        categoryThreeGifts = new ArrayList<GiftInfo>();
        categoryFourGifts = new ArrayList<GiftInfo>();
        categoryFiveGifts = new ArrayList<GiftInfo>();

        // Both root and entry must be in the Atom namespace, and entry must be a direct child of
        // the root, or no listener fires.
        RootElement root = new RootElement(ATOM_NAMESPACE, ROOT_ELEMENT);
        Element entry = root.getChild(ATOM_NAMESPACE, ENTRY_ELEMENT);
        entry.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                currentGift = new GiftInfo();
                String id = attributes.getValue("id");
                String name = attributes.getValue("name");
                String price = attributes.getValue("price");
                String type = attributes.getValue("type");
                String categoryType = attributes.getValue("categoryType");
                // Every numeric attribute goes through Integer.parseInt, so a missing or
                // non-numeric value throws NumberFormatException. That ends the whole parse, which
                // is caught below, and the lists keep the entries completed so far.
                int currentType = Integer.parseInt(attributes.getValue("giftType"));

                currentGift.setGiftId(Integer.parseInt(id));
                currentGift.setGiftName(name);
                currentGift.setGiftPrice(Integer.parseInt(price));
                currentGift.setGiftLocalType(Integer.parseInt(type));
                currentGift.setDisplayType(1);
                currentGift.setGiftCategoryType(Integer.parseInt(categoryType));
                currentGift.setGiftGifType(currentType);
            }
        });
        entry.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // For example, categoryType 3 puts the gift in categoryThreeGifts and allGifts,
                // while 0 or 6 adds it nowhere.
                switch (currentGift.getGiftCategoryType()) {
                case 1:
                    categoryOneGifts.add(currentGift);
                    allGifts.add(currentGift);
                    break;
                case 2:
                    categoryTwoGifts.add(currentGift);
                    allGifts.add(currentGift);
                    break;
                case 3:
                    categoryThreeGifts.add(currentGift);
                    allGifts.add(currentGift);
                    break;
                case 4:
                    categoryFourGifts.add(currentGift);
                    allGifts.add(currentGift);
                    break;
                case 5:
                    categoryFiveGifts.add(currentGift);
                    allGifts.add(currentGift);
                    break;
                default:
                    break;
                }
            }
        });

        try {
            // Parse errors are printed and swallowed, so callers see only the lists as far as
            // parsing got.
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public List<GiftInfo> getAllGifts() {
        return allGifts;
    }

    public List<GiftInfo> getUncategorizedGifts() {
        return uncategorizedGifts;
    }
}
