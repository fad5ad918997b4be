/*
 * Fetches a logged-in user's profile over HTTP, parses the JSON into the UserProfile held in
 * userInfo, and redraws the header, counters and level icons from it. The stored user record from
 * CommonDataManager is shared state with the rest of the app: it supplies the user id and user
 * type, and this fragment writes the coin balance, avatar URL and nickname back into it. Every tap
 * on the header, the counters and the menu rows goes through onClick, which opens other screens
 * and passes them values from userInfo. A sticky EventBus event toggles the achievement red dot
 * while the fragment is registered, which is from onStart until onDestroy.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.IvpBadgeListActivity;
import com.welvidor.natives.ivp.IvpGarageActivity;
import com.welvidor.natives.ivp.IvpLiveManagerActvity;
import com.welvidor.natives.ivp.IvpSettingActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskStatusResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.CarInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.ConchExchangeDialog;
import com.welvidor.natives.ivp.family.IvpFamilyHomeActivity;
import com.welvidor.natives.ivp.family.IvpFamilyRankListActivity;
import com.welvidor.natives.ivp.follow.IvpFollowActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;

import params.ApiRequestFactory;
import rank.data.RankTimeRange;
import request.ChannelApi;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab. Each resume shows the logged-in or logged-out layout, reloads the profile for a
 * logged-in user, and keeps the stored user's coin balance in CommonDataManager in
 * step with this screen.
 */
public class MineFragment extends MainBaseFragment {
	/**
	 * Log tag passed to Logger2.debug when the avatar part of parseProfile fails.
	 */
	private final String tag = "IvpMineFragment";
	/**
	 * The view references below are looked up once in setupArgs and written by onResume and
	 * refreshViews, so they are null until setupArgs has run.
	 */
	private ImageView avatarIv;
	private TextView nameTv;
	private TextView accountIdTv;
	private ImageView vipLevelIv;
	private TextView coinTv;
	private TextView conchTv;
	private TextView followNumTv;
	private TextView fansNumTv;
	private TextView familyNumTv;
    /**
     * Only one of notLoginLayout and loginLayout is visible at a time; onResume picks which from
     * the stored user id.
     */
    private View notLoginLayout;
	private View loginLayout;
    /**
     * Working copy of the profile: created empty in onActivityCreated, given the account id in
     * onResume, then filled by parseProfile, the exchange listener and settings results. Click
     * handlers read it, so before the first response its counts and levels are zero.
     */
    private UserProfile userInfo;
	private Button loginBtn;
	/**
	 * Red dot on the achievement row, toggled only by getAchieveTaskStatus.
	 */
	private ImageView achievementRedIv;

	/**
	 * Request codes for started activities. Only REQUEST_PROFILE_SETTING is handled in
	 * onActivityResult; REQUEST_LOGIN is also reused for the garage and follow lists, and
	 * REQUEST_PAY goes to the host's doPay.
	 */
	private static final int REQUEST_PROFILE_SETTING = 1001;
	private static final int REQUEST_LOGIN = 1002;
	private static final int REQUEST_PAY = 1003;

	/**
	 * Context saved in onAttach and used for stored user info, toasts and the HTTP client, so it
	 * is null before the fragment is attached.
	 */
	private Context context2;

	private static final String NICK_NAME_KEY = "nick_name";
	private static final String SEX_KEY = "sex";
	private static final String AVATAR_KEY = "avatar";

