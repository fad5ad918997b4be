/*
 * Resolves and stores the base addresses of the backend services and builds the request parameter
 * maps and H5 page URLs sent to them. Each service address lives in a static field. initUrls fills
 * it from preferences under a region-suffixed key. When nothing is stored, it falls back to a
 * built-in default chosen from ProtocolUtils.enabled, ProtocolUtils.fromType and the region from
 * ProtocolUtils.getDivide(). Setters normalize and persist a server-supplied address, and getters
 * fill in the default when the field is empty. The remaining static helpers combine these
 * addresses, relative path constants and user and session values into parameter maps or query
 * strings.
 */
package params;

import android.content.Context;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.ImiRequestMap;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrls {

	//存放大区区域
	private static final String PROXY_URL_KEY = "proxy_url";
	/**
	 * Base preference key names. versionedKey adds a region suffix before every read and write, so
	 * the same name holds one stored value per region.
	 */
	private static final String FRUIT_URL_KEY = "fruit_url";
	private static final String FRUIT2LOGIN_URL_KEY = "fruit2Login_url";
	private static final String FRUIT2_URL_KEY = "fruit2_url";
	private static final String ROLLER_URL_KEY = "roller_url";
	private static final String LOOT_URL_KEY = "loot_url";
	private static final String WX_URL_KEY = "wx_url";
	private static final String STATIC_URL_KEY = "static_url";
	private static final String IM_URL_KEY = "im_url";
	private static final String NN_URL_KEY = "nn_url";
	
	
	/**
	 * Each service has four default variants: dev, main app, second-region app and partner. The
	 * default* methods below pick one of them.
	 */
	private static final String FRUIT_DEV_URL = "http://fruit.devserver.example/";
	private static final String FRUIT_APP_URL = "http://fruit.appserver.example/";
	private static final String FRUIT_S2_APP_URL = "http://s2fruit.appserver.example/";
	private static final String FRUIT_PARTNER_URL = "http://mmfruit.partner.example:8080/";
	
	private static final String LOOT_DEV_URL = "http://loot.devserver.example/";
	private static final String LOOT_APP_URL = "http://loot.appserver.example/";
	private static final String LOOT_S2_APP_URL = "http://s2loot.appserver.example/";
	private static final String LOOT_PARTNER_URL = "http://mmloot.partner.example/";
	
	private static final String ROLLER_DEV_URL = "http://zhuanpan.devserver.example/";
	private static final String ROLLER_APP_URL = "http://zhuanpan.appserver.example/";
	private static final String ROLLER_S2_APP_URL = "http://s2zhuanpan.appserver.example/";
	private static final String ROLLER_PARTNER_URL = "http://mmzhuanpan.partner.example/";
	
	private static final String WX_DEV_URL = "http://wx.devserver.example/";
	private static final String WX_APP_URL = "http://wx.appserver.example/";
	private static final String WX_S2_APP_URL = "http://s2wx.appserver.example/";
	private static final String WX_PARTNER_URL = "http://mmweixin.partner.example/";

	private static final String PROXY_DEV_URL = "http://proxy.devserver.example/";
	private static final String PROXY_APP_URL = "http://proxy.appserver.example/";
	private static final String PROXY_S2_APP_URL = "http://s2proxy.appserver.example/";
	private static final String PROXY_PARTNER_URL = "http://mmproxy.partner.example:8080/";
	
	private static final String STATIC_DEV_URL = "http://static.devserver.example/ivp/";
	private static final String STATIC_CDN_URL = "https://cdnstatic.live.example/ivp/";
	private static final String STATIC_CDN_ALT_URL = "https://cdnstatic.live.example/ivp/";
	private static final String STATIC_PARTNER_URL = "http://mmstatic.partner.example/ivp/";

	
	private static final String IM_DEV_URL = "http://imserver.devserver.example/";
	private static final String IM_RELEASE_URL = "http://im.live.example/";
	private static final String IM2_RELEASE_URL = "http://im2.live.example/";
	private static final String IM_PARTNER_URL = "http://mmimserver.partner.example/";
	
	/**
	 * The NN entries are host or host:port values with no scheme and no trailing slash. The URL
	 * defaults above all end in '/'.
	 */
	private static final String NN_DEV_HOST = "niuniu.devserver.example:8001";
	private static final String NN_APP_HOST = "niuniu.appserver.example:80";
	private static final String NN_S2_APP_HOST = "s2niuniu.appserver.example:8005";
	private static final String NN_PARTNER_HOST = "niuniu.partner.example";


	/**
	 * Current addresses, shared by every caller of this class. Each one stays null until initUrls,
	 * a setter or a getter fills it.
	 */
	private static String fruitUrl;
	private static String fruit2LoginUrl;
	private static String fruit2Url;
	private static String rollerUrl;
	private static String lootUrl;
	private static String wxUrl;
	private static String proxyUrl;
	private static String staticUrl;
	private static String imUrl;
	private static String nnUrl;
	
	/**
	 * Checks run in a fixed order. Dev mode wins over fromType 1114, which wins over a region
	 * above 1; if none applies, the main app address is returned. For example, enabled false,
	 * fromType 1114 and divide 2 gives the partner address. Every default* method below follows
	 * this same order.
	 */
	private static String defaultFruitUrl() {
		if(ProtocolUtils.enabled) {
			return FRUIT_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return FRUIT_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return FRUIT_S2_APP_URL;
		}
		return FRUIT_APP_URL;
	}
	
	private static String defaultRollerUrl() {
		if(ProtocolUtils.enabled) {
			return ROLLER_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return ROLLER_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return ROLLER_S2_APP_URL;
		}
		return ROLLER_APP_URL;
	}
	
	
	private static String defaultLootUrl() {
		if(ProtocolUtils.enabled) {
			return LOOT_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return LOOT_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return LOOT_S2_APP_URL;
		}
		return LOOT_APP_URL;
	}
	
	private static String defaultProxyUrl() {
		if(ProtocolUtils.enabled) {
			return PROXY_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return PROXY_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return PROXY_S2_APP_URL;
		}
		return PROXY_APP_URL;
	}

	/**
	 * Uses the same order, but the two non-dev, non-partner branches choose between the two CDN
	 * constants by region.
	 */
	private static String defaultStaticUrl() {
		if(ProtocolUtils.enabled) {
			return STATIC_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return STATIC_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return STATIC_CDN_URL;
		}
		return STATIC_CDN_ALT_URL;
	}

	public static String defaultWxUrl() {
		if(ProtocolUtils.enabled) {
			return WX_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return WX_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return WX_S2_APP_URL;
		}
		return WX_APP_URL;
	}
	
	public static String defaultImUrl() {
		if(ProtocolUtils.enabled) {
			return IM_DEV_URL;
		}
		if(ProtocolUtils.fromType == 1114) {
			return IM_PARTNER_URL;
		}
		if(ProtocolUtils.getDivide()>1) {
			return IM2_RELEASE_URL;
		}
		return IM_RELEASE_URL;
	}

	/**
	 * Returns a host rather than a URL, so the result has no trailing slash, matching what
	 * setNnUrl stores.
	 */
	public static String defaultNnHost() {
		if(ProtocolUtils.enabled) {
			return NN_DEV_HOST;
		}
		if(ProtocolUtils.fromType == 1114) {
			return NN_PARTNER_HOST;
		}
		if(ProtocolUtils.getDivide()>1) {
			return NN_S2_APP_HOST;
		}
		return NN_APP_HOST;
	}
	
	// Preference keys carry the region number, or "0" in dev mode
	private static String versionedKey(String key) {
		// For FRUIT_URL_KEY with divide 2 this gives "fruit_url2". In dev mode it gives
		// "fruit_url0" whatever the region, so dev and each region keep separate stored addresses.
		return ProtocolUtils.enabled ? key + "0" : key + ProtocolUtils.getDivide();
	}
	
	/**
	 * The keys read and the fallbacks both depend on the ProtocolUtils state at the moment of this
	 * call. Fields keep their values until initUrls or a setter runs again, so a later mode or
	 * region change has no effect on them.
	 */
	public static void initUrls(Context context){
		fruitUrl = PreferenceHelper.getString3(versionedKey(FRUIT_URL_KEY), context);
		if(TextUtils.isEmpty(fruitUrl)) {
			fruitUrl = defaultFruitUrl();
		}
		
		// The two fruit2 addresses have no built-in default. They stay as stored, possibly empty
		// or null, until their setters run.
		fruit2LoginUrl = PreferenceHelper.getString3(versionedKey(FRUIT2LOGIN_URL_KEY), context);
		
		fruit2Url = PreferenceHelper.getString3(versionedKey(FRUIT2_URL_KEY), context);
		
		rollerUrl = PreferenceHelper.getString3(versionedKey(ROLLER_URL_KEY), context);
		if(TextUtils.isEmpty(rollerUrl)) {
			rollerUrl = defaultRollerUrl();
		}
		
		lootUrl = PreferenceHelper.getString3(versionedKey(LOOT_URL_KEY), context);
		if(TextUtils.isEmpty(lootUrl)) {
			lootUrl = defaultLootUrl();
		}
		
		wxUrl = PreferenceHelper.getString3(versionedKey(WX_URL_KEY), context);
		if(TextUtils.isEmpty(wxUrl)) {
			wxUrl = defaultWxUrl();
		}
		
		proxyUrl = PreferenceHelper.getString3(versionedKey(PROXY_URL_KEY), context);
		if(TextUtils.isEmpty(proxyUrl)) {
			proxyUrl = defaultProxyUrl();
		}
		
		staticUrl = PreferenceHelper.getString3(versionedKey(STATIC_URL_KEY), context);
		if(TextUtils.isEmpty(staticUrl)) {
			staticUrl = defaultStaticUrl();
		}

		imUrl = PreferenceHelper.getString3(versionedKey(IM_URL_KEY), context);
		if(TextUtils.isEmpty(imUrl)) {
			imUrl = defaultImUrl();
		}

		nnUrl = PreferenceHelper.getString3(versionedKey(NN_URL_KEY), context);
		if(TextUtils.isEmpty(nnUrl)) {
			nnUrl = defaultNnHost();
		}
		
	}
	

	/**
	 * Ignores null or empty input and leaves both the field and the stored value unchanged.
	 * Otherwise it makes sure the address ends with one slash so relative paths can be appended;
	 * for example, "host/api" becomes "host/api/". It then writes the result under the current
	 * region's key. The setters below repeat this pattern for their own field and key.
	 */
	public static void setFruitUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.fruitUrl = server + "/";
			} else {
				ServerUrls.fruitUrl = server;
			}
			PreferenceHelper.putString(versionedKey(FRUIT_URL_KEY), ServerUrls.fruitUrl, context);
		} 
	}
	
	public static void setFruit2Url(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.fruit2Url = server + "/";
			} else {
				ServerUrls.fruit2Url = server;
			}
			PreferenceHelper.putString(versionedKey(FRUIT2_URL_KEY), ServerUrls.fruit2Url, context);
		} 
	}
	
	public static void setFruit2LoginUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.fruit2LoginUrl = server + "/";
			} else {
				ServerUrls.fruit2LoginUrl = server;
			}
			PreferenceHelper.putString(versionedKey(FRUIT2LOGIN_URL_KEY), ServerUrls.fruit2LoginUrl, context);
		} 
	}
	
	public static void setRollerUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.rollerUrl = server + "/";
			} else {
				ServerUrls.rollerUrl = server;
			}
			PreferenceHelper.putString(versionedKey(ROLLER_URL_KEY), ServerUrls.rollerUrl, context);
		} 
	}
	
	public static void setLootUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.lootUrl = server + "/";
			} else {
				ServerUrls.lootUrl = server;
			}
			PreferenceHelper.putString(versionedKey(LOOT_URL_KEY), ServerUrls.lootUrl, context);
		} 
	}
	
	public static void setWxUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.wxUrl = server + "/";
			} else {
				ServerUrls.wxUrl = server;
			}
			PreferenceHelper.putString(versionedKey(WX_URL_KEY), ServerUrls.wxUrl, context);
		} 
	}
	
	public static void setProxyUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.proxyUrl = server + "/";
			} else {
				ServerUrls.proxyUrl = server;
			}
			PreferenceHelper.putString(versionedKey(PROXY_URL_KEY), ServerUrls.proxyUrl, context);
		} 
	}
	
	public static void setStaticUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.staticUrl = server + "/";
			} else {
				ServerUrls.staticUrl = server;
			}
			PreferenceHelper.putString(versionedKey(STATIC_URL_KEY), ServerUrls.staticUrl, context);
		} 
	}

	public static void setImUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (!server.endsWith("/")) {
				ServerUrls.imUrl = server + "/";
			} else {
				ServerUrls.imUrl = server;
			}
			PreferenceHelper.putString(versionedKey(IM_URL_KEY), ServerUrls.imUrl, context);
		} 
	}

	/**
	 * Does the opposite of the other setters and removes a single trailing slash, because this
	 * value is a host. For example, "host:8001/" becomes "host:8001", while "host//" keeps one
	 * slash.
	 */
	public static void setNnUrl(Context context, String server) {
		if (!TextUtils.isEmpty(server)) {
			if (server.endsWith("/")) {
				ServerUrls.nnUrl = server.substring(0, server.length() - 1);
			} else {
				ServerUrls.nnUrl = server;
			}
			PreferenceHelper.putString(versionedKey(NN_URL_KEY), ServerUrls.nnUrl, context);
		}
	}

	
	/**
	 * Fills in the default when the field is empty, so callers get an address even if initUrls
	 * never ran. That default is then cached and is not recomputed if the ProtocolUtils state
	 * changes later. The getters below work the same way, except the two fruit2 getters.
	 */
	public static String getFruitUrl() {
		if(TextUtils.isEmpty(fruitUrl)) {
			fruitUrl = defaultFruitUrl();
		}
		return fruitUrl;
	}

	/**
	 * Returns the field as it is, with no fallback, so the result can be null or empty.
	 */
	public static String getFruit2LoginUrl() {
		return fruit2LoginUrl;
	}
	
	public static String getFruit2Url() {
		return fruit2Url;
	}

	public static String getRollerUrl() {
		if(TextUtils.isEmpty(rollerUrl)) {
			rollerUrl = defaultRollerUrl();
		}
		return rollerUrl;
	}

	public static String getLootUrl() {
		if(TextUtils.isEmpty(lootUrl)) {
			lootUrl = defaultLootUrl();
		}
		return lootUrl;
	}

	public static String getProxyUrl() {
		if(TextUtils.isEmpty(proxyUrl)) {
			proxyUrl = defaultProxyUrl();
		}
		return proxyUrl;
	}

	public static String getStaticUrl() {
		if(TextUtils.isEmpty(staticUrl)) {
			staticUrl = defaultStaticUrl();
		}
		return staticUrl;
	}

	public static String getWxUrl() {
		if(TextUtils.isEmpty(wxUrl)) {
			wxUrl = defaultWxUrl();
		}
		return wxUrl;
	}

	public static String getImUrl() {
		if(TextUtils.isEmpty(imUrl)) {
			imUrl = defaultImUrl();
		}
		return imUrl;
	}

	public static String getNnUrl() {
		if(TextUtils.isEmpty(nnUrl)) {
			nnUrl = defaultNnHost();
		}
		return nnUrl;
	}

	/**
	 * In normal mode (not dev and fromType not 1114), returns the current static address,
	 * including any stored override. In dev mode or for fromType 1114, it returns the CDN constant
	 * and bypasses the dev and partner static defaults.
	 */
	public static String getCdnUrl() {
		if(ProtocolUtils.fromType != 1114 && !ProtocolUtils.enabled) {
			return getStaticUrl();
		} else {
			return STATIC_CDN_URL;
		}
	}

	/**
	 * Depends on the wx address ending in '/'. The tab parameter is added after buildUrl's query
	 * string, so it is joined with '&'.
	 */
	public static String getMallUrl(final String roomId, String tab) {
		String backUrl = getWxUrl() + "mall/index";
		return buildUrl(backUrl, roomId) + "&tab=" + tab;
	}

	public static String getLiaoMeiUrl(String roomId) {
		String wx_room_webpage = getWxUrl() + "liaoMei/index";
		return buildUrl(wx_room_webpage, roomId);
	}

	/**
	 * Appends the user, session, room and client parameters to an H5 url.
	 * @param url the base url of H5
	 * @return the final url
     */
	public static String buildUrl(String url, String roomId) {
		// Values are appended without URL encoding. The url must not already contain a query,
		// because '?' is always added. For roomId "12" the result ends like
		// "?userId=…&sessionId=…&roomId=12&fromType=…&v=…&vendorId=…".
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		builder.append("?userId=");
		builder.append(CommonDataManager.getUserId());
		builder.append("&sessionId=");
		builder.append(CommonDataManager.getSessionId());
		builder.append("&roomId=");
		builder.append(roomId);
		builder.append("&fromType=");
		builder.append(ProtocolUtils.fromType);
		builder.append("&v=");
		builder.append(ProtocolUtils.versionName);
		builder.append("&vendorId=");
		builder.append(ProtocolUtils.channelId);
		return builder.toString();
	}

	/**
	 * For fromType 1114, the partner page gets webId plus a "/9" suffix when isVip is true, so
	 * webId 5 gives ".../5/9". Region exactly 2, unlike the >1 checks above, returns one fixed
	 * page that ignores both webId and isVip. Other regions use the main site with the same suffix
	 * rule.
	 */
	public static String getWebUrl(int webId, boolean isVip) {
		if (ProtocolUtils.fromType == 1114) {
			return "http://3g.partner.example/" + webId + (isVip ? "/9" : "");
		} else {
			if (ProtocolUtils.getDivide() == 2) {
				return "http://mtg.live.example/index.action?from=7866";
			}
			return "http://m.live.example/" + webId + (isVip ? "/9" : "");
		}
	}
	/**
	 * Paths are relative with no leading slash, so they fit directly after a base address that
	 * ends in '/'.
	 */
	public final static String LOAD_INIT_DATA_PATH = "user/loadInitData";

	/**
	 * The session id is sent under the userSecretKey name, as in the room* helpers below.
	 */
	public static HashMap<String, String> authParams(String userId, String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("userSecretKey", sessionId);
		return params;
	}

	public final static String REFRESH_PATH = "user/refresh";

	public static HashMap<String, String> roomAuthParams(String userId,
			String roomId, String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		return params;
	}
	
	public static HashMap<String, String> roomKeyParams(String userId,
			String roomId, String userKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", userKey);
		return params;
	}
	
	public static HashMap<String, String> roomSessionParams(String userId,
			String roomId, String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		return params;
	}

	public final static String LOTTERY_PATH = "prize/lottery";

	/**
	 * doubleMultiple is sent as nextValue, and both ints are turned into strings by concatenation
	 * with "".
	 */
	public static HashMap<String, String> awardParams(String mUserId,
			String mRoomId, String mSessionId, int awardType,
			int doubleMultiple) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("roomId", mRoomId);
		params.put("userSecretKey", mSessionId);
		params.put("awardType", awardType + "");
		params.put("nextValue", doubleMultiple + "");
		return params;
	}

	public final static String GET_TIME_PATH = "prize/gettime";
	
	/**
	 * Uses ImiRequestMap rather than a plain HashMap so addCommonParams can chain its helpers onto
	 * it. The raw HashMap return type drops the generic types. userTokenParams returns exactly
	 * this map.
	 */
	public static HashMap tokenParams(String token) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		addCommonParams(params);
		return params;
	}
	
	public static HashMap userTokenParams(String token) {
		return tokenParams(token);
	}

	public final static String GET_ONE_TIME_PATH = "prize/getonetime";

	public final static String LOAD_INIT_DATA_ALT_PATH = "user/loadInitData";

	public final static String BET_PATH = "userBet/bet";

	public final static String GET_PRIZE_PATH = "user/getPrize";

	public final static String SYNC_STATUS_PATH = "user/syncStatus";

	public final static String GIFT_EXCHANGE_PATH = "user/giftExchange";

	public final static String USER_NUTLET_PATH = "user/userNutlet";

	public final static String USER_COIN_PATH = "userCoin";

	public final static String BUY_PATH = "buy";

	public final static String STORAGE_SHOW_PATH = "storage/show";

	/**
	 * Chains addVersion, addFromType and addVendorId but, unlike addCommonParams, leaves out
	 * addUserId. uidParams builds its map the same way.
	 */
	public static HashMap giftParams(String token, String giftSn, String uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		params.put("giftSn", giftSn);
		params.put("uid", uid);
		params.addVersion().addFromType().addVendorId();
		return params;
	}

	/**
	 * The parameter names do not match the keys they fill: serialId is sent as fruitId and
	 * coinType as coin. The coinType and serialId keys always carry "1".
	 */
	public static HashMap<String, String> fruitCoinParams(String mRoomId,
			String userId, String sessionId, int serialId, int coinType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", mRoomId);
		params.put("userId", userId);
		params.put("userSecretKey", sessionId);
		params.put("fruitId", String.valueOf(serialId));
		params.put("coin", String.valueOf(coinType));
		params.put("coinType", "1");
		params.put("serialId", "1");// 固定
		return params;
	}

	/**
	 * Sends the session under sessionId, not under userSecretKey like most helpers here.
	 */
	public static HashMap<String, String> carParams(String userId,
			String carSn, String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("carSn", carSn);
		params.put("sessionId", sessionId);
		return params;
	}

	public final static String BUY_CAR_PATH = "mall/buyCar";

	public static HashMap<String, String> timeParams(int time) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("time", "" + time);
		return params;
	}

	public final static String USE_WEAPON_PATH = "userLoot/useWeapon";

	/**
	 * The int userId and isPay are converted with String.valueOf; the other values are stored as
	 * given.
	 */
	public static HashMap<String, String> useWeaponParams(String roomId,
			int userId, String carSerialNo, String weaponId, int isPay,
			String userSecretKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		params.put("userId", String.valueOf(userId));
		params.put("carSerialNo", carSerialNo);
		params.put("weaponId", weaponId);
		params.put("isPay", String.valueOf(isPay));
		params.put("userSecretKey", userSecretKey);
		return params;
	}

	public final static String STAT_USER_RESULT_PATH = "userLoot/statUserResult";

	public final static String USER_STORAGE_QUERY_PATH = "user_storage/query";

	public final static String USER_STORAGE_RECEIVE_PATH = "user_storage/receive";

	public final static String SIG_PATH = "user/sig";

	// Friend
	public final static String FRIEND_PATH = "user/f";
	public final static String UNFRIEND_PATH = "user/uf";
	public final static String IS_FRIEND_PATH = "user/if";

	// Blacklist
	public final static String BLACKLIST_PATH = "user/blacklist";
	public final static String BLACKLIST_DO_PATH = "user/blacklist/do";

	public static HashMap<String, String> buyCarParams(String roomId,
			int userId, String carSerialNo, String userSecretKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		params.put("userId", String.valueOf(userId));
		params.put("carSerialNo", carSerialNo);
		params.put("userSecretKey", userSecretKey);
		return params;
	}

	public static HashMap<String, String> userAuthParams(int userId,
			String userSecretKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("userSecretKey", userSecretKey);
		return params;
	}

	/**
	 * Parses string as JSON and reads uid, cid, ts and sign from it. A missing key throws
	 * JSONException, which is caught and printed. The map is then returned with only the entries
	 * put before the failure; a missing cid, for example, leaves uid, source, avatar and nickname.
	 * The avatar uses the single-argument URLEncoder, which encodes with the platform default
	 * charset.
	 */
	public static HashMap<String, String> loginParams(String string,
			String nickName, String thumb) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(string);
			params.put("uid", json.getString("uid"));
			params.put("source", "2");
			params.put("avatar", URLEncoder.encode(thumb));
			params.put("nickname", nickName);
			params.put("cid", json.getString("cid"));
			params.put("ts", json.getString("ts"));
			params.put("from", ProtocolUtils.fromType + "");
			params.put("sign", json.getString("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	public final static String GIFT_SEND_PATH = "user/gift/send";
	public final static String GIFT_RECV_PATH = "user/gift/recv";

	/**
	 * roomId and hostId are fixed constants; only the session, user and anchor values vary.
	 * anchorUid is turned into a string by concatenation.
	 */
	public static HashMap<String, String> hostParams(String userSecretKey,
			String userId, int anchorUid, String anchorCid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", "9002-5-7a6eebe372d7b89d118556ee2e46c0d3");
		params.put("hostId", "9002");
		params.put("userSecretKey", userSecretKey);
		params.put("userId", userId);
		params.put("uid", anchorUid + "");
		params.put("cid", anchorCid);
		return params;
	}

	public static HashMap uidParams(String token, String uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		params.put("uid", uid);
		params.addVersion().addFromType().addVendorId();
		return params;
	}

	public static HashMap usnParams(String token, String usn) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		params.put("usn", usn);
		addCommonParams(params);
		return params;
	}

	/**
	 * Changes the given map in place. The callers here put their own entries first and then call
	 * this.
	 */
	public static void addCommonParams(ImiRequestMap params) {
		params.addVersion().addFromType().addVendorId().addUserId();
	}

	/**
	 * Builds the same kind of map as usnParams, with action and black entries alongside the token,
	 * then adds the common fields.
	 */
	public static HashMap blacklistParams(String token, String action, String black) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		params.put("action", action);
		params.put("black", black);
		addCommonParams(params);
		return params;
	}
}
