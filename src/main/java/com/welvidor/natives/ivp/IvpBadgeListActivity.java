/*
 * Lists the user's badges. onCreate takes the badge ids passed in the intent, looks up each one's
 * saved "icon_name_description" string, and builds BadgeItems with icon URLs. refreshView then
 * shows either an empty message or a ListView backed by BadgeAdapter, which reuses rows through
 * BadgeViewHolder.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import android.widget.ListView;

import app.image.ImageLoader;

import java.util.ArrayList;

/**
 * 勋章列表
 */
public class IvpBadgeListActivity extends BaseActivity2 {
	private ArrayList<BadgeItem> badgeList;
	private TextView emptyView;
	private ListView badgeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects an ArrayList of Integer badge ids under "badgeInfoList".
		ArrayList<Integer> intLists = (ArrayList<Integer>) getIntent().getSerializableExtra("badgeInfoList");
		badgeList = new ArrayList<BadgeItem>();
		
		for (int i = 0; i < intLists.size(); i++) {
			String saveBadgeStr = PreferenceHelper.getString3("badgeId_"
					+ intLists.get(i), this);
			// Ids with no saved entry are skipped, so the list can be shorter than the id list.
			if (!TextUtils.isEmpty(saveBadgeStr)) {
				// For example, "12_Star_Top fan" gives icon 12, name Star and description Top fan,
				// and the icon URL becomes badgePngBigUrlDir + "12.png".
				String[] temp = saveBadgeStr.split("_");
				BadgeItem item = new BadgeItem();
				item.setName(temp[1]);
				item.setDescription(temp[2]);
				String iconUrl = CommonDataManager.badgePngBigUrlDir + temp[0] + ".png";
				item.setIconUrl(iconUrl);
				badgeList.add(item);
			}
			
		}
		
		// The layout is set after the list is built; refreshView needs it to find its views.
		setContentView(R.layout.ivp_common_activity_badge_list);
		setTitle(R.string.imi_profile_badge);

		refreshView();
	}

	private void refreshView() {
		emptyView = (TextView) findViewById(R.id.tv_empty);
		badgeListView = (ListView) findViewById(R.id.list_badge);
		// With no badges, only the empty text shows and the list is removed from the layout.
		if (badgeList == null || badgeList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			badgeListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			badgeListView.setVisibility(View.VISIBLE);
			BadgeAdapter adapter = new BadgeAdapter(badgeList);
			badgeListView.setAdapter(adapter);
		}
	}
	
	public class BadgeAdapter extends BaseAdapter {
		private ArrayList<BadgeItem> badgeList;

		BadgeAdapter(ArrayList<BadgeItem> list) {
			badgeList = list;
		}

		@Override
		public int getCount() {
			return badgeList.size();
		}

		@Override
		public Object getItem(int position) {
			return badgeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			
			// Inflates a row only when no recycled view is given, and stores its child views in
			// the tag so reused rows skip findViewById.
			BadgeViewHolder badgeViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(IvpBadgeListActivity.this)
						.inflate(R.layout.ivp_common_badge_list_item, parent,
								false);
				badgeViewHolder = new BadgeViewHolder();
				badgeViewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				badgeViewHolder.descriptionView = (TextView) convertView
						.findViewById(R.id.tv_des);
				badgeViewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(badgeViewHolder);
			} else {
				badgeViewHolder = (BadgeViewHolder) convertView.getTag();
			}

			BadgeItem item = badgeList.get(position);
			badgeViewHolder.nameView.setText(item.getName());
			badgeViewHolder.descriptionView.setText(item.getDescription());
			ImageLoader.load(IvpBadgeListActivity.this, badgeViewHolder.iconView,
					item.getIconUrl());

			return convertView;
		}

	}

	public class BadgeViewHolder {
		TextView nameView;
		TextView descriptionView;
		ImageView iconView;
	}
	
	/**
	 * Holds one badge's display data: name, description and full icon URL.
	 */
	public class BadgeItem {
		String name;
		String description;
		String iconUrl;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String badgeIconUrlSmall) {
			this.iconUrl = badgeIconUrlSmall;
		}

	}

}