	/**
	 * Inflates the tab layout into rootView and caches the views that later steps read;
	 * setupListeners dereferences loginBtn and onResume the two layouts, so those fields must be
	 * set here first.
	 */
	@Override
	protected void setupArgs() {
		super.setupArgs();
		rootView = layoutInflater.inflate(R.layout.ivp_fragment_mine, container,
				false);
		avatarIv = (ImageView) rootView.findViewById(R.id.profile_avatar_iv);
		nameTv = (TextView) rootView.findViewById(R.id.profile_name_tv);
		accountIdTv = (TextView) rootView.findViewById(R.id.profile_account_id_tv);
		coinTv = (TextView) rootView.findViewById(R.id.profile_coin_tv);
		conchTv = (TextView) rootView.findViewById(R.id.profile_conch_tv);
		vipLevelIv = (ImageView) rootView.findViewById(R.id.profile_vip_level_iv);
		fansNumTv = (TextView) rootView.findViewById(R.id.profile_fans_num_tv);
		followNumTv = (TextView) rootView.findViewById(R.id.profile_follow_num_tv);
		familyNumTv = (TextView) rootView.findViewById(R.id.profile_family_num_tv);
		notLoginLayout = rootView.findViewById(R.id.have_not_login_rl);
		loginLayout = rootView.findViewById(R.id.have_login_sl);
		loginBtn = (Button) rootView.findViewById(R.id.profile_login_btn);
		achievementRedIv = (ImageView) rootView.findViewById(R.id.iv_achievement_red);


	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible, while onDestroy runs once, so this
		// check keeps a second register call, which EventBus rejects with an exception, from
		// happening. Registering also delivers any pending sticky AchieveTaskStatusResponse.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here rather than in onStop means events are still received while the
		// fragment is stopped but not yet destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void setupWidgets() {
		super.setupWidgets();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
	}

	/**
	 * Every clickable row and button shares this fragment as its listener, so onClick dispatches
	 * by view id; tv_live_manager and tv_hostlevel are wired even while onResume hides them.
	 */
	@Override
	protected void setupListeners() {
		super.setupListeners();
		rootView.findViewById(R.id.profile_setting).setOnClickListener(
				this);
		rootView.findViewById(R.id.profile_follow_item_rl)
				.setOnClickListener(this);
		rootView.findViewById(R.id.profile_fans_item_rl).setOnClickListener(this);
		rootView.findViewById(R.id.profile_family_item_rl)
				.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		rootView.findViewById(R.id.profile_charge_btn).setOnClickListener(this);
		rootView.findViewById(R.id.profile_exchange_btn).setOnClickListener(
				this);
		rootView.findViewById(R.id.rl_achievement).setOnClickListener(this);
		rootView.findViewById(R.id.tv_skill).setOnClickListener(this);
		rootView.findViewById(R.id.tv_richlevel).setOnClickListener(this);
		rootView.findViewById(R.id.tv_live_manager).setOnClickListener(this);
		rootView.findViewById(R.id.tv_hostlevel).setOnClickListener(this);
		rootView.findViewById(R.id.tv_vip).setOnClickListener(this);
		rootView.findViewById(R.id.tv_garage).setOnClickListener(this);
		rootView.findViewById(R.id.tv_badge).setOnClickListener(this);
	}

