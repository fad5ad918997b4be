/*
 * Shows the user's cars in a two-column grid plus a single guard car, and lets the user switch the
 * active car and turn the guard car on or off. onCreate builds the views and then calls
 * loadCarList, whose response fills the shared carList, sorts it and refreshes GarageAdapter, and
 * also builds the guard car tile through addGuardCarView. Tapping an unused grid item either calls
 * useCar, which flips the isUse flags locally on success, or opens a dialog that leads to payment,
 * and returning from that payment reloads the list. The guard switch icon mirrors guardCarOn,
 * which loadCarList seeds and toggleGuardCar changes only after the server accepts.
 */
package com.welvidor.natives.ivp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.bean.ImiRequestMap;
import com.welvidor.natives.ivp.common.bean.mainpage.CarInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.widget.CustomGridView;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpGarageActivity extends BaseActivity2 implements View.OnClickListener {

	/**
	 * Request code passed to doPay; onActivityResult reloads the car list when a result arrives
	 * with this code, whatever the result code.
	 */
	private static final int REQUEST_RECHARGE = 1002;
	/**
	 * Backing list for GarageAdapter; created in onCreate after initViews, cleared and refilled on
	 * each load, and changed in place by useCar.
	 */
	private ArrayList<CarInfo> carList;
	private GarageAdapter adapter;
	private CustomGridView gridView;
	private TextView emptyView; // 没有座驾时显示

	private ImageView guardCarSwitch;
	private LinearLayout guardCarLayout;
	private View guardCarView;
	/**
	 * Guard car state as last reported by the server; it drives the switch icon and decides which
	 * state toggleGuardCar requests.
	 */
	private boolean guardCarOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_garage);
		setTitle(R.string.imi_profile_garage);
		// initViews runs while carList is still null, so the empty view starts visible until the
		// first load answers.
		initViews();

		carList = new ArrayList<CarInfo>();
		loadCarList();
	}

	private void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_empty);
		if (carList == null || carList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		gridView = (CustomGridView) findViewById(R.id.grid_car_list);
		adapter = new GarageAdapter();
		gridView.setAdapter(adapter);
		gridView.setSelector(R.drawable.ivp_common_list_item_selectable_background);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 不在使用状态
				if (!carList.get(position).isUse()) {
					// Clicks on the car already in use do nothing. isLocked is true when isLock is
					// "1", which the adapter treats as usable, so such cars are activated;
					// otherwise the VIP dialog for the car's level is shown.
					if (isLocked(carList.get(position))) {
						useCar(carList.get(position).getCarSn());
					}else{
						showVipLimitDialog(carList.get(position).getTypeLevel());
					}
				}

			}
		});
		findViewById(R.id.tv_goto_mall).setOnClickListener(this);
		guardCarSwitch = (ImageView) findViewById(R.id.iv_guard_car_switch);
		guardCarSwitch.setOnClickListener(this);
		guardCarLayout = (LinearLayout) findViewById(R.id.ll_guard_car);
	}

	/**
	 * True only for the exact string "1"; any other value, including the "0" default set during
	 * parsing, counts as not usable.
	 */
	private boolean isLocked(CarInfo carInfo) {
		return carInfo.getIsLock().equals("1") ? true : false;
	}

	private void showVipLimitDialog(int level) {
		int messageId;
		// Levels 1 to 4 each have their own message; any other level, such as the 0 that parsing
		// uses when typeLevel is missing, shows no dialog at all.
		if (level == 1) {
			messageId = R.string.imi_garage_type_common_vip_limited;
		} else if (level == 2) {
			messageId = R.string.imi_garage_type_tale_vip_limited;
		} else if (level == 3) {
			messageId = R.string.imi_garage_type_epic_vip_limited;
		} else if (level == 4) {
			messageId = R.string.imi_garage_type_limit_vip_limited;
		} else {
			return;
		}
		new CustomAlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(R.string.imi_garage_btn_go_charge, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens payment with REQUEST_RECHARGE so that onActivityResult can match
						// the result and reload the list.
						doPay("", REQUEST_RECHARGE);
					}
				}).setNegativeButton(R.string.imi_garage_btn_cancel_charge, null).create().show();
	}

	/**
	 * 使用指定ID的座驾
	 */
	private void useCar(final int carSn) {
		// Shows a wait dialog while the server switches the active car. On success the flags are
		// updated locally rather than reloaded: the car with carSn becomes the only one marked in
		// use, e.g. tapping carSn 7 sets 7 to true and every other entry to false.
		RtHttpClient.create(this).setShowWaitDialog(true)
				.setObservable(ChannelApi.requestFourth(ApiRequestFactory.carSnParams(CommonDataManager.getUserInfo(this).userId, carSn), 1097))
				.execute(new ResponseCallback() {
					public void onNext(Object obj) {
						for (int i = 0; i < carList.size(); i++) {
							CarInfo carInfo = carList.get(i);
							if (carInfo.getCarSn() == carSn) {
								carInfo.setUse(true);
							} else {
								carInfo.setUse(false);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.tv_goto_mall) {
			IvpMallActivity.start(this, "2", "");
		} else if (v.getId() == R.id.iv_guard_car_switch) {
			toggleGuardCar();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the recharge result is handled, and the list is reloaded even if payment was
		// cancelled, since resultCode is not checked.
		switch (requestCode) {
		case REQUEST_RECHARGE:
			loadCarList();
			break;
		}
	}

	private void loadCarList() {
		// Loads without a wait dialog. The response carries two arrays: carInfo fills the grid,
		// and deamonCarInfo, of which only the first element is used, fills the guard tile.
		ImiRequestMap map = ApiRequestFactory.tabUserParams(3);
		RtHttpClient.create(this).setShowWaitDialog(false)
				.setObservable(ChannelApi.requestFourth(map, 2350)).execute(new ResponseCallback() {
					public void onNext(Object obj) {
						handleResponse((JSONObject) obj);
					}

					public void handleResponse(JSONObject jsonObject) {
						Logger2.debug(jsonObject.toString());
						// Cleared before parsing, so a parse error part way through leaves only
						// the entries read so far, which are still sorted and shown below.
						carList.clear();

						try {
							// A missing carInfo key yields an empty string, which JSONArray
							// rejects with a JSONException; that skips the guard car section too
							// and leaves an empty list.
							JSONArray jsonArray = new JSONArray(jsonObject.optString("carInfo"));
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject temp = jsonArray.getJSONObject(i);
									int carSn = temp.getInt("carSn");
									String carName = temp.getString("carName");
									String expDate = temp.getString("expireTime");
									// An empty expireTime means the car never expires, so the
									// permanent label is stored instead.
									if (expDate == null || expDate.equals("")) {
										expDate = getResources().getString(R.string.imi_profile_car_permanent);
									}
									boolean isUse = temp.getInt("isUse") == 1 ? true : false;
									// A missing typeLevel becomes 0 and a missing isLock becomes
									// "0", so the tile shows no type badge and shows the lock
									// icon.
									int typeLevel = temp.optInt("typeLevel");
									String isLock = temp.optString("isLock", "0");
									CarInfo carInfo = new CarInfo(carSn, carName, expDate, isUse, typeLevel, isLock);
									carList.add(carInfo);
								}
							}

							// The guard car is parsed with the same field rules as grid cars but
							// is not added to carList; it gets its own tile, and its isUse flag
							// sets the switch state.
							JSONArray guardCarArray = new JSONArray(jsonObject.optString("deamonCarInfo"));
							if (guardCarArray.length() > 0) {
								JSONObject temp = guardCarArray.getJSONObject(0);
								int carSn = temp.getInt("carSn");
								String carName = temp.getString("carName");
								String expDate = temp.getString("expireTime");
								if (expDate == null || expDate.equals("")) {
									expDate = getResources().getString(R.string.imi_profile_car_permanent);
								}
								boolean isUse = temp.getInt("isUse") == 1 ? true : false;
								int typeLevel = temp.optInt("typeLevel");
								String isLock = temp.optString("isLock", "0");
								CarInfo carInfo = new CarInfo(carSn, carName, expDate, isUse, typeLevel, isLock);
								addGuardCarView(carInfo);
								guardCarOn = isUse;
								updateGuardCarIcon();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (carList.size() > 0) {
							// Collections.sort is stable, so usable cars ("1") move ahead of
							// locked ones ("0") while each group keeps the server's order; any
							// other isLock value compares equal to everything.
							Collections.sort(carList, new Comparator() {
								public int compare(Object object1, Object object2) {
									return compareByLock((CarInfo) object1, (CarInfo) object2);
								}

								public int compareByLock(CarInfo carInfo1, CarInfo carInfo2) {
									if (carInfo1.getIsLock().equals("1") && carInfo2.getIsLock().equals("0")) {
										return -1;
									} else if (carInfo1.getIsLock().equals("0") && carInfo2.getIsLock().equals("1")) {
										return 1;
									}
									return 0;
								}
							});
							// The empty view depends only on grid cars; a guard car alone still
							// leaves it visible.
							emptyView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							emptyView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void updateGuardCarIcon() {
		if (guardCarOn) {
			guardCarSwitch.setImageResource(R.drawable.ivp_common_garage_guard_car_on);
		} else {
			guardCarSwitch.setImageResource(R.drawable.ivp_common_garage_guard_car_off);
		}
	}

	private void toggleGuardCar() {
		// Requests the opposite of the current state: 1 to turn on when off, 0 to turn off when
		// on.
		final int targetState = guardCarOn ? 0 : 1;
		RtHttpClient.create(this).setShowWaitDialog(true)
				.setObservable(ChannelApi.requestFourth(ApiRequestFactory.statusUserParams(targetState), 2382)).execute(new ResponseCallback() {
					public void onNext(Object obj) {
						handleResponse((JSONObject) obj);
					}

					public void handleResponse(JSONObject jsonObject) {
						// Local state and icon change only when the server answers result 1; any
						// other answer leaves the switch as it was.
						if (jsonObject.optInt("result") == 1) {
							guardCarOn = targetState == 1 ? true : false;
							updateGuardCarIcon();
						}
					}
				});
	}

	/**
	 * 添加守护座驾布局
	 * 
	 * @param carInfo
	 *            守护座驾
	 */
	private void addGuardCarView(CarInfo carInfo) {
		// The tile is a square half as wide as guardCarLayout's measured width, so if the layout
		// has not been measured yet its size comes out as 0.
		View item = LayoutInflater.from(this).inflate(R.layout.ivp_common_garage_car_item, guardCarLayout, false);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// 宽度
		int carItemWidth = guardCarLayout.getMeasuredWidth() / 2;
		// 设置车辆item高度与宽度相同
		ViewGroup.LayoutParams param = item.getLayoutParams();
		param.height = carItemWidth;
		param.width = carItemWidth;
		item.setLayoutParams(param);
		item.setBackgroundColor(ContextCompat.getColor(this, R.color.imi_white));

		ImageView carImage = (ImageView) item.findViewById(R.id.iv_car);
		// The car picture is fetched by carSn from the shared big-image directory, the same URL
		// scheme the grid uses.
		new ImageLoader.Builder(this).setUrl(CommonDataManager.carPngBigUrlDir + carInfo.getCarSn() + ".png").setCenterInside()
				.build().display(carImage);

		ImageView carUse = (ImageView) item.findViewById(R.id.iv_car_use_icon);
		// Unlike grid tiles, the guard tile always shows the guard badge in the use-icon slot and
		// leaves the type, lock and expiry views as inflated.
		carUse.setImageResource(R.drawable.ivp_common_garage_guard_icon);
		carUse.setVisibility(View.VISIBLE);
		TextView carName = (TextView) item.findViewById(R.id.tv_carname);
		carName.setText(carInfo.getCarName());
		item.findViewById(R.id.iv_horizontal_divider).setVisibility(View.INVISIBLE);
		item.findViewById(R.id.iv_vertical_divider).setVisibility(View.VISIBLE);
		// Replacing the previous tile keeps a single guard view when the list is reloaded, for
		// example after a recharge.
		if (guardCarView != null) {
			guardCarLayout.removeView(guardCarView);
		}
		guardCarLayout.addView(item);
		guardCarView = item;
	}

	/**
	 * Binds carList to the grid; getCount reads the list directly, so every change to carList must
	 * be followed by notifyDataSetChanged.
	 */
	class GarageAdapter extends BaseAdapter {

		public int getCount() {
			return carList != null ? carList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CarViewHolder holder;
			// Views without a holder tag are inflated anew; the white background and holder
			// lookups are done once per inflated view.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(IvpGarageActivity.this)
						.inflate(R.layout.ivp_common_garage_car_item, parent, false);
				convertView.setBackgroundColor(ContextCompat.getColor(IvpGarageActivity.this, R.color.imi_white));
				holder = new CarViewHolder();
				holder.carImage = (ImageView) convertView.findViewById(R.id.iv_car);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_car_type);
				holder.useIcon = (ImageView) convertView.findViewById(R.id.iv_car_use_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_carname);
				holder.expText = (TextView) convertView.findViewById(R.id.tv_carexp);
				holder.horizontalDivider = (ImageView) convertView.findViewById(R.id.iv_horizontal_divider);
				holder.verticalDivider = (ImageView) convertView.findViewById(R.id.iv_vertical_divider);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
				convertView.setTag(holder);
			} else {
				holder = (CarViewHolder) convertView.getTag();
			}
			// Before the grid is measured there is no width to size the tile, so the view is
			// returned unbound and is bound on a later pass.
			if (parent.getMeasuredWidth() == 0) {
				return convertView;
			}
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			// 宽度
			int carItemWidth = parent.getMeasuredWidth() / 2;
			// 设置车辆item高度与宽度相同
			ViewGroup.LayoutParams param = convertView.getLayoutParams();
			// Square tiles at half the grid's width give two columns, e.g. a 720-pixel grid gives
			// 360 by 360 tiles.
			param.height = carItemWidth;
			param.width = carItemWidth;
			convertView.setLayoutParams(param);
			CarInfo carInfo = carList.get(position);
			if (carInfo.isUse()) { // 使用中
				holder.useIcon.setVisibility(View.VISIBLE);
				holder.useIcon.setImageResource(R.drawable.ivp_common_profile_car_use);
			} else { // 未使用
				holder.useIcon.setVisibility(View.VISIBLE);
				holder.useIcon.setImageResource(R.drawable.ivp_common_profile_car_no_use);
			}
			// Even positions are the left column, so only they show the vertical divider that
			// separates them from their right neighbour.
			if (position % 2 == 0) {
				holder.verticalDivider.setVisibility(View.VISIBLE);
			} else {
				holder.verticalDivider.setVisibility(View.INVISIBLE);
			}
			// The last row hides its bottom divider: with 5 items only position 4 hides it, while
			// with 4 items positions 3 and 2 both do because the last row is full.
			if (position == getCount() - 1) {
				holder.horizontalDivider.setVisibility(View.INVISIBLE);
			} else if ((getCount() % 2) == 0 && position == getCount() - 2) {
				holder.horizontalDivider.setVisibility(View.INVISIBLE);
			} else {
				holder.horizontalDivider.setVisibility(View.VISIBLE);
			}
			// holder.carSn remembers which image the recycled view last loaded, so the image is
			// fetched only when the car changes; a new holder starts at 0.
			if (holder.carSn != carInfo.getCarSn()) {
				new ImageLoader.Builder(IvpGarageActivity.this).setUrl(CommonDataManager.carPngBigUrlDir + carInfo.getCarSn() + ".png")
						.setCenterInside().build().display(holder.carImage);
				holder.carSn = carInfo.getCarSn();
			}

			// 是否可用，0=不可用；1=可用
			if (isLocked(carInfo)) {
				holder.lockIcon.setVisibility(View.GONE);
			} else {
				holder.lockIcon.setVisibility(View.VISIBLE);
			}

			// Level 1 and unknown levels show no badge; 2, 3 and 4 each get their own label and
			// background.
			int typeLevel = carInfo.getTypeLevel();
			if (typeLevel == 2) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(R.string.imi_garage_type_tale);
				holder.typeText.setBackgroundResource(R.drawable.imi_bg_garage_car_tale);
			} else if (typeLevel == 3) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(R.string.imi_garage_type_epic);
				holder.typeText.setBackgroundResource(R.drawable.imi_bg_garage_car_epic);
			} else if (typeLevel == 4) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(R.string.imi_garage_type_limit);
				holder.typeText.setBackgroundResource(R.drawable.imi_bg_garage_car_limit);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}
			holder.nameText.setText(carInfo.getCarName());
			// The expiry text parsed into CarInfo is not shown in the grid; INVISIBLE keeps its
			// space in the tile.
			holder.expText.setVisibility(View.INVISIBLE);

			return convertView;
		}
	}

	/**
	 * Holds the child views of one grid tile plus the carSn whose image it currently shows, and is
	 * stored as the tile's tag.
	 */
	public class CarViewHolder {
		public ImageView carImage;
		public TextView typeText;
		public ImageView useIcon;
		public TextView nameText;
		public TextView expText;
		public ImageView horizontalDivider;
		public ImageView verticalDivider;
		public ImageView lockIcon;
		public int carSn;
	}

}
