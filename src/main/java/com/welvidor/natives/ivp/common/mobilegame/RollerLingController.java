/*
 * Parses the reward list response, filters and counts it, and wires the result into the list view,
 * count label and dialog passed in. loadList, also reached through onResponse, keeps items with
 * status 0 or 1 and sums the claimable opens. It reports that sum to the dialog through
 * setLeftTime, shows canOpenCount and installs a new RollerLingAdapter on each call. countOpenable
 * repeats the same filter and sum without touching any view. Claims from the adapter's rows come
 * back through claimReward and go to the dialog.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollerLingController {
	private static final String TAG = "RollerLing";
	private Context context;
	private ListView listView;
	private RollerLingAdapter adapter;
	int canOpenCount = 0;
	TextView countView;
	RollerGiftDialog callback;
	public RollerLingController(Context context, ListView listView, TextView countView, RollerGiftDialog callback) {
		this.context = context;
		this.listView = listView;
		this.countView = countView;
		this.callback = callback;
	}

	/**
	 * type and count are the clicked row's award type and nextValue.
	 */
	public void claimReward(int type, int count) {
		callback.getOneTime(type, count);
	}

	public void onResponse(JSONObject jsonObject) {
		loadList(jsonObject);
	}

	public void loadList(JSONObject jsonObject) {
		try {
			JSONArray listJson = jsonObject.getJSONArray("list");
			int len = listJson.length();
			ArrayList<RollerLingItem> items = new ArrayList<RollerLingItem>();
			int hadOpenTime = 0;
			for (int i = 0; i < len; i++) {
				JSONObject obj = listJson.getJSONObject(i);
				RollerLingItem item = new RollerLingItem();
				int status = obj.getInt("status");
				int type = obj.getInt("awardType");
				int count = obj.getInt("nextValue");
				// Each entry needs all seven int fields; a missing or non-numeric one throws
				// JSONException and ends the whole load.
				item.setData(type, obj.getInt("completedValue"),
						obj.getInt("id"), count, obj.getInt("orderNo"), status,
						obj.getInt("userId"));
				//富豪等级不够  不显示
				if (2 != type || count <= LevelIconUtils.getRichLevelLimit() - 1) {
					if (0 == status || 1 == status) //可以领取给用户看
						items.add(item);
					//统计剩余没有领取的次数
					if (1 == status) {
						if (RollerLingAdapter.TYPE_RANK == type) {
							// A claimable rank item adds 4 - rank opens, so rank 1 adds 3 and rank
							// 3 adds 1. Every other claimable item adds 1. For example, one
							// claimable login item plus a claimable rank 2 item gives 3.
							hadOpenTime = 4 - count + hadOpenTime;
						} else {
							hadOpenTime += 1;
						}
					}
				}
			}

			// Reached only when every entry parsed; after an exception, the dialog, the count
			// label and the adapter keep their previous state.
			callback.setLeftTime(hadOpenTime);
			// canOpenCount is read on its own, apart from the list sum, and it is the number the
			// label shows.
			canOpenCount = jsonObject.getInt("canOpenCount");
			countView.setText("" + canOpenCount);
			adapter = new RollerLingAdapter(context, items, this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				}
			});
			
			adapter.notifyDataSetChanged();
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same filter and sum as loadList but touches no UI. On a JSON error it returns
	 * whatever was summed before the failure, or 0 if "list" is missing.
	 */
	public static int countOpenable(JSONObject jsonObject) {
		int hadOpenTime = 0;
		try {
			JSONArray listJson = jsonObject.getJSONArray("list");
			int len = listJson.length();
			ArrayList<RollerLingItem> items = new ArrayList<RollerLingItem>();
			for (int i = 0; i < len; i++) {
				JSONObject obj = listJson.getJSONObject(i);
				RollerLingItem item = new RollerLingItem();
				int status = obj.getInt("status");
				int type = obj.getInt("awardType");
				int count = obj.getInt("nextValue");
				item.setData(type, obj.getInt("completedValue"),
						obj.getInt("id"), count, obj.getInt("orderNo"), status,
						obj.getInt("userId"));
				//富豪等级不够  不显示
				if (2 != type || count <= LevelIconUtils.getRichLevelLimit() - 1) {
					if (0 == status || 1 == status) //可以领取给用户看
						items.add(item);
					//统计剩余没有领取的次数
					if (1 == status) {
						if (RollerLingAdapter.TYPE_RANK == type) {
							hadOpenTime = 4 - count + hadOpenTime;
						} else {
							hadOpenTime += 1;
						}
					}
				}
			}
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hadOpenTime;
	}
}
