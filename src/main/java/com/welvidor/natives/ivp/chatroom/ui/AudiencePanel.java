/*
 * Loads a chat room's audience page by page from the server and shows it in a pull-to-refresh list
 * whose footer counts the viewers not yet loaded. requestAudience sends a page request,
 * parseAudienceResponse reads the total and the page array, and fillAudiences merges the rows into
 * the shared audiences list, skipping duplicates and hidden users, then inserts the current user
 * by sort order. The inner AudienceListView owns the views and the adapter, which reads that same
 * list, and starts further requests from its refresh, load-more and scroll callbacks.
 * createListView must run before any request, because the response handlers use audienceView.
 * Tapping a row fetches that user's profile into a dialog, and the dialog's actions go to the
 * GiftSender as messages.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.entity.AudienceInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.BottomMarginAnimation;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.sdk.R;

import adapter.AudienceAdapter;
import callback.ResponseCallback;
import listener.GiftSender;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiClient;
import request.ChannelApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudiencePanel {

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EXCHANGE = 1;

	private final static String TAG = "AudiencePanel";

	private BaseChatroomActivity activity;
	private AudienceListView audienceView;

	/**
	 * Shared with the adapter built in initViews, so changes here appear after
	 * notifyDataSetChanged; a refresh response clears it and other responses append to it.
	 */
	private ArrayList<AudienceInfo> audiences = new ArrayList<AudienceInfo>();
	/**
	 * Page counter: onRefresh sets it to 0 and onLoadMore increments it, and showLoadMoreFooter
	 * treats any value above 0 as past the first page.
	 */
	private int page = 0;
	/**
	 * 1 while the server may have more rows; 0 once a page came back with fewer than 40 entries or
	 * showLoadMoreFooter switched it off.
	 */
	private int hasMore = 1;

	/**
	 * Counts every entry added, including the inserted current user, and is subtracted from
	 * audienceCount to get the remaining number shown in the footer.
	 */
	private int loadedCount = 0; // 已加载人数
	/**
	 * Set by onScroll when the last item is visible and cleared when onScrollStateChanged starts a
	 * load, so each time the list reaches the bottom it triggers at most one load.
	 */
	private boolean atBottom = false;
	/**
	 * Supplies roomId for requests, and hostId and roomInfoJson for the own entry; it also
	 * receives the id, name and seal of the tapped user.
	 */
	private ChatRoomState roomInfo;

	/**
	 * One dialog is reused for every tapped user, and its isShowing check stops a second profile
	 * from opening while one is shown.
	 */
	private UserInfoDialog2 userInfoDialog;

	private GiftSender messageSender;

	/**
	 * Builds only the dialog; roomInfo and messageSender stay null here and must be supplied
	 * through the setters before a request or a dialog action.
	 */
	public AudiencePanel(BaseChatroomActivity activity) {
		this.activity = activity;
		userInfoDialog = new UserInfoDialog2(this.activity,
				R.style.imi_GiftStarDialog,
				new UserInfoDialog2.ActionListener() {
					@Override
					public void onAction(int type) {

						Logger2.info(TAG, "type: " + type);

						// arg1 carries the action type chosen in the dialog, so the receiver of
						// message 1026 tells the actions apart by it.
						Message msg = new Message();
						msg.arg1 = type;
						// 用户信息弹窗操作消息
						msg.what = 1026;
						messageSender.onSendMsg(msg);
					}
				}
			);
	}

	/**
	 * The listener reads the messageSender field when it is clicked, so a later setMessageSender
	 * call also takes effect.
	 */
	public AudiencePanel(BaseChatroomActivity activity, ChatRoomState roomInfo, GiftSender messageSender) {
		this.activity = activity;
		this.roomInfo = roomInfo;
		this.messageSender = messageSender;
		userInfoDialog = new UserInfoDialog2(this.activity,
				R.style.imi_GiftStarDialog,
				new UserInfoDialog2.ActionListener() {
					@Override
					public void onAction(int type) {
						Logger2.info(TAG, "type: " + type);

						Message msg = new Message();
						msg.arg1 = type;
						// 用户信息弹窗操作消息
						msg.what = 1026;
						AudiencePanel.this.messageSender.onSendMsg(msg);
					}
				}
		);
	}

	public void setRoomInfo(ChatRoomState roomInfo) {
		this.roomInfo = roomInfo;
	}

	public void setMessageSender(GiftSender messageSender) {
		this.messageSender = messageSender;
	}


    /**
	 * 创建view
	 * @param mode
	 * @return
	 */
	public AudienceListView createListView(int mode){
		// Replaces any earlier list view; responses to requests that are still pending then update
		// this new view.
		audienceView = new AudienceListView(activity, mode);
		audienceView.initViews();
		return audienceView;
	}

	/**
	 * 重置翻页参数
	 */
	public void resetPaging() {
		// Returns paging to the first page but keeps the audiences list, which only a refresh
		// response clears.
		page = 0;
		loadedCount = 0;
		hasMore = 1;
	}


    /**
	 * 获取观众数据列表
	 * @return
	 */
	public ArrayList<AudienceInfo> getAudiences(){
		return audiences;
	}

    /**
	 * 请求观众列表
	 * @param pageNum
	 * @param refresh
	 * @param mode
	 */
	public void requestAudience(final int pageNum, final int refresh, final int mode) {
		// pageNum becomes the server's paging parameter; mode 1 asks for list type 4 and any other
		// mode for type 1. The refresh flag is 1 to clear the list before filling. stopLoading
		// runs after both success and error, so the pull indicators stop in either case.
		RtHttpClient.create(activity).setObservable(
				ApiClient.requestPage(ServerUrls.timeParams(pageNum),
						roomInfo.roomId, mode == 1 ? 4 : 1))
				.execute(new ResponseCallback() {

					@Override
					public void onNext(Object response) {

						handleResponse((JSONObject) response);

					}

					public void handleResponse(JSONObject jsonObject) {
						parseAudienceResponse(jsonObject, refresh);
						audienceView.stopLoading();
					}

					@Override
					public void onError(Throwable e) {
						audienceView.stopLoading();
					}
				});
	}

    private void parseAudienceResponse(JSONObject jsonObject, int refresh) {

        try {
            // Any nonzero code is ignored: the list, the count and the footer are all left
            // unchanged.
            if (jsonObject.getInt("code") == 0) {

                // In IvpFruitActivity the total is forced to 0, so updateCount shows nothing and
                // the remaining count never turns positive.
                if(activity instanceof IvpFruitActivity){
                    audienceView.audienceCount = 0;
                }else{
                    audienceView.audienceCount = jsonObject.getInt("totalnum");
                }

                JSONArray jsonArray = jsonObject.optJSONArray("data");

                // 40 is treated as the page size. A page of 39 rows or fewer marks the last page,
                // while exactly 40 rows keeps hasMore at 1. A missing data array also sets hasMore
                // to 1.
                if (jsonArray != null && jsonArray.length() < 40) {
                    // 返回值小于limit数目，说明没有更多了
                    hasMore = 0;
                } else {
                    hasMore = 1;
                }

                if (jsonArray != null) {
                    fillAudiences(jsonArray, refresh);
                } else {
                    // With no data array only the count label is refreshed; the list and the
                    // footer stay as they were.
                    audienceView.updateCount();
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }


	private void fillAudiences(JSONArray jsonArray, int refresh) throws JSONException {

		int length;

		AudienceInfo audienceInfo;
		JSONObject jsonObject;

		if (refresh == 1) {
			// 刷新前清空
			audiences.clear();
			loadedCount = 0;
			// Scrolls back to the top because the list is being rebuilt from its first entry.
			audienceView.listView.smoothScrollToPosition(0);

			// In RoomLayoutInitActivity a refresh swaps the remaining-count footer back for the
			// list's own footer and turns pull-to-load on again, undoing showLoadMoreFooter.
			if((activity instanceof RoomLayoutInitActivity) && (audienceView.footerAdded)){
				audienceView.listView.setPullLoadEnable(true);
				audienceView.listView.removeFooterView(audienceView.loadMoreFooter);
				audienceView.listView.addFooterView(audienceView.footerView);

				audienceView.footerAdded = false;
			}
		}


		length = jsonArray.length();

		for (int i = 0; i < length; i++) {


			jsonObject = jsonArray.getJSONObject(i);

			// Skips users already in the list, so overlapping pages and an own entry inserted
			// earlier are not added twice.
			if (containsAudience(jsonObject.optInt("userId"))) {
				continue;
			}

			if(jsonObject.optInt("hide") == 1){
				// 隐身用户
				continue;
			}

			audienceInfo = new AudienceInfo();

			audienceInfo.setSort(jsonObject.optInt("sort"));
			String avatarUrl = jsonObject.optString("avatar");
			// Only values starting with "http:" or "https:" are kept as they are. Any other non-empty value
			// gets the static URL prefix.
			if(!TextUtils.isEmpty(avatarUrl)
					&& !avatarUrl.startsWith("http:") && !avatarUrl.startsWith("https:")){
				avatarUrl = ServerUrls.getStaticUrl() + avatarUrl;
			}
			audienceInfo.setAvatarUrl(avatarUrl);
			// Unlike the opt calls, these getters throw JSONException when a field is missing or
			// has the wrong type, which stops the whole fill.
			audienceInfo.setId(jsonObject.getInt("userId"));
			audienceInfo.setLevel(jsonObject.getInt("level"));
			audienceInfo.setName(jsonObject.getString("nickName"));
			audienceInfo.setRichLevel(jsonObject.getInt("richLevel"));
			audienceInfo.setVip(jsonObject.getInt("vip"));

			// optString returns an empty string for a missing key, which maps to seal 0; any other
			// value goes through Integer.parseInt.
			String seal = jsonObject.optString("seal");
			if(seal != null){
				if(seal.equals("")){
					audienceInfo.setSeal(0);
				}else{
					audienceInfo.setSeal(Integer.parseInt(seal));
				}
			}

			if (jsonObject.optInt("auth") == 1) {
				audienceInfo.setIsHasAuthen(true);
			} else {
				audienceInfo.setIsHasAuthen(false);
			}

			audiences.add(audienceInfo);
			loadedCount++;

			// In IvpFruitActivity the list stops at 10 entries, and entries from earlier pages
			// count toward that limit.
			if(audiences.size() >= 10 && (activity instanceof IvpFruitActivity)){
				break;
			}
		}



		// 插入自己
		if (roomInfo.roomInfoJson != null) {
			// The current user goes before the first entry whose sort is not greater than its own,
			// which keeps a descending order. For example, with sorts 9,5,2 and an own sort of 5,
			// it is inserted at index 1. On an empty list, or when every sort is higher, it is
			// appended at the end once the last page has loaded.
			if (!containsAudience(CommonDataManager.getUserId())) {

				// The own entry is built from the room's entry-message JSON, not from the page
				// rows.
				audienceInfo = AudienceInfo.parseFromEnterMsg(roomInfo.roomInfoJson);

				// The loop runs up to size inclusive so that index size means appending. While
				// hasMore is 1 and no sort matches, the user is left out and the next page tries
				// the insertion again.
				for (int i = 0; i <= audiences.size(); i++) {

					if (i == audiences.size() ? hasMore == 0 && audienceInfo != null
							: audienceInfo.getSort() >= audiences.get(i).getSort()) {
						// 插入比自己sort小的用户之前
						audiences.add(i, audienceInfo);
						loadedCount++;
						break;
					}

				}
			}
		}

		// updateView

		audienceView.adapter.notifyDataSetChanged();
		// Updates the header count and then the footer; past the first page, showLoadMoreFooter
		// may switch hasMore to 0 and add the footer.
		audienceView.updateCount();
		audienceView.showLoadMoreFooter();
		audienceView.updateFooterRemain();
	}

    /**
     * Linear search from the end of the list; it returns false on an empty list.
     */
    private boolean containsAudience(int audienceId) {
        boolean result = false;
        for (int i = audiences.size() - 1; i >= 0; i--) {
            if (audiences.get(i).getId() == audienceId) {
                result = true;
                break;
            }
        }
        return result;
    }



    /**
     * An inner class, so it reads and writes the panel's audiences, paging and atBottom fields
     * directly. It is the list's touch, scroll, item-click and refresh/load listener all at once.
     */
    public class AudienceListView extends LinearLayout implements View.OnTouchListener,
			AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.OnRefreshLoadListener {


		private View rootView;
		private AudienceAdapter adapter;

		private int mode;

		/**
		 * Total audience reported by the server as totalnum, not the number loaded; in
		 * IvpFruitActivity it is 0.
		 */
		private int audienceCount = 0;
		/**
		 * Index into audiences of the row tapped last, restored by scrollToSelected.
		 */
		private int selectedPos = 0;

		/**
		 * True while loadMoreFooter has replaced footerView, so the swap happens once and a
		 * refresh can undo it.
		 */
		private boolean footerAdded = false;

		private AutoLoadListView listView;
		private LinearLayout loadMoreFooter;
		private View footerView;

		private LinearLayout exchangeLayout;

		public AutoLoadListView getListView(){
			return listView;
		}

		public LinearLayout getLlExchange() {
			return exchangeLayout;
		}


		public void scrollToSelected(){
			listView.setSelection(selectedPos);
		}
		private TextView countView;

		public void setTvCount(TextView view){
			countView = view;
		}

		public void setAudCnt(int count){
			audienceCount = count;
		}

		public int getAudCnt(){
			return audienceCount;
		}

		public AudienceAdapter getAudienceAdapter(){
			return adapter;
		}

		/**
		 * Only inflates the layout; initViews must run before the list is used, as createListView
		 * does.
		 */
		public AudienceListView(Context context, int mode) {
			super(context);
			this.mode = mode;
			rootView = LayoutInflater.from(context).inflate(R.layout.ivp_common_audience_list, null);

			addView(rootView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		private void initViews(){

			// Mode 1 hides the exchange bar and mode 2 shows it and finds exchangeLayout; any
			// other mode leaves the bar as laid out, with exchangeLayout null.
			if(1 == mode){
				rootView.findViewById(R.id.rl_topExchange).setVisibility(View.GONE);
			}else if(2 == mode){
				rootView.findViewById(R.id.rl_topExchange).setVisibility(View.VISIBLE);
				exchangeLayout = (LinearLayout) rootView.findViewById(R.id.ll_exchange);
			}
			listView = (AutoLoadListView) rootView.findViewById(R.id.lv_chatroom_audience);

			// The adapter gets the panel's own audiences list, not a copy.
			adapter = new AudienceAdapter(activity, audiences, mode, messageSender);
			listView.setAdapter(adapter);

			listView.setOnTouchListener(this);
			listView.setOnItemClickListener(this);

			// Pull-to-load is off in IvpFruitActivity, where the list stops at 10 entries anyway.
			if(!(activity instanceof IvpFruitActivity)){
				listView.setPullLoadEnable(true);
			}else{
				listView.setPullLoadEnable(false);
			}

			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);
			listView.setOnScrollListener(this);

			// The AutoLoadListView's own footer is kept so it can be swapped back after the load-more
			// footer replaces it.
			footerView = listView.getFooterView();

			loadMoreFooter = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ivp_common_audience_list_footer, null);
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// Adapter position 1 maps to audiences index 0, so position 0 and footer positions
			// fall outside the range and return early.
			final int pos = position - 1;
			if (pos < 0 || pos >= audiences.size()) {
				return;
			}
			// roomInfo.audienceInfo is set before the showing check, so it holds the last tapped
			// user even when no dialog opens.
			roomInfo.audienceInfo.setId(audiences.get(pos).getId());
			roomInfo.audienceInfo.setName(audiences.get(pos).getName());
			roomInfo.audienceInfo.setSeal(audiences.get(pos).getSeal());

			selectedPos = pos;

			if(userInfoDialog.isShowing()){
				return;
			}

			// A user id of 0 or below gets no profile request.
			if(roomInfo.audienceInfo.getId() <= 0){
				return;
			}

			// Fetches the tapped user's profile; any field missing from the reply becomes 0 or an
			// empty string through the opt getters.
			RtHttpClient.create(activity).setObservable(
					ChannelApi
							.requestFourth(ApiRequestFactory.userIdOnlyParams2(roomInfo.audienceInfo.getId()),
									2185))
					.execute(new ResponseCallback() {

						@Override
						public void onNext(Object response) {
							handleResponse((JSONObject) response);
						}

						public void handleResponse(JSONObject jsonObject) {

							Logger2.info(TAG, "jsondata: " + jsonObject);
							RoomAudienceInfo audienceInfo8201 = new RoomAudienceInfo();
							audienceInfo8201.setId(jsonObject.optInt("userId"));
							audienceInfo8201.setGoodNum(jsonObject.optInt("goodnum"));
							audienceInfo8201.setName(jsonObject.optString("nickName"));
							audienceInfo8201.setAvatarUrl(jsonObject.optString("avatar"));
							audienceInfo8201.setLevel(jsonObject.optInt("level"));
							audienceInfo8201.setRichLevel(jsonObject.optInt("richLevel"));
							audienceInfo8201.setVip(jsonObject.optInt("vipLevel"));
							audienceInfo8201.setBadgeIds(jsonObject.optString("badgeIds"));
							audienceInfo8201.setCar(jsonObject.optInt("car"));

							// Checked again because the reply to another tap may have opened the
							// dialog while this request was pending.
							if(userInfoDialog.isShowing()){
								return;
							}


							// Type 4 is used only for the host when IM is open; every other user
							// gets type 0.
							if ((jsonObject.optInt("userId") == roomInfo.hostId)
									&& (CommonDataManager.isImOpen(activity))) {
								userInfoDialog.showWithType(audienceInfo8201,
										roomInfo,
										4);
							} else {
								userInfoDialog.showWithType(audienceInfo8201,
										roomInfo,
										0);
							}

							userInfoDialog.show();
							// adjustDialogSize sets a fixed size of 340 by 420, scaled by
							// screenScale.
							adjustDialogSize(userInfoDialog);

						}
					});
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// True once the last item is visible in a non-empty list; only onScrollStateChanged
			// resets it.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& (totalItemCount > 0)) {
				atBottom = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑动到最底部时，加载更多
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (atBottom && scrollState == SCROLL_STATE_IDLE) {
					// 到底了且静止
					atBottom = false;
					onLoadMore();
				}
			}
		}

		@Override
		public void onRefresh() {
			// 刷新
			page = 0;
			// Always requests page 0 in mode 0 with refresh 1, so the response replaces the list;
			// load-more is stopped so the two indicators do not run together.
			requestAudience( page, 1, 0);
			listView.stopLoadMore();
		}

		@Override
		public void onLoadMore() {
			// 加载更多
			collapseExpandedItem();

			// Only the step from page 0 to 1 sends a request. Later calls just show the footer, so
			// with 150 in total and 80 loaded the footer reads 70 remaining.
			if (hasMore == 1) {
				page++;
				if (page > 1) {
					// 第2页开始
					showLoadMoreFooter();
				} else {
					// 第1页
					requestAudience(page, 0, 0);
				}
			} else {
				showLoadMoreFooter();
			}
		}

		private void showLoadMoreFooter() {

			if (listView == null) {
				return;
			}

			// Acts only past page 0 or when no pages remain, and then sets hasMore to 0 so later
			// load-more calls send no request.
			if ((hasMore == 0) || (page > 0)) {
				// 2如果有更多改为无更多,第2页前面不会被执行显示loadMoreFooter
				hasMore = 0;
				// 添加footer后更新加载提示
				int remain = audienceCount - loadedCount;
				// With a remaining count of 0 or less, pull-to-load is turned off instead of
				// adding the footer.
				if (remain > 0) {
					// 有足够数据
					((TextView) loadMoreFooter.findViewById(R.id.tv_audience_remain)).setText(
							activity.getString(R.string.imi_room_audience_remain,
									String.valueOf(remain)));
					// 添加loadMoreFooter
					if (!footerAdded) {
						listView.removeFooterView(footerView);
						// Added as not selectable, so tapping the footer gives no item click.
						listView.addFooterView(loadMoreFooter, null, false);

						footerAdded = true;
					}
				} else {
					// 没有更多数据了，禁用加载更多
					listView.setPullLoadEnable(false);
				}
			}
		}

		protected void stopLoading() {
			// Ends both the refresh indicator and the load-more indicator.
			listView.stopRefresh();
			listView.stopLoadMore();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
			String date = c.getTime().toString();

		}


		public void updateCount() {
			// Only a positive total is shown, so a total of 0 keeps the previous label.
			if (audienceCount > 0) {
				if(activity instanceof RoomLayoutInitActivity){
					((RoomLayoutInitActivity)activity).setHostInfoAudienceCount(audienceCount);
				}
				if(countView != null){
					countView.setText(String.format("(%d)", audienceCount));
				}
			}
		}

		private void updateFooterRemain() {
			// Refreshes the remaining-count text only while the list has a footer; unlike
			// showLoadMoreFooter, it never adds the footer or changes hasMore.
			if ((listView == null) || (listView.getFooterViewsCount() <= 0)) {
				return;
			}

			int remain = audienceCount - loadedCount;
			if ((remain > 0) && (loadMoreFooter != null)) {
				((TextView) loadMoreFooter.findViewById(R.id.tv_audience_remain)).setText(
						activity.getString(R.string.imi_room_audience_remain,
								String.valueOf(remain)));
			}
		}

		public void collapseExpandedItem() {
			// -1 means no row is expanded. The adapter's record is cleared even when the expanded
			// view is null and no animation runs.
			if (adapter.getExpandedPosition() != -1) {

				View expandedView = adapter.getExpandedView();
				if(expandedView != null){
					// 收缩上方显示
					BottomMarginAnimation bottomMarginAnimation =
							new BottomMarginAnimation(expandedView, 100);
					expandedView.startAnimation(bottomMarginAnimation);
				}

				adapter.setExpandedItem(-1, null);
				return;
			}
		}

	}


	/**
	 * 设置用户信息弹窗宽高
	 *
	 * @param userInfoDialog2 用户信息弹窗
	 */
	private void adjustDialogSize(UserInfoDialog2 userInfoDialog2) {

		// Width and height are scaled by screenScale and truncated to int; with a scale of 2 that
		// gives 680 by 840.
		WindowManager.LayoutParams layoutParams = userInfoDialog2.getWindow().getAttributes();
		// 这里修改宽高
		layoutParams.width = (int) (CommonDataManager.screenScale * 340.0F);
		layoutParams.height = (int) (CommonDataManager.screenScale * 420.0F);
		userInfoDialog2.getWindow().setAttributes(layoutParams);
	}
}
