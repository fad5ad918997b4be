/*
 * Shows a list of numbers fetched from the server for one roller id, lets the user pick one, and
 * after a confirmation dialog sends the chosen number back to the server. onCreate inflates the
 * layout, attaches a NumAdapter to the list and calls loadNumList, whose response parses the
 * "numList" array into numList and copies it into the adapter. Row taps store the tapped index in
 * selectedId and repaint the checkbox images that the adapter has collected in selectedCheckBoxes.
 * The use button then reads numList.get(selectedId), so numList and the adapter's list must hold
 * the same numbers in the same order.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

public class RollerNumDialog extends Dialog implements View.OnClickListener{
	protected static final String LOG_TAG = "NumDialog";
	private Context context;
	private int rollerId;
	private ListView listView;
	private NumAdapter adapter;
	private Button useButton;
	private List<Integer> numList = new ArrayList<Integer>();
	private  LayoutInflater inflater;
	/**
	 * Every checkbox view the adapter binds is added here once, so the item click listener can
	 * repaint all visible rows.
	 */
	private ArrayList<ImageView> selectedCheckBoxes = new ArrayList<ImageView>();
	/**
	 * Index into numList of the chosen number; it stays 0 until a row is tapped.
	 */
	private int selectedId;
	private boolean hasSelection = false;
	
	public RollerNumDialog(Context context) {
		super(context);
        this.context = context;
	}
	public RollerNumDialog(Context context,int themeResId) {
		super(context, themeResId);
        this.context = context;
	}
	public RollerNumDialog(Context context ,int themeResId,int rollerId){
		super(context, themeResId);
        this.context = context;
        this.rollerId = rollerId;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.ivp_common_roller_num);
    	useButton = (Button) findViewById(R.id.btn_use_num);
    	useButton.setOnClickListener(this);
    	listView = (ListView) findViewById(R.id.lv_roller_num);
    	adapter = new NumAdapter();
    	listView.setAdapter(adapter);
    	// The adapter starts empty, so getView, which needs this inflater, is not called before
    	// rows are added.
    	inflater = getLayoutInflater();
    	loadNumList();
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger2.info(LOG_TAG, "onItemClick position: " + position );
				Logger2.info(LOG_TAG, "mSelectList.size(): " + selectedCheckBoxes.size());
				for (ImageView imageView : selectedCheckBoxes) {
					// The tapped row's checkbox is found by reference among the registered views.
					// Only that view gets the selected image, and every other one gets the
					// unselected image.
					if (imageView == view.findViewById(R.id.iv_roller_num_checkbox)) {
						imageView.setBackgroundResource(R.drawable.ivp_common_checkbox_selected);
					} else {
						imageView.setBackgroundResource(R.drawable.ivp_common_checkbox_unselected);
					}
				}
				// Position equals the index in numList because getItemId returns the position. For
				// example, tapping the third row sets selectedId to 2.
				selectedId = position;
				hasSelection = true;
				Logger2.info(LOG_TAG, "mCurSelectId: " + selectedId );
			}
    	});
	}
    
    
    /**
     * 加载号数列表
     */
	public void loadNumList() {
		
		// Sends the current user's id and rollerId. The callback's onNext passes the JSON result
		// to handleResponse.
		RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(ApiRequestFactory.pkgUserParams(CommonDataManager.getUserInfo(context).userId,rollerId), 2125)).execute(new ResponseCallback() {

			@Override
			public void onNext(Object obj) {
				handleResponse((JSONObject)obj);
			}

			public void handleResponse(JSONObject data) {
				try {
					JSONArray array = data.getJSONArray("numList");
					for (int i=0; i<array.length(); i++) {
						// Each element must be a numeric string: it is cast to String and parsed,
						// so "8888" becomes 8888.
						String numStr = (String) array.get(i);
						Logger2.info(numStr, "numStr: " + numStr);
						numList.add(Integer.parseInt(numStr));
					}
					// The adapter copies numList rather than sharing it, and refreshes the list
					// view.
					adapter.setNumbers(numList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onResultError(ApiException e) {
				int code = e.getCode();
				// A 500 code shows the server's message in a failure toast and closes the dialog.
				// Any other code goes to ResponseCallback's own handling.
				if (code == 500) {
					Logger2.info(LOG_TAG, "use num failed,500 !!");
					showToast(context.getString(R.string.imi_use_num_failed,e.getMessage()));
					RollerNumDialog.this.dismiss();
				} else {
					super.onResultError(e);
				}
			}
		});
	}
    
    
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_use_num) {
			// With no numbers loaded the click does nothing, so numList.get(selectedId) is never
			// reached on an empty list.
			if (numList.isEmpty()) {
				return;
			}
			// The list dialog closes before the confirmation appears. The confirmation callback
			// still reads numList and selectedId from this instance.
			dismiss();
			DialogUtils.showThreeButtonDialog(context, R.string.imi_roller_use_goodnum_prompt, R.string.imi_roller_use_goodnum_ok, R.string.imi_roller_use_goodnum_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the chosen number. For example, numList [1001, 1002] with selectedId 1
					// sends 1002.
					RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(ApiRequestFactory.pkgGoodParams(CommonDataManager.getUserInfo(context).userId,rollerId,numList.get(selectedId)), 2126)).execute(new ResponseCallback() {

						@Override
						public void onNext(Object obj) {
							handleResponse((JSONObject)obj);
						}

						public void handleResponse(JSONObject data) {
							Logger2.info(LOG_TAG, "use num success!!");
							RollerNumDialog.this.dismiss();
							// The success toast names the same number that was sent.
							showToast(context.getString(R.string.imi_use_num_success,String.valueOf(numList.get(selectedId))));
						}
						
						@Override
						protected void onResultError(ApiException e) {
							int code = e.getCode();
							// Codes 500, 502 and 503 each show a failure toast with the server's
							// message. Other codes go to ResponseCallback's own handling.
							if (code == 500) {
								Logger2.info(LOG_TAG, "use num failed,500 !!");
								showToast(context.getString(R.string.imi_use_num_failed,e.getMessage()));
							} else if (code == 502) {
								Logger2.info(LOG_TAG, "use num failed,502 !!");
								showToast(context.getString(R.string.imi_use_num_failed,e.getMessage()));
							} else if (code == 503) {
								Logger2.info(LOG_TAG, "use num failed,503 !!");
								showToast(context.getString(R.string.imi_use_num_failed,e.getMessage()));
							} else {
								super.onResultError(e);
							}
						}
					});
				}
			});
		}
	}
	
	private Toast toast;
	/**
	 * One Toast is created on first use. Later calls replace its text and show it again instead of
	 * making a new one.
	 */
	public void showToast(String prompt) {
		if (toast == null) {
			toast = Toast.makeText(context, prompt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(prompt);
		}
		toast.show();
	}
    
	/**
	 * Inner adapter that holds its own copy of the numbers and reads selectedId and inflater from
	 * the enclosing dialog.
	 */
	public class NumAdapter extends BaseAdapter {
		List<Integer> numbers = new ArrayList<Integer>();
		
		public  void setNumbers(List<Integer> list){
			// A null list is ignored. Otherwise the contents are replaced, not appended to, and
			// the list view is told to redraw.
			if (list != null) {
				this.numbers.clear();
				numbers.addAll(list);
				Logger2.info(LOG_TAG, "after add view , mList.size: " + numbers.size());
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			int count = numbers.size();
			Logger2.info(LOG_TAG, "count: " + count );
			return count;
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger2.info(LOG_TAG, "getView position: " + position );
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. The tag keeps the
			// holder, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();	
				convertView = inflater.inflate(R.layout.ivp_common_roller_num_item, null);
				holder.numText =  (TextView) convertView.findViewById(R.id.tv_roller_item_num); 
				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_roller_num_checkbox);
				convertView.setTag(holder);
			}  else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			registerCheckBox(holder);
			holder.numText.setText(String.valueOf(numbers.get(position)));
			// The row at selectedId shows as selected; it is row 0 until the user taps a row.
			if (position == selectedId) {
				holder.checkBox.setBackgroundResource(R.drawable.ivp_common_checkbox_selected);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.ivp_common_checkbox_unselected);
			}
			return convertView;
		}
		
		private void registerCheckBox(ViewHolder holder) {
			// Recycled rows bring back checkboxes that are already registered. The contains check
			// keeps each distinct view in the list once.
			if (!selectedCheckBoxes.contains(holder.checkBox)) {
				selectedCheckBoxes.add(holder.checkBox);
			}
			Logger2.info(LOG_TAG, "mSelectList.size: " + selectedCheckBoxes.size());
			
		}
	}
	
	/**
	 * Caches one row's number text and checkbox views.
	 */
	public static class ViewHolder {
		public TextView numText = null;
		public ImageView checkBox = null;
	}
}
