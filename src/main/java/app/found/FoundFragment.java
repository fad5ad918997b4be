/*
 * Builds a menu screen whose entries open mall web pages, gifts, family pages, two fruit games, an
 * external buyu game, sharing, aristocrat authentication, anchor certification and search. Channel
 * checks, login state, stored switches and the user's type decide which entries are shown, and
 * refresh re-evaluates them. Every click is routed through onClick by view id. loadGameToken fills
 * token and gameUrl, which openGameBuyu uses either to launch the installed external app or to
 * offer a download. EventBus registration in onResume and removal in onStop deliver sticky
 * gift-list events to a badge on the gift entry.
 */
package app.found;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welvidor.natives.ivp.IvpBindMobileActivity;
import com.welvidor.natives.ivp.IvpHallPageShareActivity;
import com.welvidor.natives.ivp.IvpSearchActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftResponse;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruit2Activity;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.family.IvpFamilyHomeActivity;
import com.welvidor.natives.ivp.family.IvpFamilyRankListActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.found.child.FoundGiftActivity;
import com.welvidor.natives.ivp.mainpage.found.child.IvpCertificationActivity;
import com.welvidor.natives.ivp.mainpage.widget.FindItemLayout;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ChannelApi;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends MainBaseFragment {
	private final String logTag = "IvpFoundFragment";

	/**
	 * Request code for the bind-mobile screen; onActivityResult matches it to continue on to
	 * certification.
	 */
	public static int bindMobileRequestCode = 1001;
	private FindItemLayout giftItem;
	private FindItemLayout anchorItem;
	// 水果机
	private View gameItem;
	// 水果机2
	private View game2Item;
	// 捕鱼
	private View gameBuyuItem;
	// 贵族认证
	private FindItemLayout aristocratItem;

	/**
	 * Built on first use by showBindPhoneDialog and then reused for every later prompt.
	 */
	private CustomAlertDialog bindDialog;
	/**
	 * Filled only by a successful token response; null until then, and an empty string if the
	 * response lacks the key.
	 */
	private String token;
	/**
	 * Download address for the external game, taken from the same response as token; openGameBuyu
	 * offers a download only when it is non-empty.
	 */
	private String gameUrl;

	/**
	 * Zero means this fragment instance has not enqueued a download yet; otherwise it holds the id
	 * returned by enqueueDownload.
	 */
	private long downloadId = 0;

	@Override
	protected void setupWidgets() {
		super.setupWidgets();
		// The layout must be inflated first, because every lookup below searches rootView.
		rootView = layoutInflater.inflate(R.layout.ivp_fragment_found, container, false);

		rootView.findViewById(R.id.find_module_item_mall).setOnClickListener(this);
		// On this channel the one-yuan mall entry is hidden and gets no click listener.
		if (SystemUtils.isChannel7721()) {
			rootView.findViewById(R.id.find_module_item_one_yuan_mall).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.find_module_item_one_yuan_mall).setOnClickListener(this);
		}
		giftItem = rootView.findViewById(R.id.find_module_item_gift);
		giftItem.setOnClickListener(this);
		if (ProtocolUtils.fromType == 1114) {
			rootView.findViewById(R.id.find_module_item_family).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.find_module_item_family).setOnClickListener(this);

		}
		gameItem = rootView.findViewById(R.id.find_module_item_game);
		gameItem.setOnClickListener(this);
		refreshGameItem();

		game2Item = rootView.findViewById(R.id.find_module_item_game2);
		game2Item.setOnClickListener(this);
		// Toggles game2Item, not the buyu entry, so it must run after game2Item is looked up.
		refreshGameBuyuItem();

		gameBuyuItem = rootView.findViewById(R.id.find_module_item_game_buyu);
		gameBuyuItem.setOnClickListener(this);

		rootView.findViewById(R.id.find_module_item_family).setOnClickListener(FoundFragment.this);

		//贵族认证
		aristocratItem = rootView.findViewById(R.id.find_module_item_aristocrat_auth);
		// The aristocrat entry gets its click listener only when refreshAristocratItem finds a
		// positive state.
		refreshAristocratItem();

		anchorItem = rootView.findViewById(R.id.find_module_item_become_anchor);

		if (SystemUtils.isChannelGroupOne()) {
			rootView.findViewById(R.id.find_module_item_sharing).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.find_module_item_sharing).setOnClickListener(this);
		}

		refreshAnchorItem();

		// Runs last because its callbacks change gameBuyuItem, which must already be looked up.
		loadGameToken();
	}

	private void refreshAnchorItem() {
		// Shown only when fromType is 1110, a user is logged in and userType is not 1; the
		// listener is attached only in the visible branch.
		if (ProtocolUtils.fromType != 1110 || !isLoggedIn() || CommonDataManager.getUserInfo(context).userType == 1) {
			anchorItem.setVisibility(View.GONE);
		} else {
			anchorItem.setOnClickListener(this);
			anchorItem.setVisibility(View.VISIBLE);
		}
	}

	private void refreshGameItem() {
		// Needs the fruit switch to be on and userType not to be 1.
		if (CommonDataManager.isFruitSwitchOn(getContext()) && !isProhibited()) {
			gameItem.setVisibility(View.VISIBLE);
		} else {
			gameItem.setVisibility(View.GONE);
		}
	}

	private void refreshGameBuyuItem() {
		// Requires a non-empty fruit2LoginInfo as well, the same value openFruit2Game checks
		// before starting the game.
		if (CommonDataManager.isFruit2SwitchOn(getContext()) && !TextUtils.isEmpty(CommonDataManager.getUserInfo(getContext()).fruit2LoginInfo)
				&& !isProhibited()) {
			game2Item.setVisibility(View.VISIBLE);
		} else {
			game2Item.setVisibility(View.GONE);
		}
	}

	private void refreshAristocratItem() {
		int state = CommonDataManager.getAristocratAuth(getContext());

		// Any positive state shows the entry with that state; zero or negative hides it. Clicking
		// stores 2, so the entry stays visible afterwards.
		if (state > 0) {
			aristocratItem.setVisibility(View.VISIBLE);
			aristocratItem.setAristocratAuthState(state);
			aristocratItem.setOnClickListener(this);
		} else {
			aristocratItem.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Skips every refresh while the fragment has no context, since each helper below reads
		// user data through it.
		if (getContext() == null) {
			return;
		}

		refreshGameItem();
		refreshGameBuyuItem();
		refreshAnchorItem();
		refreshAristocratItem();
		// The token is requested again on each refresh, so the buyu entry follows login changes.
		loadGameToken();
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		titleBar.setCenterTv(getString(R.string.imi_fragment_found));
		// The search icon shares this fragment's click handler and is matched by the title_search
		// case.
		titleBar.getIvSearch().setOnClickListener(this);
	}

	@Override
	protected void initPage() {
		super.initPage();
	}

	@Override
	protected void setupData() {
		super.setupData();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.find_module_item_one_yuan_mall:
				openOneYuanMall();
				break;
			case R.id.find_module_item_gift:
				// A guest is sent into the login flow by checkLogin instead of opening the gift
				// page.
				if (checkLogin()) {
					FoundGiftActivity.start(context);
				}
				break;
			case R.id.find_module_item_mall:
				IvpMallActivity.start(context, "1", "");
				break;

			case R.id.find_module_item_family:
				openFamily();
				break;

			case R.id.find_module_item_game:
				openFruitGame();
				break;

			case R.id.find_module_item_game2:
				openFruit2Game();
				break;

			case R.id.find_module_item_sharing:
				Logger2.info(logTag, "menu_share_wx");
				if (checkLogin()) {
					startActivity(new Intent(getActivity(), IvpHallPageShareActivity.class));
				}
				break;
			case R.id.find_module_item_game_buyu:
				openGameBuyu();
				break;

            case R.id.find_module_item_aristocrat_auth:
				// Stores state 2 before opening the page; onResume then redraws the entry with
				// that state after the user comes back.
				CommonDataManager.setAristocratAuth(getContext(), 2);

				Intent intent = new Intent(getContext(), IvpWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("actUrl", CommonDataManager.getAristocratAuthUrl(getContext()));
				bundle.putString("title", getString(R.string.imi_found_aristocrat_auth));
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			case R.id.find_module_item_become_anchor:
				// Without a bound mobile number the bind dialog appears; after a successful
				// binding onActivityResult opens certification instead.
				if (checkBindPhoneNumber()) {
					IvpCertificationActivity.start(getContext());
				}
				break;
			case R.id.title_search:
				IvpSearchActivity.start(getActivity());
				break;

			default:
				break;
		}
	}

	/**
	 * A userType of exactly 1 (host) counts as prohibited; any other value does not.
	 */
	private boolean isProhibited() {
		return CommonDataManager.getUserInfo(getContext()).userType == 1;
	}

	private int getUserScore() {
		return CommonDataManager.getUserInfo(getContext()).richLevel;
	}

	private int getUserId() {
		return CommonDataManager.getUserInfo(getContext()).userId;
	}

	private boolean checkBindPhoneNumber() {
		Logger2.debug(logTag, "checkIfIsBindPhoneNumber:" + CommonDataManager.getUserInfo(context).mobileNo);
		// An empty mobile number shows the bind dialog and returns false, so callers go on only
		// when the result is true.
		boolean hasBindMobile = isNotEmpty(CommonDataManager.getUserInfo(context).mobileNo);
		if (!hasBindMobile) {
			showBindPhoneDialog();
			return false;
		} else {
			return true;
		}
	}

	
	private boolean isLoggedIn() {
		// Positive id means logged in; a zero or negative id counts as a guest.
		return CommonDataManager.getUserId() > 0;
	}

	private void openOneYuanMall() {
		String url = ServerUrls.getWxUrl() + "/oneBuyAct/index";
		openWebPage(url, getString(R.string.imi_one_yuan_mall));
	}

	private void openWebPage(String url, String title) {
		Logger2.debug(logTag, "==> startWeb: " + url);
		Intent intent = new Intent(getActivity(), IvpWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("actUrl", url);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * A positive userId passes. Otherwise the host activity is asked to log in and false is
	 * returned; the cast requires that activity to be an IvpMainActivity.
	 */
	private boolean checkLogin() {
		int userId = CommonDataManager.getUserInfo(getContext()).userId;
		if (userId > 0) {
			return true;
		} else {
			IvpMainActivity mainActivity = (IvpMainActivity) getActivity();
			if (mainActivity != null) {
				mainActivity.doLogin();
			}
			return false;
		}
	}

	private void openFamily() {
		// 判断是否登录跳转
		int userId = CommonDataManager.getUserInfo(getContext()).userId;

		// Logged-in users have their families fetched asynchronously; guests go straight to the
		// popular family list.
		if (userId > 0) {
			IvpFamilyHomeActivity.loadUserFamilies(getContext(), userId, new IvpFamilyHomeActivity.FamilyInfoListener() {
				@Override
				public void onResponse(String result) {
					handleFamilyResponse(result);
				}
			});
		} else {
			IvpFamilyRankListActivity.start(getContext(), IvpFamilyHomeActivity.FamilyListType.Popular);
		}
	}

	/**
	 * Invalid JSON is printed and leaves responseObject null, so nothing happens. Code "200" with
	 * hasFamily 1 opens that family's home page, and any other hasFamily opens the popular list.
	 * Codes "401" and "10032" show a session-error toast and restart login; every other code is
	 * ignored.
	 */
	private void handleFamilyResponse(String responseString) {

		JSONObject responseObject = null;
		try {
			responseObject = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (responseObject != null) {
			String code = responseObject.optString("code");
			if (code.equals("200")) {
				JSONObject dataObject = responseObject.optJSONObject("data");
				if (dataObject.optInt("hasFamily") == 1) {
					// 如果有家族

					int familyId = dataObject.optInt("familyId");
					String familyName = dataObject.optString("familyBadgeWord");
					int familyPosition = dataObject.optInt("userBadgeType");
					boolean isEmcee = (dataObject.optInt("isEmcee") == 1);

					JSONArray gustFamilyIdsArray = dataObject.optJSONArray("gustFamilyIds");

					List<Bundle> gustFamilies = new ArrayList<>();
					if (gustFamilyIdsArray != null) {
						int gustCount = gustFamilyIdsArray.length();
						if (gustCount > 0) {
							for (int i = 0; i < gustCount; ++i) {
								JSONObject gustFamilyIdObject = gustFamilyIdsArray.optJSONObject(i);
								int gustFamilyId = gustFamilyIdObject.optInt("familyId");
								String gustFamilyName = gustFamilyIdObject.optString("familyName");

								Bundle gustFamily = new Bundle();
								gustFamily.putInt("familyId", gustFamilyId);
								gustFamily.putString("familyName", gustFamilyName);

								gustFamilies.add(gustFamily);
							}
						}
					}

					// Only familyId is passed to the family home page.
					IvpFamilyHomeActivity.start(getContext(), familyId);
				} else {
					// 如果无家族
					IvpFamilyRankListActivity.start(getContext(), IvpFamilyHomeActivity.FamilyListType.Popular);
				}
			} else {
				// 登录更换
				if (code.equals("401") || code.equals("10032")) {
					Toast.makeText(getActivity(), getString(R.string.imi_toast_common_session_error), Toast.LENGTH_SHORT).show();
					// 更换身份
					IvpMainActivity mainActivity = (IvpMainActivity) getActivity();
					if (mainActivity != null) {
						mainActivity.doLogin();
					}
				}
			}
		}
	}


	private void openFruitGame() {
		// 判断是否登录跳转
		int userId = CommonDataManager.getUserInfo(getContext()).userId;
		String nickname = CommonDataManager.getUserInfo(getContext()).nickName;

		// Only a negative userId prompts for login; zero or any positive id goes on to the type
		// check.
		if (userId < 0) {
			IvpMainActivity mainActivity = (IvpMainActivity) getActivity();
			if (mainActivity != null) {
				mainActivity.showLoginPromptDlg(2333);
			}
		} else {

			// A user of type 1 gets a toast instead of the game.
			if (isProhibited()) {
				Toast.makeText(getActivity(), R.string.imi_chatroom_fruit_prohibit, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), IvpFruitActivity.class);

				Bundle bundle = new Bundle();
				Logger2.info(logTag, String.format("==> profile: %d, %s", userId, nickname));
				bundle.putInt("uid", userId);
				bundle.putString("nickname", nickname);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	private void openFruit2Game() {
		int userId = CommonDataManager.getUserInfo(getContext()).userId;
		String nickname = CommonDataManager.getUserInfo(getContext()).nickName;
		String fruit2LoginInfo = CommonDataManager.getUserInfo(getContext()).fruit2LoginInfo;

		// A negative id or an empty fruit2LoginInfo prompts for login, so the game never starts
		// without login info.
		if (userId < 0 || TextUtils.isEmpty(fruit2LoginInfo)) {
			IvpMainActivity mainActivity = (IvpMainActivity) getActivity();
			if (mainActivity != null) {
				mainActivity.showLoginPromptDlg(2333);
			}
		} else {

			if (isProhibited()) {
				Toast.makeText(getActivity(), R.string.imi_chatroom_fruit_prohibit, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), IvpFruit2Activity.class);

				Bundle bundle = new Bundle();
				Logger2.info(logTag, String.format("==> profile: %d, %s", userId, nickname));
				// Only the login info is passed on; userId and nickname are just logged.
				bundle.putString("fruit2LoginInfo", fruit2LoginInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 请求捕鱼游戏token
	 */
	private void loadGameToken() {
		// Guests get no request, and the buyu entry is hidden at once.
		if (CommonDataManager.getUserId() > 0) {
			RtHttpClient.create(getContext())
					.setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdParams(CommonDataManager.getUserId()), 163 + 2200))
					.execute(new ResponseCallback() {
						@Override
						public void onNext(Object response) {
							// The cast requires this API to deliver a JSONObject.
							handleToken((JSONObject) response);
						}

						public void handleToken(JSONObject response) {
							token = response.optString("token");
							Logger2.debug("FoundGameBuyu", "get token");
							gameUrl = response.optString("url");
							// The entry is shown only when both token and url are non-empty. For
							// example, a response with a token but no url hides it.
							if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(gameUrl)) {
								gameBuyuItem.setVisibility(View.VISIBLE);
							} else {
								gameBuyuItem.setVisibility(View.GONE);
							}
						}

						@Override
						public void onError(Throwable e) {
							// Any failure hides the entry but leaves token and gameUrl at their
							// previous values.
							gameBuyuItem.setVisibility(View.GONE);
						}
					});
		} else {
			gameBuyuItem.setVisibility(View.GONE);
		}
	}


	private void openGameBuyu() {
		String packageName = "com.qw.aimizhibo.and";
		// An installed app is started through an explicit class name, with the user id widened to
		// long plus the token and nickname.
		if (SystemUtils.isPackageInstalled(getContext(), packageName)) {
			Intent intent = new Intent();
			intent.setClassName(packageName, "com.qw.aimizhibo.and.MainActivity");
			intent.putExtra("uid", (long)CommonDataManager.getUserId());
			intent.putExtra("token", token);
			intent.putExtra("nickname", CommonDataManager.getUserInfo(getContext()).nickName);
			Logger2.debug("FoundGameBuyu", "start com.qw.aimizhibo.and.MainActivity");

			startActivity(intent);
		} else {
			// If this instance already enqueued a download and the preferences hold a non-empty
			// entry under its id, a "downloading" toast is shown and nothing is enqueued again.
			if (downloadId > 0) {
				SharedPreferences sharedPreferences = context.getSharedPreferences("downLoadList", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				String urlFileName = sharedPreferences.getString(String.valueOf(downloadId), "");
				if (!TextUtils.isEmpty(urlFileName)) {
					ToastUtils.showToast(context, R.string.imi_downloading);
					return;
				}
			}
			// With no gameUrl, tapping the entry does nothing when the app is missing.
			if (!TextUtils.isEmpty(gameUrl)) {
				new CustomAlertDialog.Builder(context)
						.setTitle(getResources().getString(R.string.imi_const_tip_tip))
						.setMessage(context.getResources().getString(R.string.imi_found_game_buyu_has_not_install))
						.setNegativeButton(getResources().getString(R.string.imi_common_button_cancel), null)
						.setPositiveButton(getResources().getString(R.string.imi_common_button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming enqueues the download and keeps its id for the
								// duplicate check above.
								downloadId = SystemUtils.enqueueDownload(getContext(), gameUrl);
							}
						})
						.create().show();
			}
		}
	}

	/**
	 * Sticky, so the latest gift response already posted is delivered on the main thread as soon
	 * as the fragment registers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void getFoundGiftList(FoundGiftResponse responseData) {
		// A non-null, non-empty result list shows the gift badge; null or empty hides it.
		if (responseData.getResult() != null && responseData.getResult().size() > 0) {
			giftItem.setFoundGiftVisible(View.VISIBLE);
		} else {
			giftItem.setFoundGiftVisible(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run many times, and EventBus throws when an already registered subscriber
		// registers again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Redraws the aristocrat entry after returning, for example from the page that set its
		// state to 2.
		refreshAristocratItem();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onResume; the sticky gift event is delivered again on the
		// next resume.
		EventBus.getDefault().unregister(this);
	}

	public void showBindPhoneDialog() {
		if (bindDialog == null) {
			bindDialog = new CustomAlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.imi_const_tip_tip))
					.setMessage(context.getResources().getString(R.string.imi_certification_check_mobile_num))
					.setNegativeButton(getResources().getString(R.string.imi_certification_check_mobile_num_false), null)
					.setPositiveButton(getResources().getString(R.string.imi_certification_check_mobile_num_true), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The fragment is passed so the result comes back to its
							// onActivityResult with bindMobileRequestCode.
							IvpBindMobileActivity.start(FoundFragment.this, context, bindMobileRequestCode);
						}
					}).create();
		}
		bindDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.debug(logTag, "requestCode:" + requestCode + "---------" + "resultCode:" + resultCode);
		// Only a RESULT_OK from the bind screen continues to certification; cancelling leaves the
		// user here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == bindMobileRequestCode) {
				// 绑定手机
			    IvpCertificationActivity.start(context);
			}
		}
	}
}
