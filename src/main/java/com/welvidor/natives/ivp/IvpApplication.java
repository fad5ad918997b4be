/*
 * Application entry point. It wires the image, chat, share, push and analytics callbacks into the
 * SDK clients and keeps a static context. It also offers helpers that fetch activity, badge and
 * car data into CommonDataManager. The static fetch helpers use appContext, so they work only
 * after onCreate has assigned it.
 */
package com.welvidor.natives.ivp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.push.Push;
import com.tencent.qcloud.timchat.ImLoginHelper;
import com.umeng.message.PushAgent;

import app.image.ImSdk;
import app.image.ImiSdkClient;
import app.image.ImiSdkDelegate;

import app.prefs.SharedPrefs;

import callback.ActivityCallback;
import callback.FragmentCallback;
import callback.ShareLauncher;

import app.support.AnalyticsUtil;
import app.support.ShareUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

/**
 * Application的入口类
 */
public class IvpApplication extends Application {
	private static final String TAG = "IvpApplication";
	public static Context appContext;
	private Toast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		// Lowers Glide's memory use at app start.
		Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
		ImLoginHelper.getInstance().init(this);

		// The test-server switch that Title's toggle saves turns on the servers set in the
		// "parenting" preferences (base_url0 and ServerUrls' keys).
		boolean isTest = (Boolean) SharedPrefs.getValue(this, "isTest", false);

		// shareWhere 0 to 3 picks QQ, Qzone, Weixin or Weixin moments, and other values share
		// nothing.
		ImSdk.init(this, isTest)
				.setAppId("0")
				.setChannel(getPackageName())
				.setConfig(new ShareLauncher() {
					@Override
					public void share(Activity activity, String shareUrl, String shareLop, String shareContent, String imageUrl, int shareWhere) {
						if (shareWhere == 0) {
							ShareUtil.shareToQq(activity, shareUrl, shareLop,
									shareContent, imageUrl);
						} else if (shareWhere == 1) {
							ShareUtil.shareToQzone(activity, shareUrl, shareLop,
									shareContent, imageUrl);
						} else if (shareWhere == 2) {
							ShareUtil.shareToWeixin(activity, shareUrl, shareLop,
									shareContent, imageUrl);
						} else if (shareWhere == 3) {
							ShareUtil.shareToWeixinMoments(activity, shareUrl, shareLop,
									shareContent, imageUrl);
						}
					}
				});

		// Links SDK events to push handling: showing refreshes the push registration, zone and
		// alias, dismissing clears stored notifications, and messages are passed on as
		// notifications.
		ImiSdkClient.getInstance().setMediaController(new ActivityCallback() {
			@Override
			public void onShow() {
				Push.getInstance().updateRegisterIdByNet();
				Push.getInstance().setZone();
				Push.getInstance().addUmengAlias();
			}

			@Override
			public void onDismiss() {
				Push.getInstance().removeNotificationSp();
			}

			@Override
			public void onMessage(String json) {
				Push.getInstance().specialNotificationArrival(
						IvpApplication.this, json);
			}

			@Override
			public void onAttach(Activity activity) {
				PushAgent.getInstance(activity).onAppStart();
			}

			@Override
			public void onToggle(boolean isTest) {
				PushAgent.getInstance(IvpApplication.this).setDebugMode(isTest);
			}
		});

		// Fragment selection from the SDK opens the bind-mobile screen with the given fragment id.
		ImiSdkClient.getInstance().setFragmentHelper(new FragmentCallback() {
			@Override
			public void onFragmentSelected(Fragment fragment, Context context,
					int fragmentId) {
				IvpBindMobileActivity.start(fragment, context, fragmentId);
			}
		});

		// Activity start and stop go to AnalyticsUtil. A host id is focused on start and
		// unfocused on stop.
		ImiSdkDelegate.setListener(new ImiSdkDelegate.Listener() {
			@Override
			public void onStart(Activity activity) {
				AnalyticsUtil.onResume(activity);
			}

			@Override
			public void onStop(Activity activity) {
				AnalyticsUtil.onPause(activity);
			}

			@Override
			public void onStartWith(String hostId) {
				Push.getInstance().focusHostId(hostId, true);
			}

			@Override
			public void onStopWith(String hostId) {
				Push.getInstance().focusHostId(hostId, false);
			}
		});
		// Assigned after the SDK setup; code that reads appContext before this line sees null.
		appContext = this;
		Push.getInstance().init(this);
		Cocos2dxHelper.initByApplication(this);
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs MultiDex in attachBaseContext, which runs before onCreate, so classes in
		// secondary dex files can load.
		android.support.multidex.MultiDex.install(this);
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the one showing instead of stacking up.
	 */
	public void showToast(String str) {
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		toast.setText(str);
		toast.show();
	}

	public void showToastMessage(String str) {
		if (toast == null) {
			toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
		
	}

	/**
	 * Request 2165 with user id 0. If "hasActivity" is 1, the "activities" string is cached in
	 * cachedVersion; otherwise cachedVersion is set to null and cachedIndex to the flag (0 when
	 * the field is missing).
	 */
	public static void fetchActivityInfo() {
		RtHttpClient.create(appContext).setObservable(
				ChannelApi.requestFourth(ApiRequestFactory.userIdParams(0),
						2165))
				.execute(new ResponseCallback() {
					@Override
					public void onNext(Object o) {
						handleResult((JSONObject) o);
					}

					public void handleResult(JSONObject jsonObject) {
						CommonDataManager.cachedIndex = jsonObject.optInt("hasActivity", 0);
						if (CommonDataManager.cachedIndex == 1) {
							CommonDataManager.cachedVersion = jsonObject.optString(
									"activities", "");
						} else {
							CommonDataManager.cachedVersion = null;
						}
					}
				});
	}

	/**
	 * Marks the web view as ready, then sends two separate requests whose responses may arrive in
	 * either order. Request 2183 sends the stored badge version and 2184 the stored car version,
	 * and each response is saved by CommonDataManager.
	 */
	public static void loadStartupData() {
		CommonDataManager.webViewReady = true;
		RtHttpClient.create(appContext).setObservable(
				ChannelApi.requestFourth(ApiRequestFactory.userVersionParams(
						CommonDataManager.getUserInfo(appContext).userId,
						CommonDataManager.getBadgeVersion(appContext)),
						2183)).execute(
				new ResponseCallback() {
					@Override
					public void onNext(Object o) {
						handleResult((JSONObject) o);
					}

					public void handleResult(JSONObject jsonObject) {
						CommonDataManager.saveBadgeInfos(jsonObject,
								appContext);
					}
				});
			
		RtHttpClient.create(appContext).setObservable(
				ChannelApi.requestFourth(ApiRequestFactory.userVersionParams(
						CommonDataManager.getUserInfo(appContext).userId,
						CommonDataManager.getCarVersion(appContext)),
						2184)).execute(
				new ResponseCallback() {
					@Override
					public void onNext(Object o) {
						handleResult((JSONObject) o);
					}

					public void handleResult(JSONObject jsonObject) {
						CommonDataManager.saveCarInfos(jsonObject, appContext);
					}
				});
	}

}