	/**
	 * Created once in onActivityCreated and reused for every exchange tap.
	 */
	private ConchExchangeDialog conchExchangeDialog;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starting with empty car and badge lists means openBadgeList passes a non-null list even
		// before any profile has loaded.
		userInfo = new UserProfile();
		userInfo.setCarInfoList(new ArrayList<CarInfo>());
		userInfo.setBadgeIds(new ArrayList<Integer>());
		conchExchangeDialog = new ConchExchangeDialog();
		// After an exchange, the new coin count is also written to the stored user's balance,
		// because refreshViews reads coinTv's value from there.
		conchExchangeDialog
				.setOnExchangedListener(new ConchExchangeDialog.OnExchangedListener() {

					@Override
					public void onExchanged(long currentConch,
											long currentCoin) {
						userInfo.setConch(currentConch);
						userInfo.setCoin(currentCoin);
						CommonDataManager.getUserInfo(context2).balance = userInfo
								.getCoin();
						refreshViews();
					}
				});
	}

	/**
	 * Runs on every return to the tab, so for a logged-in user the profile is fetched again each
	 * time.
	 */
	@Override
	public void onResume() {
		super.onResume();

		int userId = getUserId();
		if (userId <= 0) {
			loginLayout.setVisibility(View.GONE);
			notLoginLayout.setVisibility(View.VISIBLE);
		} else {
			userInfo.setAccountId(userId);
			loginLayout.setVisibility(View.VISIBLE);
			notLoginLayout.setVisibility(View.GONE);
			// The cached balance is shown at once; the response from loadProfile later overwrites
			// it through parseProfile and refreshViews.
			coinTv.setText(String.valueOf(CommonDataManager.getUserInfo(context2).balance));
			loadProfile();
		}
		// userType 1 (host) swaps the menu: achievement, skill and garage are hidden, and live
		// manager, host level and tv_empty are shown. This runs on every resume, whether logged in
		// or not.
		if(CommonDataManager.getUserInfo(getActivity()).userType==1){
			rootView.findViewById(R.id.rl_achievement).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_skill).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_live_manager).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_hostlevel).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_garage).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.rl_achievement).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_skill).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_live_manager).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_hostlevel).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_garage).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The user id is read from the stored user info. Values of 0 or less mean no logged-in
	 * user.
	 */
	private int getUserId() {
		return CommonDataManager.getUserInfo(context2).userId;
	}

	/**
	 * Routes taps by view id. The grade screens get a RankTimeRange used as a carrier: count holds
	 * the level, startTime the current amount or score and endTime the next threshold;
	 * tv_richlevel passes 0, tv_vip 1 and tv_hostlevel 2 as the second argument.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_skill:
			IvpSkillActivity.start(context2);
			break;
		case R.id.profile_setting:
			// The settings screen opens either way; only the isLogin extra differs, with a userId
			// above 0 counting as logged in.
			if (CommonDataManager.getUserInfo(context2).userId>0) {
				openSettings(true);
			} else {
				openSettings(false);
			}
			break;
		case R.id.profile_follow_item_rl:
			openFollowingList();
			break;
		case R.id.profile_fans_item_rl:
			openFansList();
			break;
		case R.id.profile_family_item_rl:
			openFamily();
			break;
		case R.id.profile_charge_btn:
			// The host must be IvpMainActivity for this cast to succeed; the null check covers a
			// fragment that is already detached.
			IvpMainActivity chargeActivity = (IvpMainActivity) getActivity();
			if (chargeActivity != null) {
				chargeActivity.doPay("", REQUEST_PAY);
			}
			break;
		case R.id.profile_exchange_btn:
			conchExchangeDialog.show(getFragmentManager(),
					"ConchExchangeDialog");
			break;
		case R.id.tv_live_manager:
			startActivity(new Intent(getActivity(), IvpLiveManagerActvity.class));
			break;
		case R.id.rl_achievement:
			IvpAchieveActivity.start(getActivity());
			break;
		case R.id.tv_hostlevel:
			RankTimeRange levelData = new RankTimeRange();
			levelData.setCount(userInfo.getLevel());
			levelData.setStartTime(userInfo.getLevelScore());
			levelData.setEndTime(userInfo.getNextLevelScore());
			IvpGradeActivity.start(context2, 2, levelData);
			break;
		case R.id.tv_richlevel:
			RankTimeRange richLevelData = new RankTimeRange();
			richLevelData.setCount(userInfo.getRichLevel());
			richLevelData.setStartTime(userInfo.getLevelAmount());
			richLevelData.setEndTime(userInfo.getNextLevelAmount());
			IvpGradeActivity.start(context2, 0, richLevelData);
			break;
		case R.id.tv_vip:
			RankTimeRange vipLevelData = new RankTimeRange();
			vipLevelData.setCount(userInfo.getVipLevel());
			vipLevelData.setStartTime(userInfo.getVipChargeAmt());
			vipLevelData.setEndTime(userInfo.getNextVipChargeAmt());
			IvpGradeActivity.start(context2, 1, vipLevelData);
			break;
		case R.id.tv_badge:
			openBadgeList();
			break;
		case R.id.tv_garage:
			openGarage();
			break;
		case R.id.profile_login_btn:
			doLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the current profile values to the settings screen as extras, with location always
	 * empty; edited values come back through onActivityResult under REQUEST_PROFILE_SETTING.
	 */
	private void openSettings(boolean isLogin) {
		Intent settingIntent = new Intent(getActivity(), IvpSettingActivity.class);
		settingIntent.putExtra("isLogin", isLogin);
		settingIntent.putExtra("avatarUrl", userInfo.getAvatarUrl());
		settingIntent.putExtra("nickname", userInfo.getNickname());
		settingIntent.putExtra("gender", userInfo.getGender());
		settingIntent.putExtra("location", "");
		settingIntent.putExtra("uploadUrl", userInfo.getUploadUrl());
		settingIntent.putExtra("mobileNo", userInfo.getMobileNo());
		startActivityForResult(settingIntent, REQUEST_PROFILE_SETTING);
	}

	/**
	 * Started with REQUEST_LOGIN, which onActivityResult does not handle, so the garage result
	 * leaves this screen unchanged.
	 */
	public void openGarage() {
		Intent garageListIntent = new Intent(getActivity(),
				IvpGarageActivity.class);
		startActivityForResult(garageListIntent, REQUEST_LOGIN);
	}

	/**
	 * Passes the badge id list from the last parsed profile, or the empty list set in
	 * onActivityCreated.
	 */
	public void openBadgeList() {
		Intent badgeListIntent = new Intent(getActivity(),
				IvpBadgeListActivity.class);
		badgeListIntent.putExtra("badgeInfoList", userInfo.getBadgeIds());
		startActivity(badgeListIntent);
	}

	/**
	 * With zero followings, which includes the time before the first profile response, a toast is
	 * shown instead of the list; otherwise IvpFollowActivity opens with type 1 for this account.
	 */
	public void openFollowingList() {
		if (userInfo != null) {
			if (userInfo.getFollowingNum() == 0) {
				showToast(context2.getResources().getString(
						R.string.imi_toast_profile_none_followed));
			} else {

				Intent listIntent = new Intent(getActivity(), IvpFollowActivity.class);
				listIntent.putExtra("uid", userInfo.getAccountId());
				listIntent.putExtra("type", 1);
				startActivityForResult(listIntent, REQUEST_LOGIN);
			}
		}
	}

	/**
	 * Same flow as openFollowingList, but keyed on the fan count and opened with type 0.
	 */
	public void openFansList() {
		if (userInfo != null) {
			if (userInfo.getFollowedNum() == 0) {
				showToast(context2.getResources().getString(
						R.string.imi_toast_profile_none_fans));
			} else {
				Intent listIntent = new Intent(getActivity(), IvpFollowActivity.class);
				listIntent.putExtra("uid", userInfo.getAccountId());
				listIntent.putExtra("type", 0);
				startActivityForResult(listIntent, REQUEST_LOGIN);
			}
		}
	}

	/**
	 * The user's own family home opens only when both familyNum and familyId are positive;
	 * otherwise, including before familyRoleInfo has been parsed, the popular family ranking is
	 * shown.
	 */
	public void openFamily() {
		if (userInfo.getFamilyNum() > 0 && userInfo.getFamilyId() > 0) {
			IvpFamilyHomeActivity.start(getContext(), userInfo.getFamilyId());
		} else {
			IvpFamilyRankListActivity.start(getContext(), IvpFamilyHomeActivity.FamilyListType.Popular);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PROFILE_SETTING:
			// -1 is Activity.RESULT_OK. The edited fields are copied back, and the avatar URL and
			// nickname are mirrored into the stored user info. data is
			// assumed non-null on this result.
			if (resultCode == -1) {
				userInfo.setAvatarUrl(data.getStringExtra("avatarUrl"));
				CommonDataManager.getUserInfo(context2).avatarUrl = userInfo
						.getAvatarUrl();
				userInfo.setNickname(data.getStringExtra("nickname"));
				CommonDataManager.getUserInfo(context2).nickName = userInfo
						.getNickname();
				// Gender falls back to 0 when the extra is absent.
				userInfo.setGender(data.getIntExtra("gender", 0));
				userInfo.setMobileNo(data.getStringExtra("mobileNo"));
				refreshViews();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the profile JSON into userInfo and then redraws. Each getX call throws JSONException
	 * on a missing or mistyped key, which ends the parse at that field, leaves later fields as
	 * they were and skips refreshViews; optX calls fall back to 0 or an empty string instead. For
	 * each next value, -1 is replaced by the current one, so levelamount 500 with nextlevelamount
	 * -1 stores 500 for both.
	 */
	private void parseProfile(JSONObject response) {
		if (response != null) {
			try {
				userInfo.setNickname(response.getString("nickname"));
				// The avatar block has its own catch, so a bad avatarUrl only logs and the rest
				// still parses. The URL is replaced only when the old one does not contain the new
				// file name: old .../a/42.jpg and new .../b/42.jpg keep the old URL. A URL with no
				// slash uses the whole string as the file name, since lastIndexOf returns -1.
				try{
					String avatarUrl = response.getString("avatarUrl");
					String newFileName = avatarUrl.substring(avatarUrl.lastIndexOf('/')+1);
					String oldUrl = userInfo.getAvatarUrl();
					if(!TextUtils.isEmpty(oldUrl)){
						if(!oldUrl.contains(newFileName)){
							userInfo.setAvatarUrl(response.getString("avatarUrl"));
						}
					}else{
						userInfo.setAvatarUrl(response.getString("avatarUrl"));
					}
				}catch (Exception e){
					Logger2.debug(tag,e.getMessage());
				}

                userInfo.setLevel(response.getInt("level"));
				userInfo.setRichLevel(response.getInt("richLevel"));
				userInfo.setVipLevel(response.getInt("vip"));
				userInfo.setGender(response.getInt("gender"));
				userInfo.setFollowingNum(response.getInt("followingNum"));
				userInfo.setFollowedNum(response.getInt("followedNum"));
				userInfo.setCoin(response.optLong("virtualCurrency"));
				userInfo.setConch(response.optLong("conchAmount"));
				// The stored balance is updated here because refreshViews reads the coin text from
				// it, not from userInfo.
				CommonDataManager.getUserInfo(context2).balance = userInfo
						.getCoin();
				userInfo.setAuthenticated(response.getInt("isAuthentication") == 1);
				userInfo.setGoodNum(response.getInt("goodnum"));
				userInfo.setNotice(response.getString("pnotice"));
				userInfo.setUploadUrl(response.getString("uploadUrl"));
				userInfo.setMobileNo(response.optString("mobileNo"));
				userInfo.setLevelAmount(response.getLong("levelamount"));
				if (response.getLong("nextlevelamount") == -1) {
					userInfo.setNextLevelAmount(response.getLong("levelamount"));
				} else {
					userInfo.setNextLevelAmount(response
							.getLong("nextlevelamount"));
				}
				userInfo.setLevelScore(response.getInt("levelscore"));
				if (response.getLong("nextlevelscore") == -1) {
					userInfo.setNextLevelScore(response
							.getLong("levelscore"));
				} else {
					userInfo.setNextLevelScore(response
							.getLong("nextlevelscore"));
				}
				userInfo.setCharmLevel(response.getInt("charmLevel"));
				userInfo.setCurrCharmValue(response.getLong("currCharmValue"));
				if (response.getLong("nextCharmValue") == -1) {
					userInfo.setNextCharmValue(response
							.getLong("currCharmValue"));
				} else {
					userInfo.setNextCharmValue(response
							.getLong("nextCharmValue"));
				}
				userInfo.setVipChargeAmt(response.getLong("vipChargeAmt"));
				if (response.getLong("nextVipChargeAmt") == -1) {
					userInfo.setNextVipChargeAmt(response
							.getLong("vipChargeAmt"));
				} else {
					userInfo.setNextVipChargeAmt(response
							.getLong("nextVipChargeAmt"));
				}
				// richLevel is passed to IdListParser together with the badge id string and the
				// comma separator.
				userInfo.setBadgeIds(IdListParser.parseIds(
						response.getString("badgeIds"), ",", userInfo.getRichLevel()));
				// familyRoleInfo is optional: when it is absent, familyNum and familyId keep their
				// earlier values, and when it is present but lacks a key, that field becomes 0.
				JSONObject jobj = response.optJSONObject("familyRoleInfo");
				if (jobj != null) {
					userInfo.setFamilyNum(jobj.optInt("familyNum"));
					userInfo.setFamilyId(jobj.optInt("familyId"));
				}

				refreshViews();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showToast(String message) {
		Toast.makeText(context2, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Requests the profile for the stored user id without a wait dialog; the JSON reply goes to
	 * parseProfile, and a need-login reply starts the login flow through the host activity.
	 */
	private void loadProfile() {
		HashMap<String, Object> params = ApiRequestFactory
				.uidOnlyParams(getUserId());
		RtHttpClient.create(context2).setShowWaitDialog(false)
				.setObservable(ChannelApi.requestFourth(params, 1020))
				.execute(new ResponseCallback() {
					@Override
					public void onNext(Object o) {
						handleResponse((JSONObject) o);
					}

					public void handleResponse(JSONObject response) {
						Logger2.debug(response.toString());
						parseProfile(response);
					}

					@Override
					public void onNeedLogin() {
						doLogin();
					}
				});
	}

	/**
	 * Sticky subscriber run on the main thread: base status 1 shows the achievement red dot, and
	 * any other status or a null event hides it. Removing the sticky event afterwards means a
	 * later register call does not replay it.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void getAchieveTaskStatus(AchieveTaskStatusResponse achieveTaskStatusResponse) {
		if (achieveTaskStatusResponse != null && achieveTaskStatusResponse.getBaseStatus() == 1) {
			achievementRedIv.setVisibility(android.view.View.VISIBLE);
		} else {
			achievementRedIv.setVisibility(View.INVISIBLE);
		}
		EventBus.getDefault().removeStickyEvent(achieveTaskStatusResponse);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context2 = context;
	}

	/**
	 * Login is delegated to the host IvpMainActivity with REQUEST_LOGIN; nothing happens when the
	 * fragment is detached.
	 */
	private void doLogin() {
		IvpMainActivity loginActivity = (IvpMainActivity) getActivity();
		if (loginActivity != null) {
			loginActivity.doLogin(REQUEST_LOGIN);
		}
	}

	/**
	 * Image loading goes through the host activity; when the fragment is detached the avatar is
	 * left unchanged.
	 */
	private void loadAvatar(String url) {
		IvpMainActivity gammaPackerActivity = (IvpMainActivity) getActivity();
		if (gammaPackerActivity != null) {
			gammaPackerActivity.loadImageFromUrl(avatarIv, url, true);
		}
	}

	/**
	 * Redraws everything from userInfo. Coin text comes from the stored user's balance, not
	 * from userInfo.
	 */
	private void refreshViews() {
		loadAvatar(userInfo.getAvatarUrl());
		nameTv.setText(userInfo.getNickname());
		// The account id is shown first and is replaced below by the good number when there is
		// one.
		accountIdTv.setText(userInfo.getAccountId() + "");
		coinTv.setText(String.valueOf(CommonDataManager.getUserInfo(context2).balance));
		conchTv.setText(String.valueOf(userInfo.getConch()));
		// A good number below 10000 gets the zunnum icon and one of 10000 or more gets the goodnum
		// icon, so 8888 takes the first and 12345 the second; 0 or less clears the icon.
		if (userInfo.getGoodNum() > 0) {
			if (userInfo.getGoodNum() < 10000) {
				accountIdTv
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ivp_common_zunnum, 0,
						0, 0);
			}else {
				accountIdTv
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ivp_common_goodnum, 0,
						0, 0);
			}
			accountIdTv.setText(userInfo.getGoodNum() + "");
		} else {
			accountIdTv
					.setCompoundDrawablesWithIntrinsicBounds(
							0, 0,
							0, 0);

		}
		// The VIP icon is hidden for level 0 or less; otherwise LevelIconUtils chooses it from the
		// level.
		if (userInfo.getVipLevel() > 0) {
			vipLevelIv.setVisibility(View.VISIBLE);
			vipLevelIv.setImageResource(LevelIconUtils.getVipIcon(userInfo.getVipLevel()));
		} else {
			vipLevelIv.setVisibility(View.GONE);
		}
		followNumTv.setText(String.valueOf(userInfo.getFollowingNum()));
		fansNumTv.setText(String.valueOf(userInfo.getFollowedNum()));
		familyNumTv.setText(String.valueOf(userInfo.getFamilyNum()));
	}

}
