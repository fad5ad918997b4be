/*
 * Binds each reward row of a list to an icon, two hint texts and one of three status widgets: a
 * claim button, an unfinished label or a coin progress group. RollerLingController builds the
 * adapter with the parsed items and itself. A claim click reads the row's item at that index and
 * calls controller.claimReward with the item's award type and nextValue. Rows are recycled through
 * a ViewHolder stored as the view tag, so for statuses 0 and 1 getView sets the icon, both hints
 * and the visibility of all three status widgets.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class RollerLingAdapter extends BaseAdapter {
	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_CHARGE = 1;
	public static final int TYPE_RICH = 2;
	public static final int TYPE_VIP = 3;
	public static final int TYPE_RANK = 4;
	private static final String TAG = "RollerLingItemAdapter";
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RollerLingItem> items;
	private RollerLingController controller;
	private ViewHolder holder;
	/**
	 * Indexed directly by award type 0 to 3, in the order of the TYPE_ constants; rank items (type
	 * 4) use rankIcons instead.
	 */
	private final int[] typeIcons = {R.drawable.ivp_common_roller_ling_login, R.drawable.ivp_common_roller_ling_chong, R.drawable.ivp_common_roller_ling_rich, R.drawable.ivp_common_roller_ling_vip};
	/**
	 * Indexed by rank 1 to 3; slot 0 holds 0 only so that each index equals its rank number.
	 */
	private final int[] rankIcons = {0, R.drawable.ivp_common_roller_ling_rank1, R.drawable.ivp_common_roller_ling_rank2, R.drawable.ivp_common_roller_ling_rank3};
	/**
	 * Indexed by award type 0 to 3 and used as the start of hint1; filled in the constructor
	 * because getString needs the context.
	 */
	private String[] todayTitles;
	private String[] yesterdayHints;
	private int position;

	public RollerLingAdapter(Context context, ArrayList<RollerLingItem> items,
			RollerLingController contrl) {
		super();
		this.context = context;
		todayTitles = new String[]{this.context.getString(R.string.imi_roller_today_login), this.context.getString(R.string.imi_roller_today_charge), this.context.getString(R.string.imi_roller_today_richlevel_up), this.context.getString(R.string.imi_roller_today_vip_up)};
		// Indexed by rank, with an empty slot 0 so that ranks 1 to 3 map straight to their hint.
		yesterdayHints = new String[]{"", this.context.getString(R.string.imi_roller_yesterday_1), this.context.getString(R.string.imi_roller_yesterday_2), this.context.getString(R.string.imi_roller_yesterday_3)}; 
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.controller = contrl;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, so rows and their click listeners
	 * pick up the indices that shift down after the removal.
	 */
	public void removeItem(int position) {
		items.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows already carry their ViewHolder as the tag; new rows are inflated with a
		// null parent and get their holder attached below.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.ivp_common_popup_roller_ling_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_ling_item_icon);
			holder.hint1 = (TextView) convertView.findViewById(R.id.tv_ling_item_hint1);
			holder.hint2 = (TextView) convertView.findViewById(R.id.tv_ling_item_hint2_1);
			holder.button = (ImageButton) convertView.findViewById(R.id.btn_ling);
			holder.unfinishLabel = (TextView) convertView.findViewById(R.id.tv_ling_unfinish);
			holder.chongLayout = (LinearLayout) convertView.findViewById(R.id.ll_ling_chong);
			holder.finishCoin = (TextView)  convertView.findViewById(R.id.tv_ling_finishcoin);
			holder.allCoin = (TextView) convertView.findViewById(R.id.tv_ling_allcoin);
			convertView.setTag(holder);
		}

		holder.position = position;
		RollerLingItem item = items.get(position);
		if (item != null) {
			int status = item.getStatus();
			// A status 2 item returns the view without binding anything; loadList only passes
			// items whose status is 0 or 1.
			if (2 == status) {
				return convertView;
			}
			int type = item.getAwardType();
			
			int allCoin = 0;
			int	iconId = 0;
			String todayHint = "";
			
			String yesterHint ="";
			// Award types 0 to 3 share this path: hint2 is always imi_roller_1, and hint1 is the
			// type's title plus a target built from nextValue.
			if (type < TYPE_RANK) {
				iconId = typeIcons[type];
				todayHint = this.context.getString(R.string.imi_roller_1);
				yesterHint = todayTitles[type];
				if (TYPE_CHARGE == type) {
					// Integer division: nextValue 50000 gives 5 and 12345 gives 1. The same value
					// fills the allCoin progress text further down.
					allCoin = item.getNextValue() / 10000;
					yesterHint +=  allCoin + this.context.getString(R.string.imi_coins_desc);
				} else if (TYPE_RICH == type) {
					String  level = LevelIconUtils.getRichLevelName(item.getNextValue());
					yesterHint += level;
				} else if (TYPE_VIP == type) {
					// For example, nextValue 3 yields the VIP title followed by "V3".
					yesterHint += "V" + item.getNextValue();
				}
			}
			// For rank items nextValue is the rank. Rank 1 picks imi_roller_3, rank 2 picks
			// imi_roller_2 and rank 3 picks imi_roller_1, the same 3/2/1 that the controller
			// counts as 4 - rank. Any other rank keeps an empty todayHint.
			if (TYPE_RANK == type) {
				int rank = item.getNextValue();
				iconId = rankIcons[rank];
					switch (rank) {
					case 1:
						todayHint = this.context.getString(R.string.imi_roller_3);
						break;
					case 2:
						todayHint = this.context.getString(R.string.imi_roller_2);
						break;
					case 3:
						todayHint = this.context.getString(R.string.imi_roller_1);
						break;
					default:
						break;
					}
				yesterHint = yesterdayHints[rank];
			}
			holder.icon.setImageResource(iconId);
			holder.hint1.setText(yesterHint);
			holder.hint2.setText(todayHint);
			
			// Status 1 means claimable: only the claim button shows, and each bind gives it a new
			// listener holding this position.
			if (1 == status) {
				holder.button.setVisibility(View.VISIBLE);
				holder.unfinishLabel.setVisibility(View.INVISIBLE);
				holder.chongLayout.setVisibility(View.INVISIBLE);
				holder.button.setOnClickListener(new ClaimClickListener(position));
			} else if (0 == status) {
				// Unfinished charge rows show the raw completedValue beside the divided allCoin;
				// for example, nextValue 50000 shows 5 as the total. Other unfinished types show
				// only the label.
				if (TYPE_CHARGE == type) {//充值有自己的提示
					holder.finishCoin.setText("" + item.getCompletedValue());
					holder.allCoin.setText("" + allCoin);
					holder.chongLayout.setVisibility(View.VISIBLE);
					holder.unfinishLabel.setVisibility(View.INVISIBLE);
					holder.button.setVisibility(View.INVISIBLE);
				} else {
					holder.unfinishLabel.setVisibility(View.VISIBLE);
					holder.button.setVisibility(View.INVISIBLE);
					holder.chongLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Walks up the parent chain from a clicked child until it reaches a view with a tag, which for
	 * rows built by getView is the ViewHolder.
	 */
	public ViewHolder findHolder(View itemView) {
		return itemView.getTag() == null ? findHolder((View) itemView
				.getParent()) : (ViewHolder) itemView.getTag();
	}

	private class ViewHolder {
		ImageView icon;
		TextView hint1,hint2, finishCoin, allCoin;
		ImageButton button;
		TextView unfinishLabel;
		LinearLayout chongLayout;
		int position;
	}

	/**
	 * Keeps the row index captured at bind time. onClick looks the item up when clicked and hands
	 * its award type and nextValue to the controller, which passes them on to the dialog's
	 * getOneTime.
	 */
	class ClaimClickListener implements View.OnClickListener {
		private int position;

		ClaimClickListener(int p) {
			super();
			position = p;
		}

		@Override
		public void onClick(View v) {
			Logger2.info(TAG, "btn_ling is clicked!!!! : " + System.currentTimeMillis());
			RollerLingItem item = (RollerLingItem) items.get(position);
			controller.claimReward(item.getAwardType(), item.getNextValue());
		}
	}
}
