/*
 * Shows a host's honor board: a header strip of badges above one list of fans ranked by hour, day,
 * week and month. A pull-to-refresh sends the request, and Gson parses the reply into honorInfo.
 * updateHonorInfo then rebuilds the header and its badge adapter, and joins the four rank lists
 * into fansRankList, tagging each row with its period and its index within that period. It also
 * keeps the four per-period data arrays. The scroll listener reads these tags and arrays to swap
 * the period description above the list. The host must be a RoomLayoutInitActivity: it supplies
 * the room data, takes the list view and the badge button clicks, and opens a fan's info when a
 * row is tapped.
 */
package app.mission;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.entity.BadgeResponse;
import com.welvidor.natives.ivp.chatroom.entity.FansRankResponseInfo;
import com.welvidor.natives.ivp.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.ivp.chatroom.entity.HonorResponseInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.sdk.R;

import adapter.HonorBadgeAdapter;
import adapter.HonorFansAdapter;
import callback.ResponseCallback;
import request.ChannelApi;
import params.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主播荣誉榜
 * 
 */
public class HonorFragment extends Fragment {
	/**
	 * These constants type the badges. TYPE_HONOR to TYPE_LOVER (0 to 3) also tag rank rows by
	 * period: hour, day, week and month.
	 */
	public static final int TYPE_HONOR = 0;
	public static final int TYPE_GUARD = 1;
	public static final int TYPE_ANGEL = 2;
	public static final int TYPE_LOVER = 3;
	public static final int TYPE_CAR = 4;
	public static final int TYPE_SPIRIT_UNDEFINED = 5;
	public static final int TYPE_SPIRIT = 6;
	public static final int TYPE_BIAO = 7;

	private View rootView;
	private RoomLayoutInitActivity activity;
	private AutoLoadListView listView;
	private TextView descText;
	private TextView showText;
	private ChatRoomState roomData;

	/**
	 * The last reply that parsed; it is kept when a later parse fails.
	 */
	HonorResponseInfo honorInfo;

	private View headerView;
	private HonorBadgeAdapter badgeAdapter;

	private HonorFansAdapter rankAdapter;
	/**
	 * All four period lists joined in order, hour rows first. The same list object is handed to
	 * rankAdapter on every update.
	 */
	private ArrayList<FansRankResponseInfo> fansRankList = new ArrayList<FansRankResponseInfo>();

