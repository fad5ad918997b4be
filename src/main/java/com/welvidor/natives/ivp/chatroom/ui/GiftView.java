/*
 * A LinearLayout that shows gifts in six tabs (hot, lucky, conch, exclusive, luxury, store) inside
 * one ViewPager, with page dots underneath. init must be called after construction. It slices each
 * CommonDataManager gift list into pages of eight, then works out where each tab's pages end in
 * the single pager sequence. It also creates the dots and one GiftFragment per page. Page events
 * map a pager index back to its tab and its place within the tab through tabEnds. User actions are
 * sent out as Message objects through the GiftSender, and the store tab's behaviour depends on
 * chatState.startCount.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.chatroom.entity.SendGiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

import adapter.GiftPageAdapter;
import app.gift.GiftFragment;
import listener.GiftSender;

public class GiftView extends LinearLayout implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = "GiftView";
	private static final int pageSize = 8; // 每页8个
	private static final int tabCount = 6; // 6个标题

	private final int tabHotIndex = 0;
	private final int tabLuckyIndex = 1;
	private final int tabConchIndex = 2;
	private final int tabExclusiveIndex = 3;
	private final int tabLuxuryIndex = 4;
	private final int tabStoreIndex = 5;

	private TextView tvHot;
	private TextView tvLucky;
	private TextView tvConch;
	private TextView tvExclusive;
	private TextView tvLuxury;
	private TextView tvStore;

	private ViewPager viewPager;

	private LinearLayout dotsLayout; // 页数选择按钮父布局
	private ImageView[] dotViews;// 页数选择按钮
	/**
	 * buildPages only ever raises this value and never lowers it, so it stays at the largest page
	 * count seen so far.
	 */
	private int dotCount = 0;// 按钮个数，取各 tab 中页数最多的一个

	private List<GiftPage> pages = new ArrayList<GiftPage>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int[] pageCounts; // 每个 tab 的页数
	/**
	 * These are cumulative and exclusive. For example, page counts {2,1,1,1,1,3} give
	 * {2,3,4,5,6,9}, so the store tab covers pager pages 6 to 8.
	 */
	private int[] tabEnds; // 每个 tab 的末尾 page 索引
	private int currentPage = 0;
	private View rootView;
	private Context context;
	/**
	 * The last values reported by onPageScrolled, which onPageScrollStateChanged reads.
	 */
	private int scrollOffset;
	private int scrollPosition;
	private int edgeSwipeCount = 0;
	/**
	 * Zero means message 1015 has not yet been sent; it is raised to 1 once that message goes out.
	 */
	private int storeHintShown = 0;

	private ChatRoomState chatState;
	private FragmentManager fragmentManager;
	private GiftPageAdapter pagerAdapter;
	private GiftSender messageSender;

	/**
	 * The gifts for one pager page, plus its tab index from 0 to 5 in type.
	 */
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

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is inflated with no parent, so its root layout params from XML are not
		// applied when it is added here.
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.ivp_common_gift_view, null);
		this.addView(rootView);
	}

	public GiftView(Context context) {
		super(context);
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.ivp_common_gift_view, null);
		this.addView(rootView);
	}

	/**
	 * Order matters here. bindViews needs pageCounts from buildPages. setupDots needs dotCount,
	 * dotsLayout and tabEnds. setupAdapter needs the pages and the bound views.
	 */
	public void init(ChatRoomState chatState, FragmentManager fragmentManager,
			GiftSender messageSender) {
		this.chatState = chatState;
		this.fragmentManager = fragmentManager;
		this.messageSender = messageSender;

		buildPages();
		bindViews();
		setupDots();
		setupAdapter();
	}

	private void buildPages() {
		// Only the store list is replaced with an empty list when null; the other five lists must
		// already be non-null here.
		if (CommonDataManager.storeGiftList == null){
            CommonDataManager.storeGiftList = new ArrayList();
        }
		pageCounts = new int[tabCount];
		// 此处要处理计算 pageCount 为整数
		pageCounts[0] = (CommonDataManager.hotGiftList.size() - 1) / pageSize + 1;
		pageCounts[1] = (CommonDataManager.luckyGiftList.size() - 1) / pageSize + 1;
		pageCounts[2] = (CommonDataManager.conchGiftList.size() - 1) / pageSize + 1;
		pageCounts[3] = (CommonDataManager.exclusiveGiftList.size() - 1) / pageSize + 1;
		pageCounts[4] = (CommonDataManager.luxuryGiftList.size() - 1) / pageSize + 1;
		pageCounts[5] = (CommonDataManager.storeGiftList.size() - 1) / pageSize + 1;

		// 计算最大的 count，作为控件圆点的个数
		for (int i = 0; i < tabCount; i++) {
			if(pageCounts[i]>dotCount){
                dotCount=pageCounts[i];
            }
		}

		// Cleared so that a repeat call rebuilds the pages instead of appending to them.
		pages.clear();

		for (int typeIndex = 0; typeIndex < tabCount; typeIndex++) {
			for (int pageIndex = 0; pageIndex < pageCounts[typeIndex]; pageIndex++) {
				// GiftPage is an inner, non-static class, so it has to be created through this
				// view instance.
				GiftPage page = this.new GiftPage();
				List<GiftInfo> giftList = null;
				switch (typeIndex) {
				case 0:
					giftList = CommonDataManager.hotGiftList;
					break;
				case 1:
					giftList = CommonDataManager.luckyGiftList;
					break;
				case 2:
					giftList = CommonDataManager.conchGiftList;
					break;
				case 3:
					giftList = CommonDataManager.exclusiveGiftList;
					break;
				case 4:
					giftList = CommonDataManager.luxuryGiftList;
					break;
				case 5:
					giftList = CommonDataManager.storeGiftList;
					break;
				default:
					giftList = new ArrayList<GiftInfo>();
				}

				// 将当前页的数据装入 curGiftList 中
				ArrayList<GiftInfo> curGiftList = new ArrayList<GiftInfo>();
				// Copies indices pageIndex*8 up to pageIndex*8+7 and stops at the end of the list.
				// For a list of 17 items, page 2 gets only index 16.
				for (int i = pageIndex * pageSize; i < (pageIndex + 1)
						* pageSize; i++) {
					if (i == giftList.size()) {
						break;
					}

					curGiftList.add(giftList.get(i));
				}
				page.setGifts(curGiftList);
				page.setType(typeIndex);
				pages.add(page);
			}
		}
	}

	private void bindViews() {
		tvHot = (TextView) rootView.findViewById(R.id.tv_gifthot);
		tvLucky = (TextView) rootView.findViewById(R.id.tv_giftlucky);
		tvConch = (TextView) rootView.findViewById(R.id.tv_giftConch);
		tvExclusive = (TextView) rootView.findViewById(R.id.tv_giftExclusive);
		tvLuxury = (TextView) rootView.findViewById(R.id.tv_giftluxury);
		tvStore = (TextView) rootView.findViewById(R.id.tv_store);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_gift);
		dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);

		int totalCount = 0;
		tabEnds = new int[tabCount];
		for (int i = 0; i < tabCount; i++) {
			totalCount += pageCounts[i];
			tabEnds[i] = totalCount;
		}

		// Each tab title is tagged with its tab's first pager index: 0 for hot, and the previous
		// tab's end for the others. onClick jumps to that index.
		tvHot.setTag(0);
		tvLucky.setTag(tabEnds[0]);
		tvConch.setTag(tabEnds[1]);
		tvExclusive.setTag(tabEnds[2]);
		tvLuxury.setTag(tabEnds[3]);
		tvStore.setTag(tabEnds[4]);

		tvHot.setOnClickListener(this);
		tvLucky.setOnClickListener(this);
		tvConch.setOnClickListener(this);
		tvExclusive.setOnClickListener(this);
		tvLuxury.setOnClickListener(this);
		tvStore.setOnClickListener(this);
	}

	private void setupDots() {
		dotsLayout.removeAllViews();
		// Every dot starts hidden. setDotViewNumAndSelect then shows only the current tab's dots.
		dotViews = new ImageView[dotCount];
		for (int i = 0; i < dotCount; i++) {
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
                imageView
                        .setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
            } else {
                imageView.setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                // Every dot after the first gets a left gap of 5 scaled by screenScale.
                layoutParams.leftMargin = (int) (5 * CommonDataManager.screenScale);
            }

			imageView.setLayoutParams(layoutParams);
			imageView.setVisibility(View.GONE);
			dotsLayout.addView(imageView);
			dotViews[i] = imageView;
		}

		setDotViewNumAndSelect(currentPage);
	}

	private void setupAdapter() {
		// 计算每个标题宽度
		LinearLayout.LayoutParams eachTabLayoutParams = new LinearLayout.LayoutParams(
				CommonDataManager.screenWidth / 6,
				(int) (2 * CommonDataManager.screenScale));

		fragments.clear();
		for (int i = 0; i < pages.size(); i++) {
			// Store pages are skipped when startCount is zero or below, which leaves fewer
			// fragments than pages. Because type 5 pages come last, the indices of all earlier
			// pages still match.
			if (pages.get(i).getType() == 5 && chatState.startCount <= 0) {
                continue;
            }
			GiftFragment fragment = new GiftFragment();
			Bundle args = new Bundle();
			args.putSerializable("gifts", pages.get(i).getGifts());
			// Only the first page in pages is flagged for default selection.
			args.putBoolean("isDefaultSelect", i == 0 ? true : false);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		//初始化 ViewPager
		if (pagerAdapter == null) {
			pagerAdapter = new GiftPageAdapter(fragmentManager,
					fragments,
					pages);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.updatePages(pages, fragments);
		}

        viewPager.setOnPageChangeListener(this);
		// Restores the previous page and highlights its tab.
		viewPager.setCurrentItem(currentPage);
		setTabFocus(tabOfPage(currentPage));
	}

	/**
	 * Finds the store gift whose id matches the sent gift and subtracts the count used, clamped at
	 * zero. For example, stock 5 with count "1" and repeat count 3 leaves 2, while stock 5 with
	 * count "10" leaves 0. If the gift is not in the store list, stock is untouched and -1 is
	 * passed on. The fragment at the sent page index is then refreshed.
	 */
	public void updateStoreCount(Message msg) {
		final SendGiftInfo sendGiftInfo = (SendGiftInfo) msg.getData().get(
				"sendGiftInfo");
		if (sendGiftInfo == null) {
            return;
        }
		// The gift in the sent info must be non-null.
		int giftID = sendGiftInfo.getCurrentGift().getGiftId();
		int storeNumNow = -1;
		if (CommonDataManager.storeGiftList == null) {			
            return;
        }
		int index = -1;
		for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
			if (CommonDataManager.storeGiftList.get(i).getGiftId() == giftID) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			int usedNum = Integer.parseInt(sendGiftInfo
					.getCurrentSelectedNum());
			if (sendGiftInfo.getLiansongTime() > 0) {
                usedNum = usedNum * sendGiftInfo.getLiansongTime();
            }
			storeNumNow = CommonDataManager.storeGiftList.get(index)
					.getStoreNum() - usedNum;
			if (storeNumNow < 0) {
                storeNumNow = 0;
            }
			CommonDataManager.storeGiftList.get(index).setStoreNum(
					storeNumNow);
		}

		if (sendGiftInfo.getPageIndex() >= 0
				&& viewPager.getAdapter().getCount() > 0) {
			GiftFragment fragment = (GiftFragment) viewPager.getAdapter()
					.instantiateItem(viewPager, sendGiftInfo.getPageIndex());
			if (fragment != null) {
				fragment.refreshGifts(giftID, storeNumNow);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// On the store tab with startCount zero or below, this sends 1004 with arg1 2333 and
		// returns without changing page. Otherwise it sends 1013 with the label text, sends 1015
		// at most once, and then jumps to the tapped tab's first page.
		if (v.getId() == R.id.tv_store) {
            if (chatState.startCount <= 0) {
                sendMessage(1004, 2333, null);
                return;
            }

            sendMessage(1013, 0, context.getString(R.string.imi_gift_use));
            if (storeHintShown == 0) {
                storeHintShown++;
                sendSimpleMessage(1015);
            }
        } else
            sendMessage(1013, 0, context.getString(R.string.imi_gift_send));
		int curIndex = (Integer) v.getTag();
		viewPager.setCurrentItem(curIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// This fires after three or more scroll callbacks rested at the last page before the store
		// tab. The counter is reset, and 1004/2333 is sent only if the pager is still resting there.
		if (edgeSwipeCount >= 3) {
			// Reset on every state change once three is reached, so the next check needs three
			// more resting callbacks.
			edgeSwipeCount = 0;
			if (chatState.startCount <= 0
					&& scrollPosition == tabEnds[tabStoreIndex - 1] - 1 && scrollOffset == 0) {
                sendMessage(1004, 2333,
                        null);
            }
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// Stored for onPageScrollStateChanged.
		this.scrollPosition = position;
		this.scrollOffset = positionOffsetPixels;

		// Counts only when startCount is zero or below, and only when the pager sits exactly on
		// the last luxury page. With tabEnds {2,3,4,5,6,9}, that is position 5 with an offset of
		// 0.
		if (chatState.startCount > 0) {
        } else {
			if (position == tabEnds[tabStoreIndex - 1] - 1 && positionOffsetPixels == 0) {
                edgeSwipeCount++;
            }
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Sets the button label from the tab: the "use" text on the store tab, where 1015 is also
		// sent once if startCount is positive, and the "send" text elsewhere.
		final int tabType = tabOfPage(position);
		if (tabType == 5) {
            sendMessage(1013, 0,
                    context.getString(R.string.imi_gift_use));
            if (chatState.startCount > 0) {
                if (storeHintShown == 0) {
                    storeHintShown++;
                    sendSimpleMessage(1015);
                }
            }
        } else {
            sendMessage(1013, 0,
                    context.getString(R.string.imi_gift_send));
        }
        setDotViewNumAndSelect(position);
		// Updated after the dots are set; getCurrentPageIndex and later setupAdapter calls read
		// it.
		currentPage = position;
		setTabFocus(tabType);
	}

	/**
	 * 给指定的 tab 标题设置焦点
	 * 
	 * @param tabType
	 *            标题对应的类型，即 hot、lucky 等参数
	 */
	private void setTabFocus(int tabType) {
		tvHot.setSelected(false);
		tvLucky.setSelected(false);
		tvConch.setSelected(false);
		tvExclusive.setSelected(false);
		tvLuxury.setSelected(false);
		tvStore.setSelected(false);

		switch (tabType) {
		case tabHotIndex:
			tvHot.setSelected(true);
			break;
		case tabLuckyIndex:
			tvLucky.setSelected(true);
			break;
		case tabConchIndex:
			tvConch.setSelected(true);
			break;
		case tabExclusiveIndex:
			tvExclusive.setSelected(true);
			break;
		case tabLuxuryIndex:
			tvLuxury.setSelected(true);
			break;
		case tabStoreIndex:
			tvStore.setSelected(true);
			break;
		}
	}

	/**
	 * 根据当前页码，设置对应 tab 需要显示的圆点个数和高亮圆点位置
	 * 
	 * @param pageIndex
	 *            pageIndex 页索引
	 */
	private void setDotViewNumAndSelect(int pageIndex) {
		// Finds the first tab whose end is above pageIndex, shows that tab's number of dots and
		// highlights the page's offset within it. With tabEnds {2,3,4,5,6,9}, page 7 is in tab 5
		// at offset 1, so three dots show with the second lit. An index past every end shows no
		// dots.
		int realIndex = pageIndex, showCount = 0;
		for (int i = 0; i < tabCount; i++) {
			if (pageIndex < tabEnds[i]) {
				showCount = pageCounts[i];
				realIndex = i > 0 ? pageIndex - tabEnds[i - 1] : pageIndex;
				break;
			}
		}

		for (int i = 0; i < dotCount; i++) {
			if (i < showCount) {
				dotViews[i].setVisibility(VISIBLE);
				if (i == realIndex) {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
                } else {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                }
			} else {
                dotViews[i].setVisibility(View.GONE);
            }
		}
	}

	/**
	 * 根据当前页码，以及页码数量，判断当前page 所属的 tab 的索引
	 * 
	 * @param pageIndex
	 * @return 所属 tab
	 */
	private int tabOfPage(int pageIndex) {
		// An index past every tab end falls back to tab 0.
		for (int i = 0; i < tabCount; i++) {
			if (pageIndex < tabEnds[i]) {
				return i;
			}
		}

		return 0;
	}

	private void sendMessage(int what, int arg1, Object obj) {
		// A new Message is built for each send and handed straight to the GiftSender.
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;

		messageSender.onSendMsg(message);
	}

	private void sendSimpleMessage(int what) {
		Message message = new Message();
		message.what = what;
		messageSender.onSendMsg(message);
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}

	public View getTvStore() {
		return tvStore;
	}

	public void setReqGiftStoreTimes(int i) {
		// Setting this to 0 while the store tab is showing and startCount is positive sends 1015
		// at once and marks it as sent.
		storeHintShown = i;
		if (tabOfPage(currentPage) == tabStoreIndex
				&& chatState.startCount > 0 && storeHintShown == 0) {
			storeHintShown++;
			sendSimpleMessage(1015);
		}
	}
}
