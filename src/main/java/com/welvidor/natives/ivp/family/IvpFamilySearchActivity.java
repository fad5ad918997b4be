/*
 * Searches families by keyword. Pressing Enter in the title bar's search field sends the trimmed
 * text to the server. parseFamilies turns the returned list into FamilyInfo rows in familyList,
 * and SearchResultAdapter displays them, while an EmptyView covers the no-results case. Tapping a
 * row opens IvpFamilyHomeActivity for that family, and the cancel button finishes the screen.
 */
package com.welvidor.natives.ivp.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mainpage.widget.Title;
import com.welvidor.natives.ivp.widget.EmptyView;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvpFamilySearchActivity extends BaseActivity {

	/**
	 * Holds the current results. After the first non-empty reply the adapter holds this same list,
	 * so clearing it also empties the shown rows.
	 */
	private ArrayList<FamilyInfo> familyList = new ArrayList<FamilyInfo>();
	private SearchView searchView;
	private EditText searchEdit;
	private Title titleBar;
	private EmptyView emptyView;
	SearchResultAdapter resultAdapter;
	/**
	 * Separates the first resume, which opens the keyboard, from later ones, which only give focus
	 * back to the search field.
	 */
	private boolean firstResume = true;

	static class SearchViewHolder {
		TextView nameText;
		ImageView levelIcon;
		ImageView iconImage;
	}

	static class FamilyInfo implements Serializable {
		private static final long serialVersionUID = 698316857131588894L;
		int familyId;
		int level;
		String familyName;
		String familyImgUrl;

	}

	class SearchResultAdapter extends BaseAdapter {

		List<FamilyInfo> items;

		public SearchResultAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// items stays null until the first non-empty result, so the count is 0 and the list
			// shows its empty view.
			return items != null ? items.size() : 0;
		}

		public void setItems(List<FamilyInfo> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		public FamilyInfo getFamilyAt(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getFamilyAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SearchViewHolder holder;

			View view = convertView;

			// Recycled rows reuse the holder stored in their tag; new rows are inflated and their
			// views looked up once.
			if (view != null) {
				holder = (SearchViewHolder) view.getTag();
			} else {
				holder = new SearchViewHolder();
				view = View.inflate(parent.getContext(), R.layout.ivp_common_item_family_search_item, null);
				holder.levelIcon = (ImageView) view.findViewById(R.id.family_level_iv);
				holder.iconImage = (ImageView) view.findViewById(R.id.family_icon_iv);
				holder.nameText = (TextView) view.findViewById(R.id.family_name_tv);
				holder.nameText.setSelected(true);
				view.setTag(holder);
			}
			holder.nameText.setText(getFamilyAt(position).familyName);
			// The level badge picks its image through the drawable level, taken from familyLevel.
			holder.levelIcon.setImageLevel(getFamilyAt(position).level);

			loadImageFromUrl(holder.iconImage, getFamilyAt(position).familyImgUrl);
			holder.iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return view;
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.ivp_common_activity_family_search);
	}

	@Override
	public void getViewReference() {
		ListView listView = (ListView) findViewById(R.id.search_result_listView);
		emptyView = (EmptyView) findViewById(R.id.empty);
		titleBar = (Title) findViewById(R.id.title);
		searchEdit = (EditText) titleBar.findViewById(R.id.et_search_content);
		searchEdit.setHint(getString(R.string.imi_family_search_hint));
		// The ListView shows the EmptyView whenever the adapter count is 0, including before any
		// search.
		listView.setEmptyView(emptyView);
		resultAdapter = new SearchResultAdapter();
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from resultAdapter; once results are set, it references the same list as
				// familyList.
				FamilyInfo item = resultAdapter.getFamilyAt(position);
				openFamilyHome(item.familyId);
			}
		});


	}

	private void openFamilyHome(int familyId) {
		Bundle bundle = new Bundle();
		bundle.putInt("familyId", familyId);
		Intent intent = new Intent(this, IvpFamilyHomeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			// On the first resume the soft keyboard is requested after 200 ms, for whichever view
			// has focus at that moment.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard();
				}
			}, 200);

		} else {
			searchEdit.requestFocusFromTouch();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		Logger2.debug("dispatch");
		// Only Enter events that are not key-up are handled, and true is returned, so the key
		// never reaches the text field. For example, '  tea ' searches for 'tea', while a blank
		// field sends nothing but still closes the keyboard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_UP) {
			hideKeyboard();
			String keyword = searchEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				searchFamilies(keyword);
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void doEvent() {
		titleBar.findViewById(R.id.tv_cancel_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_search:
			finish();
			break;
		default:
		}
	}

	private void searchFamilies(String text) {
		Logger2.debug("request");
		// Old results are cleared and the list refreshed before the request, so stale rows do not
		// stay visible while the new search runs.
		familyList.clear();
		resultAdapter.notifyDataSetChanged();
		HashMap<String, Object> params = ApiRequestFactory.keywordOnlyParams(text);
		RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(params, 2152)).execute(
				new ResponseCallback() {

					@Override
					public void onNext(Object response) {
						// The reply to this request is cast straight to JSONObject before parsing.
						handleResponse((JSONObject) response);
					}

					public void handleResponse(JSONObject jo) {
						Logger2.debug("AbsSupportActivity", jo.toString());
						IvpFamilySearchActivity.this.parseFamilies(jo);
					}
				});
		

	}

	private void parseFamilies(JSONObject json) {
		// Entries are appended to familyList, and missing fields default to 0 or empty through the
		// opt getters. A missing or empty list leaves the adapter untouched and shows the empty
		// logo instead.
		JSONArray jsonArr = json.optJSONArray("list");
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonItem = jsonArr.optJSONObject(i);
				FamilyInfo info = new FamilyInfo();
				info.familyName = jsonItem.optString("familyName");
				info.familyId = jsonItem.optInt("familyId");
				info.level = jsonItem.optInt("familyLevel");
				info.familyImgUrl = jsonItem.optString("familyImgUrl");
				familyList.add(info);
			}
			resultAdapter.setItems(familyList);
		} else {
			emptyView.showLogoBackground(R.drawable.iv_logo_framily_false);
		}

	}

}
