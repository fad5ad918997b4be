/*
 * Splits six shared gift lists held by CommonDataManager into pages of eight and shows every page
 * in one ViewPager. Alongside the pager are six tab labels, a cursor that slides under the active
 * tab, and dots marking the page within that tab. Construction only inflates the layout; bind must
 * then run buildPages, bindViews, setupDots and setupPager in that order, because each step reads
 * arrays the one before filled. Pager pages are numbered globally across tabs, and tabEndIndices
 * maps a page back to its tab. Tab taps, page changes and store state become Message objects
 * handed straight to the bound MessageHandler, while handleGiftMessage lowers a stored gift's
 * count and tells the current page.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.GiftPageAdapter;
import app.gift.callback.MessageHandler;
import app.gift2.GiftListFragment;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MobGiftView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG       = "GiftView";
    /**
     * Number of tabs; pageCounts, tabEndIndices and the cursor width (screen width divided by
     * this) all depend on it.
     */
    private static final int    TAB_COUNT = 6;
    /**
     * Gifts per pager page.
     */
    private static final int    PAGE_SIZE = 8;

    private       Context         context;
    private       View            rootView;
    private       TextView        tabHot;
    private       TextView        tabLucky;
    private       TextView        tabInterest;
    private       TextView        tabLove;
    private       TextView        tabLuxury;
    private       TextView        tvStore;
    private       ViewPager       giftPager;
    private       LinearLayout    dotsLayout;
    private       ImageView[]     dotViews;
    private       ImageView       cursorView;
    private       int             cursorWidth;

    /**
     * Tab indices in the order bindViews assigns tab tags; they index pageCounts and tabEndIndices
     * and also serve as switch case labels, which needs them to be compile-time constants.
     */
    private final int             typeHot = 0;
    private final int             typeLucky = 1;
    private final int             typeInterest = 2;
    private final int             typeLove = 3;
    private final int             typeLuxury = 4;
    private final int             typeStore = 5;

    /**
     * Largest page count of any tab; it sizes the dot row, since every tab reuses the same dots.
     */
    private       int             maxPageCount = 0;
    /**
     * Running totals of pageCounts: tabEndIndices[t] is one past the last global page index of tab
     * t.
     */
    private       int[]           tabEndIndices;
    private       int[]           pageCounts;
    /**
     * One entry per pager page, with all tabs back to back in tab order.
     */
    private List<GiftPage>        pages = new ArrayList<>();
    private List<Fragment>        fragments = new ArrayList<>();
    private GiftPageAdapter pagerAdapter;
    /**
     * Global index of the selected page; onPageSelected reads it as the previous page before
     * overwriting it.
     */
    private       int             currentPage = 0;

    /**
     * Latest values from onPageScrolled, checked again when the scroll state changes.
     */
    private       int             lastScrollPosition;
    private       int             lastScrollOffset;
    /**
     * Counts scroll callbacks that land exactly on the last non-store page while no user is logged
     * in.
     */
    private       int             edgeScrollCount = 0;
    /**
     * Gate on the store request message 1015: it is sent only while this is zero and is set to one
     * when sent, so one request goes out until setReqGiftStoreTimes resets it.
     */
    private       int             storeRequestCount = 0;

    private EnterRoomData roomData;
    private MessageHandler messageHandler;
    private FragmentManager fragmentManager;

    public MobGiftView(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_live_gift_view, null);
        this.addView(rootView);
    }

    public MobGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_live_gift_view, null);
        this.addView(rootView);
    }

    public class GiftPage {
        private ArrayList<GiftInfo> gifts;
        private int type;

        public ArrayList<GiftInfo> getGifts() {
            return gifts;
        }

        public void setGifts(ArrayList<GiftInfo> gifts) {
            this.gifts = gifts;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Must run before the panel is used; the handler receives every message the panel sends, and
     * the fragment manager goes to the pager adapter.
     */
    public void bind(EnterRoomData roomData, FragmentManager fragmentManager,
                           MessageHandler h) {
        this.roomData = roomData;
        this.fragmentManager = fragmentManager;
        this.messageHandler = h;
        buildPages();
        bindViews();
        setupDots();
        setupPager();
    }

    private void buildPages() {
        // Ensures storeGiftList exists so its size can be taken below; the other five lists are
        // read without such a check.
        if (CommonDataManager.storeGiftList == null) {
            CommonDataManager.storeGiftList = new ArrayList<>();
        }

        // Rounds each list size up to whole pages, and an empty list still gets one page. For 0
        // gifts, (-1)/8 + 1 = 1 because integer division truncates toward zero; 8 gifts give 1
        // page, 9 give 2 and 17 give 3.
        pageCounts = new int[TAB_COUNT];
        pageCounts[typeHot]      = (CommonDataManager.hotNewGiftList.size() - 1) / PAGE_SIZE + 1;
        pageCounts[typeLucky]    = (CommonDataManager.luckyNewGiftList.size() - 1) / PAGE_SIZE + 1;
        pageCounts[typeInterest] = (CommonDataManager.interestNewGiftList.size() - 1) / PAGE_SIZE + 1;
        pageCounts[typeLove]     = (CommonDataManager.loveNewGiftList.size() - 1) / PAGE_SIZE + 1;
        pageCounts[typeLuxury]   = (CommonDataManager.luxuryNewGiftList.size() - 1) / PAGE_SIZE + 1;
        pageCounts[typeStore]    = (CommonDataManager.storeGiftList.size() - 1) / PAGE_SIZE + 1;

        // maxPageCount starts at zero and is only ever raised here.
        for (int i = 0; i < TAB_COUNT; i++) {
            if (pageCounts[i] > maxPageCount) {
                maxPageCount = pageCounts[i];
            }
        }

        pages.clear();
        // Pages are appended tab by tab, so each tab's pages occupy a contiguous run of global
        // indices.
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            for (int page = 0; page < pageCounts[tab]; page++) {
                GiftPage gp = new GiftPage();
                List<GiftInfo> gifts;
                switch (tab) {
                    case typeHot:
                        gifts = CommonDataManager.hotNewGiftList;
                        break;
                    case typeLove:
                        gifts = CommonDataManager.loveNewGiftList;
                        break;
                    case typeInterest:
                        gifts = CommonDataManager.interestNewGiftList;
                        break;
                    case typeLucky:
                        gifts = CommonDataManager.luckyNewGiftList;
                        break;
                    case typeLuxury:
                        gifts = CommonDataManager.luxuryNewGiftList;
                        break;
                    case typeStore:
                        gifts = CommonDataManager.storeGiftList;
                        break;
                    default:
                        gifts = new ArrayList<>();
                        break;
                }

                ArrayList<GiftInfo> pageGifts = new ArrayList<>();
                // Copies the slice from page*8 up to page*8+8 and stops early at the list end.
                // With 11 gifts, page 1 takes indices 8, 9 and 10, and an empty list yields one
                // empty page.
                for (int idx = page * PAGE_SIZE; idx < (page + 1) * PAGE_SIZE && idx != gifts.size(); idx++) {
                    pageGifts.add(gifts.get(idx));
                }
                gp.setGifts(pageGifts);
                gp.setType(tab);
                pages.add(gp);
            }
        }
    }

    private void bindViews() {
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);
        tabHot      = (TextView) rootView.findViewById(R.id.tv_gifthot);
        tabLucky    = (TextView) rootView.findViewById(R.id.tv_giftlucky);
        tabInterest = (TextView) rootView.findViewById(R.id.tv_giftinterest);
        tabLove     = (TextView) rootView.findViewById(R.id.tv_giftlove);
        tabLuxury   = (TextView) rootView.findViewById(R.id.tv_giftluxury);
        tvStore     = (TextView) rootView.findViewById(R.id.tv_store);
        giftPager   = (ViewPager) rootView.findViewById(R.id.vp_gift);
        dotsLayout  = (LinearLayout) rootView.findViewById(R.id.ll_dots);

        // Builds the running totals: pageCounts {2,1,1,1,1,1} gives {2,3,4,5,6,7}.
        tabEndIndices = new int[TAB_COUNT];
        int cumulative = 0;
        for (int i = 0; i < TAB_COUNT; i++) {
            cumulative += pageCounts[i];
            tabEndIndices[i] = cumulative;
        }

        // Each tab's tag is the global index of its first page, which is the end of the previous
        // tab's run; onClick jumps to it. With the totals above, hot is 0, lucky 2, interest 3,
        // love 4, luxury 5 and store 6.
        tabHot.setTag(0);
        tabLucky.setTag(tabEndIndices[0]);
        tabInterest.setTag(tabEndIndices[1]);
        tabLove.setTag(tabEndIndices[2]);
        tabLuxury.setTag(tabEndIndices[3]);
        tvStore.setTag(tabEndIndices[4]);

        tabHot.setOnClickListener(this);
        tabLucky.setOnClickListener(this);
        tabInterest.setOnClickListener(this);
        tabLove.setOnClickListener(this);
        tabLuxury.setOnClickListener(this);
        tvStore.setOnClickListener(this);

        // Pager height is 210 units multiplied by the screen scale factor.
        int pagerHeight = (int) (210F * CommonDataManager.screenScale);
        LayoutParams pagerParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, pagerHeight);
        giftPager.setLayoutParams(pagerParams);
    }

    private void setupDots() {
        dotsLayout.removeAllViews();
        // One dot per page of the largest tab: the first gets the highlight look and the rest a
        // left margin. All start hidden (8 is View.GONE), and setDotViewNumAndSelect then shows
        // only the current tab's dots.
        dotViews = new ImageView[maxPageCount];
        LayoutParams dotParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < maxPageCount; i++) {
            dotParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView dot = new ImageView(context);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
            } else {
                dot.setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                dotParams.leftMargin = (int) (5F * CommonDataManager.screenScale);
            }
            dot.setLayoutParams(dotParams);
            dot.setVisibility(8);
            dotsLayout.addView(dot);
            dotViews[i] = dot;
        }
        setDotViewNumAndSelect(currentPage);
    }

    private void setupPager() {
        // The cursor is one tab wide and 2 scaled units tall; cursorWidth is the distance the
        // cursor animations move per tab.
        LayoutParams cursorParams = new LayoutParams(
            CommonDataManager.screenWidth / TAB_COUNT,
            (int) (2F * CommonDataManager.screenScale));
        cursorWidth = CommonDataManager.screenWidth / TAB_COUNT;
        Matrix m = new Matrix();
        m.postTranslate(0, 0);
        cursorView.setLayoutParams(cursorParams);
        cursorView.setImageMatrix(m);

        // Builds one GiftListFragment per page from that page's gift slice, skipping store pages
        // while no user is logged in (user id zero or below). Only page 0 is flagged as the
        // default selection.
        fragments.clear();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getType() == typeStore && CommonDataManager.getUserId() <= 0) {
                continue;
            }
            GiftListFragment f = new GiftListFragment();
            Bundle args = new Bundle();
            args.putSerializable("gifts", pages.get(i).getGifts());
            args.putBoolean("isDefaultSelect", i == 0);
            f.setArguments(args);
            fragments.add(f);
        }

        // Creates the adapter on the first bind; later binds hand it the new pages and fragments,
        // so the pager keeps the same adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new GiftPageAdapter(fragmentManager, fragments, pages);
            giftPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updatePages(pages, fragments);
        }

        // Restores the page saved in currentPage, which is 0 on the first bind.
        giftPager.setOnPageChangeListener(this);
        giftPager.setCurrentItem(currentPage);
    }

    /**
     * Expects the message bundle to carry "sendGiftInfo" and an Integer "sendGiftNum"; the number
     * is unboxed to int, so it must be present. Only the store list changes: the matched count is
     * lowered and the page showing now is told the result.
     */
    public void handleGiftMessage(Message msg) {
        GiftInfo sentGift = (GiftInfo) msg.getData().get("sendGiftInfo");
        int remaining = (Integer) msg.getData().get("sendGiftNum");
        if (sentGift != null) {
            int giftId = sentGift.getGiftId();
            int newCount = 0;
            if (CommonDataManager.storeGiftList != null) {
                boolean matched = false;
                for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
                    if (CommonDataManager.storeGiftList.get(i).getGiftId() == giftId) {
                        // Subtracts the number sent and clamps at zero: 5 stored and 3 sent leaves
                        // 2, while 7 sent leaves 0.
                        newCount = CommonDataManager.storeGiftList.get(i).getStoreNum() - remaining;
                        if (newCount < 0) {
                            newCount = 0;
                        }
                        CommonDataManager.storeGiftList.get(i).setStoreNum(newCount);
                        matched = true;
                        break;
                    }
                }
                // A gift not in the store list reports -1 to the fragment instead of a count.
                if (!matched) {
                    newCount = -1;
                }
                // Asks the adapter for the fragment at the current page and passes it the gift id
                // and the new count.
                if (currentPage >= 0 && giftPager.getAdapter().getCount() > 0) {
                    GiftListFragment gf = (GiftListFragment) giftPager.getAdapter()
                            .instantiateItem(giftPager, currentPage);
                    if (gf != null) {
                        gf.onSendResult(giftId, newCount);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the store tab while logged out sends message 1004 with arg1 2333 and returns
        // before switching page. Otherwise the action label becomes the use text for the store tab
        // and the send text for other tabs.
        if (view.getId() == R.id.tv_store) {
            if (CommonDataManager.getUserId() <= 0) {
                sendMessage(1004, 2333, null);
                return;
            }
            sendMessage(1013, 0, context.getString(R.string.imi_gift_use));
            if (storeRequestCount == 0) {
                storeRequestCount++;
                sendMessage(1015, 0, null);
            }
        } else {
            sendMessage(1013, 0, context.getString(R.string.imi_gift_send));
        }

        // Jumps to the first page of the tapped tab, as tagged in bindViews; onPageSelected then
        // updates the cursor and dots.
        int targetPage = (Integer) view.getTag();
        giftPager.setCurrentItem(targetPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // After three edge hits counted by onPageScrolled, resets the counter. If the last scroll
        // still rests on the last page before the store pages, with no pixel offset and no user
        // logged in, it sends message 1004 with arg1 2333, the same one a logged-out store tap
        // sends.
        if (edgeScrollCount >= 3) {
            edgeScrollCount = 0;
            if (CommonDataManager.getUserId() <= 0 && lastScrollPosition == pages.size() - pageCounts[typeStore] - 1 && lastScrollOffset == 0) {
                sendMessage(1004, 2333, null);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Records position and pixel offset for onPageScrollStateChanged. The edge page is
        // pages.size() minus the store page count minus one: with 7 pages and 1 store page, that
        // is page 5.
        lastScrollPosition = position;
        lastScrollOffset = positionOffsetPixels;
        if (CommonDataManager.getUserId() <= 0 && position == pages.size() - pageCounts[typeStore] - 1 && positionOffsetPixels == 0) {
            edgeScrollCount++;
        }
    }

    @Override
    public void onPageSelected(int position) {
        int tabType = getTabIndex(position);
        // Sets the same label and makes the same one-time store request as onClick, but here the
        // request also requires a logged-in user.
        if (tabType == typeStore) {
            sendMessage(1013, 0, context.getString(R.string.imi_gift_use));
            if (CommonDataManager.getUserId() > 0 && storeRequestCount == 0) {
                storeRequestCount++;
                sendMessage(1015, 0, null);
            }
        } else {
            sendMessage(1013, 0, context.getString(R.string.imi_gift_send));
        }

        // prevTab comes from the old currentPage, so currentPage is updated only at the end.
        // Moving from tab 1 to tab 4 gives offset 3 and a slide right from 1 to 4 cursor widths; a
        // move within one tab gives 0 and no animation.
        int prevTab = getTabIndex(currentPage);
        int newTabOffset = tabType - prevTab;
        if (newTabOffset > 0) {
            animateCursorRight(prevTab, newTabOffset);
        } else if (newTabOffset < 0) {
            animateCursorLeft(prevTab, 0 - newTabOffset);
        }

        setDotViewNumAndSelect(position);
        currentPage = position;
    }

    /**
     * fromPage is a tab index. The cursor slides from that tab's x to numPages tabs further right
     * over 300 ms, and fill-after leaves it there, matching the start point the next animation
     * computes.
     */
    private void animateCursorRight(int fromPage, int numPages) {
        Animation slideRight = new TranslateAnimation(
            cursorWidth * fromPage, (fromPage + numPages) * cursorWidth, 0, 0);
        slideRight.setFillAfter(true);
        slideRight.setDuration(300);
        cursorView.startAnimation(slideRight);
    }

    /**
     * Mirror of animateCursorRight, moving numPages tabs to the left.
     */
    private void animateCursorLeft(int fromPage, int numPages) {
        Animation slideLeft = new TranslateAnimation(
            cursorWidth * fromPage, (fromPage - numPages) * cursorWidth, 0, 0);
        slideLeft.setFillAfter(true);
        slideLeft.setDuration(300);
        cursorView.startAnimation(slideLeft);
    }

    /**
     * Finds the tab holding the global page, shows one dot per page of that tab and highlights the
     * page's position within it; dots beyond the tab's count are hidden. With totals {2,3,...},
     * page 1 is tab 0 dot 1 and page 2 is tab 1 dot 0. A page past every total leaves dotCount at
     * 0 and hides all dots.
     */
    private void setDotViewNumAndSelect(int pageIndex) {
        int dotCount = 0;
        int currentDot = 0;
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            if (pageIndex < tabEndIndices[tab]) {
                dotCount = pageCounts[tab];
                currentDot = tab > 0 ?
                    pageIndex - tabEndIndices[tab - 1] : pageIndex;
                break;
            }
        }
        for (int i = 0; i < maxPageCount; i++) {
            if (i < dotCount) {
                dotViews[i].setVisibility(View.VISIBLE);
                if (i == currentDot) {
                    dotViews[i].setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                }
            } else {
                dotViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a global page index to its tab through the running totals; an index past the last total
     * falls back to tab 0.
     */
    private int getTabIndex(int pageIndex) {
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            if (pageIndex < tabEndIndices[tab]) {
                return tab;
            }
        }
        return 0;
    }

    /**
     * Calls the handler's handleMessage directly, so the message is processed synchronously on the
     * calling thread rather than queued.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message m = new Message();
        m.what = what;
        m.arg1 = arg1;
        m.obj = obj;
        messageHandler.handleMessage(m);
    }

    private void sendSimpleMessage(int what) {
        Message m = new Message();
        m.what = what;
        messageHandler.handleMessage(m);
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    /**
     * Stores the index first, then moves the pager; bind must have run so that giftPager exists.
     */
    public void setCurrentPageIndex(int page) {
        currentPage = page;
        giftPager.setCurrentItem(currentPage);
    }

    public View getTvStore() {
        return tvStore;
    }

    /**
     * Overwrites the request gate. If the new value is zero, the current page is in the store tab
     * and a user is logged in, it sends request 1015 right away and sets the gate to one.
     */
    public void setReqGiftStoreTimes(int times) {
        storeRequestCount = times;
        if (getTabIndex(currentPage) == typeStore
                && CommonDataManager.getUserId() > 0
                && storeRequestCount == 0) {
            storeRequestCount++;
            sendMessage(1015, 0, null);
        }
    }
}