	private String logTag = HonorFragment.class.getSimpleName();
	/**
	 * Period data handed to SystemUtils.buildHonorText. They stay null until the first successful
	 * refresh, and the scroll listener skips the text update while they are null.
	 */
	private int[] hourData;
	private int[] dayData;
	private int[] weekData;
	private int[] monthData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ivp_common_room_chat_honor, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onAttach, so activity is already set when initViews uses it.
		initViews();
		initListeners();
	}

	private void initViews() {
		// The same room state object is read again on each refresh, so the request uses its
		// current startCount and hostId.
		roomData = activity.getRoomData();

		listView = (AutoLoadListView) rootView.findViewById(R.id.lv_honor_rank);
		activity.setHonerListView(listView);
		descText = (TextView) rootView.findViewById(R.id.tv_honor_show_desc);
		showText = (TextView) rootView.findViewById(R.id.tv_honor_show);

		// Only pull-to-refresh is enabled, which is why onLoadMore below is empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		rankAdapter = new HonorFansAdapter(activity);

		listView.setAdapter(rankAdapter);

	}

	/**
	 * Wires the badge button to the host activity, the pull-to-refresh request, the scroll-driven
	 * description and row taps.
	 */
	private void initListeners() {
		// 荣誉勋章按钮监听
		showText.setOnClickListener(activity);
		// 刷新监听
		listView.setXListViewListener(new AutoLoadListView.OnRefreshLoadListener() {
			@Override
			public void onRefresh() {
				// 更新荣耀榜列表
				RtHttpClient.create(activity)
						.setObservable(ChannelApi
								.requestFourth(ApiRequestFactory.userEmceeParams(roomData.startCount, roomData.hostId),
										2182))
						.execute(new ResponseCallback() {
							@Override
							public void onNext(Object o) {
								parseResponse((JSONObject) o);
							}

							public void parseResponse(JSONObject json) {
								// On a Gson failure the trace is printed and the pull indicator is
								// ended. honorInfo keeps its earlier value, updateHonorInfo is
								// skipped and the list keeps its old rows.
								try {
									Gson gson = new Gson();
									// A successful parse replaces honorInfo, and updateHonorInfo
									// then ends the pull indicator itself through refreshList.
									honorInfo = gson.fromJson(json.toString(), HonorResponseInfo.class);
									updateHonorInfo();
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									refreshList();
								}
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								// On a network error the indicator is still stopped, and the list
								// keeps its old rows.
								refreshList();
							}
						});
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
				// Only a row that starts a period (rankIndex 0) changes descText. Header rows are
				// skipped, and the size check skips positions past the list.
				int dataIndex = firstVisibleItem - listView.getHeaderViewsCount();
				if (dataIndex >= 0 && dataIndex < fansRankList.size()) {
					FansRankResponseInfo firstVisibleItemInfo = fansRankList.get(dataIndex);
					// Only the first row of a period moves the description. Example: with rows
					// tagged (0,0),(0,1),(1,0), scrolling to the third row shows the day text
					// built from dayData.
					if (firstVisibleItemInfo.getRankIndex() == 0) {
						int[] realData = null;
						if (firstVisibleItemInfo.getType() == TYPE_HONOR) {
							realData = hourData;
						} else if (firstVisibleItemInfo.getType() == TYPE_GUARD) {
							realData = dayData;
						} else if (firstVisibleItemInfo.getType() == TYPE_ANGEL) {
							realData = weekData;
						} else if (firstVisibleItemInfo.getType() == TYPE_LOVER) {
							realData = monthData;
						}
						if (realData != null) {
							SpannableStringBuilder ssb = SystemUtils.buildHonorText(activity, firstVisibleItemInfo.getType(), realData);
							descText.setText(ssb);
							// descText is set even when the builder returns null, but only a
							// non-null text is passed on to the activity.
							if (ssb != null) {
								activity.setmCurShowText(ssb.toString());
							}
						}

					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Positions count header rows first. Example: with one header, tapping position 3
				// opens the fan at index 2 of fansRankList, and the header itself (position 0) is
				// ignored.
				int headViewsCount = listView.getHeaderViewsCount();
				Logger2.info(logTag, "AAA headViewsCount: " + headViewsCount);
				if (position >= 1) {
					position -= headViewsCount;
					if (position >= 0) {
						FansRankResponseInfo info = fansRankList.get(position);
						// The fan's user id is parsed from its string form as an int.
						activity.getAudienceInfo(Integer.parseInt(info.getUserId()), 1);
					}
				}
			}
		});
	}

	/**
	 * Does nothing when honorInfo is null. Otherwise it rebuilds the header first, so every badge
	 * below goes into a fresh badgeAdapter and no badges from the previous refresh remain.
	 */
	private void updateHonorInfo() {
		if (honorInfo != null) {
			HonorResponseInfo info = honorInfo;
			setupHeaderView();
			// Only the first entry of the honor badge list is shown.
			if (info.getHonorBadgeInfoList() != null && info.getHonorBadgeInfoList().size() > 0) {
				HonorBadgeResponseInfo honorBadgeResponseInfo = info.getHonorBadgeInfoList().get(0);
				honorBadgeResponseInfo.setType(TYPE_HONOR);
				badgeAdapter.addBadge(honorBadgeResponseInfo);
			}
			if (info.getBadgeResponse() != null) {
				BadgeResponse badgeResponse = info.getBadgeResponse();
				if (badgeResponse.getBiaoInfo() != null) {
					HonorBadgeResponseInfo biaoInfo = badgeResponse.getBiaoInfo();
					biaoInfo.setType(TYPE_BIAO);
					// Category 1, 2 and 3 get the gold, silver and copper names and icons; any
					// other value keeps the name and icons from the reply.
					switch (biaoInfo.getCarCategoryType()) {
						case 1:
							biaoInfo.setBadgeName(getString(R.string.imi_host_achievebadge_biao_gold));
							biaoInfo.setIcon(R.drawable.ivp_chatroom_honor_biao_gold);
							biaoInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_biao_gold_small);
							break;
						case 2:
							biaoInfo.setBadgeName(getString(R.string.imi_host_achievebadge_biao_silver));
							biaoInfo.setIcon(R.drawable.ivp_chatroom_honor_biao_silver);
							biaoInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_biao_silver_small);
							break;
						case 3:
							biaoInfo.setBadgeName(getString(R.string.imi_host_achievebadge_biao_copper));
							biaoInfo.setIcon(R.drawable.ivp_chatroom_honor_biao_copper);
							biaoInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_biao_copper_small);
							break;
					}
					badgeAdapter.addBadge(biaoInfo);
				}
				if (badgeResponse.getSpiritInfo() != null) {
					HonorBadgeResponseInfo spiritInfo = badgeResponse.getSpiritInfo();
					// Only the listed codes get a spirit name and icons set here. Any other value
					// keeps the type, name and icons it was parsed with, and the badge is still
					// added.
					switch (spiritInfo.getRoomAttr()) {
						case "1944":
							spiritInfo.setType(TYPE_SPIRIT);
							spiritInfo.setBadgeName(getString(R.string.imi_host_achievebadge_spirit_wind));
							spiritInfo.setIcon(R.drawable.ivp_chatroom_honor_spirit_wind);
							spiritInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_spirit_wind_small);
							break;
						case "1945":
							spiritInfo.setType(TYPE_SPIRIT);
							spiritInfo.setBadgeName(getString(R.string.imi_host_achievebadge_spirit_flower));
							spiritInfo.setIcon(R.drawable.ivp_chatroom_honor_spirit_flower);
							spiritInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_spirit_flower_small);
							break;
						case "1946":
							spiritInfo.setType(TYPE_SPIRIT);
							spiritInfo.setBadgeName(getString(R.string.imi_host_achievebadge_spirit_snow));
							spiritInfo.setIcon(R.drawable.ivp_chatroom_honor_spirit_snow);
							spiritInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_spirit_snow_small);
							break;
						case "1947":
							spiritInfo.setType(TYPE_SPIRIT);
							spiritInfo.setBadgeName(getString(R.string.imi_host_achievebadge_spirit_moon));
							spiritInfo.setIcon(R.drawable.ivp_chatroom_honor_spirit_moon);
							spiritInfo.setSmallIcon(R.drawable.ivp_chatroom_honor_spirit_moon_small);
							break;
						case "":
							spiritInfo.setType(TYPE_SPIRIT_UNDEFINED);
							spiritInfo.setBadgeName(getString(R.string.imi_host_achievebadge_spirit_undefined));
							spiritInfo.setIcon(R.drawable.ivp_chatroom_honor_spirit_undefined);
							break;
					}
					badgeAdapter.addBadge(spiritInfo);
				}
				if (badgeResponse.getLoverInfo() != null) {
					HonorBadgeResponseInfo loverInfo = badgeResponse.getLoverInfo();
					loverInfo.setType(TYPE_LOVER);
					loverInfo.setBadgeName(getString(R.string.imi_host_achievebadge_lover));
					loverInfo.setIcon(R.drawable.ivp_chatroom_honor_lover);
					badgeAdapter.addBadge(loverInfo);
				}
				if (badgeResponse.getCarInfo() != null) {
					HonorBadgeResponseInfo carInfo = badgeResponse.getCarInfo();
					carInfo.setType(TYPE_CAR);
					carInfo.setBadgeName(getString(R.string.imi_host_achievebadge_car));
					carInfo.setIcon(R.drawable.ivp_chatroom_honor_car);
					badgeAdapter.addBadge(carInfo);
				}
				if (badgeResponse.getGuardInfo() != null) {
					HonorBadgeResponseInfo guardInfo = badgeResponse.getGuardInfo();
					guardInfo.setType(TYPE_GUARD);
					guardInfo.setBadgeName(getString(R.string.imi_host_achievebadge_guard));
					guardInfo.setIcon(R.drawable.ivp_chatroom_honor_guard);
					badgeAdapter.addBadge(guardInfo);
				}
				if (badgeResponse.getAngelInfo() != null) {
					HonorBadgeResponseInfo angelInfo = badgeResponse.getAngelInfo();
					angelInfo.setType(TYPE_ANGEL);
					angelInfo.setBadgeName(getString(R.string.imi_host_achievebadge_angel));
					angelInfo.setIcon(R.drawable.ivp_chatroom_honor_angel);
					badgeAdapter.addBadge(angelInfo);
				}
			}

			// The old rows are dropped so a refresh replaces the list instead of growing it.
			if (!fansRankList.isEmpty()) {
				fansRankList.clear();
			}

			// Each call restarts rankIndex at 0. Example: 3 hour rows and 2 day rows get indices
			// 0,1,2,0,1 with types 0,0,0,1,1; the scroll listener relies on these tags.
			appendRankList(info.getHourRankList(), TYPE_HONOR);
			appendRankList(info.getDayRankList(), TYPE_GUARD);
			appendRankList(info.getWeekRankList(), TYPE_ANGEL);
			appendRankList(info.getMonthRankList(), TYPE_LOVER);

			hourData = info.getHourDataList();
			dayData = info.getDayDataList();
			weekData = info.getWeekDataList();
			monthData = info.getMonthDataList();

			// The list ends its pull indicator only after the new rows are in the adapter.
			rankAdapter.setItems(fansRankList);
			refreshList();
		}
	}

	/**
	 * 拼装榜单
	 * 
	 * @param list
	 * @param type
	 *            0:时榜 1:日榜 2:周榜 3:月榜
	 */
	public void appendRankList(List<FansRankResponseInfo> list, int type) {
		// Adds the rows of one period in their given order, writing each row's position and period
		// type into that row. The list is expected to be non-null.
		for (int i = 0; i < list.size(); i++) {
			FansRankResponseInfo info = list.get(i);
			info.setRankIndex(i);
			info.setType(type);
			fansRankList.add(info);
		}
	}

	/**
	 * 结束listview的刷新和加载状态
	 */
	protected void refreshList() {
		// Both indicators are stopped, so this is safe to call from the success, parse-failure and
		// error paths.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Keeps the host for initViews and the listeners; this cast requires the host to be a
		// RoomLayoutInitActivity.
		activity = (RoomLayoutInitActivity) context;
	}

	public void setupHeaderView() {
		// The earlier header is removed before a new one is added, so repeated refreshes keep a
		// single header row.
		if (listView.getHeaderViewsCount() > 0 || headerView != null) {
			listView.removeHeaderView(headerView);
		}

		headerView = activity.getLayoutInflater().inflate(R.layout.ivp_common_room_chat_honor_list_headview, null);
		RecyclerView badgeRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_badges);
		// The badges scroll horizontally inside the header, under a new adapter that
		// updateHonorInfo then fills.
		badgeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		badgeAdapter = new HonorBadgeAdapter();
		badgeRecyclerView.setAdapter(badgeAdapter);
		listView.addHeaderView(headerView);
	}

	public AutoLoadListView getListView() {
		return listView;
	}

}
