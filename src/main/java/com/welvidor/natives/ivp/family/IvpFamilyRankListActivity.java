/*
 * Shows family leaderboards in a tabbed pager. loadRankList requests the data once, and
 * parseRankList splits the reply into popular, consume and fight groups, each holding day, week
 * and month lists, and caches them in rankLists. showRankLists pushes one group into
 * RankPagerAdapter, whose pages each hold a ListView backed by RankListAdapter. The group shown
 * first comes from the familyRankType extra set by start, and the action-bar filter later switches
 * groups from the cache through onClick without a new request. Tapping a row opens
 * IvpFamilyHomeActivity with that family's id.
 */
package com.welvidor.natives.ivp.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.ui.WealthPopupWindow;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpFamilyRankListActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Log tag used when the raw rank response is logged.
	 */
	private static String TAG = "FmailyRankListActivity";

	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Cache of the last parsed response, keyed by group name (popular, consume, fight). Each value
	 * holds three lists in day, week, month order, matching the pager's tabs. It is cleared and
	 * refilled on every successful parse.
	 */
	private HashMap<String, List<List<RankItem>>> rankLists = new HashMap<String, List<List<RankItem>>>();
	private RankPagerAdapter pagerAdapter;
	/**
	 * Keys of the three ranking groups, used both in the response JSON and in rankLists.
	 */
	private static final String FIGHT_KEY = "fight";
	private static final String CONSUME_KEY = "consume";
	private static final String POPULAR_KEY = "popular";
	/**
	 * Keys of the three period arrays inside each group object.
	 */
	private static final String DAY_KEY = "day";
	private static final String WEEK_KEY = "week";
	private static final String MONTH_KEY = "month";
	private WealthPopupWindow filterPopup;
	private TextView filterText;

	/**
	 * Entry point for other screens. The type is stored as a serializable extra and is only read
	 * when the response is parsed, where a null type falls back to the popularity group.
	 */
	public static void start(Context context, IvpFamilyHomeActivity.FamilyListType type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("familyRankType", type);
		Intent intent = new Intent(context, IvpFamilyRankListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_family_rank);
		initViews();
		// The request goes out only after initViews, because its callback feeds pagerAdapter,
		// viewPager and tabLayout, which initViews creates.
		loadRankList();
	}

	@Override
    protected void onDestroy() {
	    super.onDestroy();
    }

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.family_rank_pager);
		pagerAdapter = new RankPagerAdapter();
		// The adapter starts with no lists, so getCount returns 0 and the pager stays empty until
		// the response arrives.
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.family_rank_tablayout);
		tabLayout.setTabTextColors(getResources().getColor(R.color.imi_text_color), getResources().getColor(R.color.imi_red));
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.imi_red));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.family_rank_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_spinner_filter);
		// filterText is created here rather than in initViews, so it stays null until the menu is
		// built; showRankTitle checks for that.
		setupFilterSpinner(menuItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			openSearch();
			break;
		default:
			break;
		}

		// Search is handled here but the item is still passed on, so the superclass sees every
		// selection too.
		return super.onOptionsItemSelected(item);
	}

	private void openSearch() {
		Intent intent = new Intent(this, IvpFamilySearchActivity.class);
		startActivity(intent);
	}

	private void setupFilterSpinner(MenuItem item) {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		filterText = (TextView) MenuItemCompat.getActionView(item);
		filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ivp_common_actionbar_spinner_icon, 0);
		filterText.setCompoundDrawablePadding(2);
		filterText.setTextColor(0xFF000000);
		filterText.setTextSize(18);
		filterText.setBackgroundResource(R.drawable.ivp_common_actionbar_item_selectable_background);
		// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height. The margin and padding scale 5
		// units by screenScale, e.g. 5 × 2.0 = 10 px.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-2, -1);
		lp.rightMargin = (int) (CommonDataManager.screenScale * 5);
		lp.gravity = Gravity.CENTER_VERTICAL;
		filterText.setLayoutParams(lp);
		filterText.setGravity(Gravity.CENTER);
		int paddingH = (int) (CommonDataManager.screenScale * 5);
		filterText.setPadding(paddingH, 0, paddingH, 0);

		// Built from the rank-type string array. The label starts on popularity, matching the
		// default group chosen in parseRankList.
		filterPopup = new WealthPopupWindow(this, this, getResources().getStringArray(R.array.imi_family_ranks_type));
		filterText.setText(R.string.imi_family_popularity_rank);
		filterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取状态栏高度
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// frame.top is the top of the visible display area, which lies just below the
				// status bar.
				int statusBarHeight = frame.top;

				// 获取标题栏高度
				int contentViewTop = statusBarHeight + getSupportActionBar().getHeight();
				// The popup's y offset is the status bar height plus the action bar height, so it
				// opens just under the bar at the end edge, 8 px in. For example, 60 + 112 gives
				// 172 px from the top.
				filterPopup.showAtLocation(filterText, Gravity.TOP | Gravity.END, 8, contentViewTop);

			}
		});
	}

	static class RankViewHolder {
		TextView nameText;
		TextView scoreText;
		ImageView levelIcon;
		ImageView rankIndex;
		ImageView familyImage;
	}

	/**
	 * Pager over one group, with one page per period list. Titles come from the imi_family_ranks
	 * array by index, so that array needs at least as many entries as the group has lists (three
	 * from parseRankGroup).
	 */
	class RankPagerAdapter extends PagerAdapter {

		String[] titles;
		List<List<RankItem>> lists;

		public RankPagerAdapter() {
			super();
			titles = getResources().getStringArray(R.array.imi_family_ranks);
		}

		/**
		 * Replacing the lists alone does not rebuild page views that already exist, which is why
		 * showRankLists also sets the adapter again.
		 */
		public void setLists(List<List<RankItem>> lists) {
			this.lists = lists;
			this.notifyDataSetChanged();
			pagerAdapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists != null ? lists.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * An empty period gets a centred hint TextView instead of a ListView. The page view itself
		 * is returned as the key, which isViewFromObject compares by identity and destroyItem
		 * casts back to remove it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View child;
			if (lists.get(position).size() == 0) {
				TextView t = new TextView(container.getContext());
				child = t;
				t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				t.setText(R.string.imi_empty_page_hint);
				t.setTextColor(getResources().getColor(R.color.imi_text_color));
				t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				t.setGravity(Gravity.CENTER);
				container.addView(child);
			} else {
				ListView listView = new ListView(container.getContext());
				child = listView;
				listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				listView.setAdapter(new RankListAdapter(lists.get(position)));
				listView.setDivider(getResources().getDrawable(R.drawable.ivp_listitem_divider));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This position is the row within the list and shadows the page position;
						// the item comes from the clicked list's own adapter.
						RankItem item = (RankItem) ((ListView) parent).getAdapter().getItem(position);
						openFamilyHome(item.familyId);
					}
				});
				container.addView(child);
			}
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private void openFamilyHome(int familyId) {
		Bundle bundle = new Bundle();
		bundle.putInt("familyId", familyId);
		Intent intent = new Intent(this, IvpFamilyHomeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Row adapter for one period list; row order is rank order as received.
	 */
	class RankListAdapter extends BaseAdapter {

		List<RankItem> items;

		public RankListAdapter(List<RankItem> items) {
			super();
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public void setItems(List<RankItem> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		public RankItem getRankItem(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getRankItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankViewHolder holder;
			View view = convertView;
			// Recycled rows carry their RankViewHolder in the tag, so findViewById only runs when
			// a row is first inflated.
			if (view != null) {
				holder = (RankViewHolder) view.getTag();
			} else {
				holder = new RankViewHolder();
				view = View.inflate(parent.getContext(), R.layout.ivp_common_item_family_rank_item, null);
				holder.rankIndex = (ImageView) view.findViewById(R.id.rank_index);
				holder.levelIcon = (ImageView) view.findViewById(R.id.level_tv);
				holder.familyImage = (ImageView) view.findViewById(R.id.family_img_view);
				holder.nameText = (TextView) view.findViewById(R.id.name_tv);
				holder.scoreText = (TextView) view.findViewById(R.id.score_tv);
				holder.nameText.setSelected(true);
				holder.scoreText.setSelected(true);
				view.setTag(holder);
			}
			holder.nameText.setText(getRankItem(position).familyName);
			holder.scoreText.setText(getRankItem(position).score+"");
			// Both badges pick their image through the drawable level. familyLevel selects the
			// family badge directly, and position + 1 gives the rank, so the first row uses level
			// 1.
			holder.levelIcon.setImageLevel(getRankItem(position).level);
			holder.rankIndex.setImageLevel(position + 1);
			loadImageFromUrl(holder.familyImage, getRankItem(position).familyImgUrl);
			holder.familyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return view;
		}

	}

	/**
	 * Switches the shown group from the cached rankLists without a new request: ll_day maps to
	 * popular, ll_week to consume and ll_month to fight. Before the response arrives the lookup
	 * returns null, getCount then returns 0 and the pager shows no pages.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_day:
			showRankTitle(R.string.imi_family_popularity_rank);
			showRankLists(rankLists.get(POPULAR_KEY));
			break;
		case R.id.ll_week:
			showRankTitle(R.string.imi_family_consumey_rank);
			showRankLists(rankLists.get(CONSUME_KEY));
			break;
		case R.id.ll_month:
			showRankTitle(R.string.imi_family_fight_rank);
			showRankLists(rankLists.get(FIGHT_KEY));
			break;
		default:
		}
	}

	private void showRankTitle(int id) {
		// The title is the family prefix string followed by the group name, and the filter label
		// mirrors the group name.
		getSupportActionBar().setTitle(getString(R.string.imi_family_prefix) + getString(id));

		if (filterText != null) {
			filterText.setText(getString(id));
		}
	}

	/**
	 * Malformed JSON is logged and dropped, which leaves the previous cache and pages unchanged.
	 */
	private void parseRankList(String result) {
		Logger2.info(TAG, result);
		JSONObject root;
		try {
			root = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		JSONObject JSONObjectFight = root.optJSONObject(FIGHT_KEY);
		JSONObject JSONObjectPopular = root.optJSONObject(POPULAR_KEY);
		JSONObject JSONObjectConsume = root.optJSONObject(CONSUME_KEY);

		List<List<RankItem>> popular = parseRankGroup(JSONObjectPopular);
		List<List<RankItem>> consume = parseRankGroup(JSONObjectConsume);
		List<List<RankItem>> fight = parseRankGroup(JSONObjectFight);

		rankLists.clear();
		rankLists.put(POPULAR_KEY, popular);
		rankLists.put(CONSUME_KEY, consume);
		rankLists.put(FIGHT_KEY, fight);

		// The type passed to start decides the first group shown; a missing type shows popularity.
		IvpFamilyHomeActivity.FamilyListType type = (IvpFamilyHomeActivity.FamilyListType) getIntent().getExtras().getSerializable("familyRankType");
		if (type != null) {
			switch (type) {
			case Popular:
				showRankTitle(R.string.imi_family_popularity_rank);
				showRankLists(rankLists.get(POPULAR_KEY));
				break;

			case Consume:
				showRankTitle(R.string.imi_family_consumey_rank);
				showRankLists(rankLists.get(CONSUME_KEY));
				break;

			case Fight:
				showRankTitle(R.string.imi_family_fight_rank);
				showRankLists(rankLists.get(FIGHT_KEY));
				break;
			}
		} else {
			showRankTitle(R.string.imi_family_popularity_rank);
			showRankLists(rankLists.get(POPULAR_KEY));
		}

	}

	/**
	 * Setting the adapter again forces the pager to destroy and recreate its pages, because a
	 * PagerAdapter's default getItemPosition keeps existing pages across notifyDataSetChanged.
	 * setupWithViewPager then rebuilds the tabs from the page titles, and the first period tab is
	 * selected.
	 */
	private void showRankLists(List<List<RankItem>> lists) {
		pagerAdapter.setLists(lists);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Turns one group object into three lists, always in day, week, month order, which is also the
	 * tab order.
	 */
	private List<List<RankItem>> parseRankGroup(JSONObject json) {
		List<List<RankItem>> result = new ArrayList<List<RankItem>>();
		JSONArray dayArr = json.optJSONArray(DAY_KEY);
		JSONArray weekArr = json.optJSONArray(WEEK_KEY);
		JSONArray monthArr = json.optJSONArray(MONTH_KEY);

		List<RankItem> dayList = parseRankItems(dayArr);
		List<RankItem> weekList = parseRankItems(weekArr);
		List<RankItem> monthList = parseRankItems(monthArr);

		result.add(dayList);
		result.add(weekList);
		result.add(monthList);

		return result;
	}

	/**
	 * Reads every element into a RankItem and keeps response order. Missing numeric fields become
	 * 0 and missing strings become empty through the opt getters.
	 */
	private List<RankItem> parseRankItems(JSONArray json) {
		List<RankItem> result = new ArrayList<RankItem>();
		if (json.length() > 0) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonItem = json.optJSONObject(i);
				RankItem item = new RankItem();
				item.level = jsonItem.optInt("familyLevel");
				item.familyId = jsonItem.optInt("familyId");
				item.score = jsonItem.optInt("score");
				item.familyName = jsonItem.optString("familyName");
				item.familyImgUrl = jsonItem.optString("familyImgUrl");
				result.add(item);
			}
		}
		return result;
	}

	static class RankItem implements Serializable {
		private static final long serialVersionUID = 698316857131588894L;
		int familyId;
		int level;
		int score;
		String familyName;
		String familyImgUrl;
		@Override
		public String toString() {
			return "familyLevel: " + level + "\nfamilyId: " + familyId
					+ "\nscore: " + score + "\nfamilyName" + familyName
					+ "\nfamilyImgUrl: " + familyImgUrl;
		}

	}

	/**
	 * Requests the rankings for the current user id while a wait dialog shows; on success, the
	 * reply's string form is parsed.
	 */
	private void loadRankList() {
		HashMap<String, Object> params = ApiRequestFactory.uidOnlyParams2(CommonDataManager.getUserInfo(this).userId);
		RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(params, 2140)).execute(
				new ResponseCallback() {
					@Override
					public void onNext(Object response) {
						IvpFamilyRankListActivity.this.parseRankList(response.toString());
					}
				});
	}

}
