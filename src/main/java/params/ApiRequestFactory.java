/*
 * Builds the parameter maps for requests to a remote API and chooses which root URL those requests
 * use. Each builder returns a newly created map. The map is an ImiRequestMap, except in
 * typeOnlyParams. Builders fill it with literal keys taken from their arguments and from
 * ImiRequestMap helpers such as addUserId, addFromType or addImei, and they keep no state between
 * calls. The only mutable state is the static baseUrlOverride: setBaseUrl writes it and saves it
 * to preferences, refreshBaseUrl reloads it from preferences, and currentBaseUrl and baseUrlFor
 * read it. After changing the value, both writers call ApiService.resetService,
 * ChannelApi.resetService and UploadApi.resetCache.
 */
package params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.bean.ImiRequestMap;
import com.welvidor.natives.ivp.common.bean.certification.Step1RequestBean;
import com.welvidor.natives.ivp.common.bean.certification.Step2RequestBean;
import com.welvidor.natives.ivp.common.bean.certification.Step3RequestBean;
import com.welvidor.natives.ivp.common.Constants;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import request.ApiService;
import request.ChannelApi;
import request.UploadApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 创建参数的工厂类,
 * 对参数进行统一的管理, 这样方便接口的管理
 */
public class ApiRequestFactory {
	/**
	 * Integer command codes for callers. Each constant's value equals the number in its name, e.g.
	 * CMD_1001 is 1001. The declaration order is not numeric (CMD_2127 sits between CMD_1030 and
	 * CMD_1033), so before adding a code, search for its value to avoid declaring the same number
	 * twice under another group.
	 */
	public static final int CMD_1001 = 1001;
	public static final int CMD_1030 = 1030;
	public static final int CMD_2127 = 2127;
	public static final int CMD_1033 = 1033;
	public static final int CMD_1034 = 1034;
	public static final int CMD_1036 = 1036;
	public static final int CMD_1037 = 1037;
	public static final int CMD_1038 = 1038;
	public static final int CMD_1040 = 1040;
	public static final int CMD_1042 = 1042;
	public static final int CMD_1043 = 1043;
	public static final int CMD_1049 = 1049;
	public static final int CMD_1050 = 1050;
	public static final int CMD_1052 = 1052;
	public static final int CMD_1045 = 1045;
	public static final int CMD_1046 = 1046;
	public static final int CMD_1047 = 1047;
	public static final int CMD_1048 = 1048;
	public static final int CMD_1054 = 1054;
	public static final int CMD_1055 = 1055;
	public static final int CMD_1056 = 1056;
	public static final int CMD_1059 = 1059;
	public static final int CMD_1060 = 1060;
	public static final int CMD_1058 = 1058;
	public static final int CMD_1057 = 1057;
	public static final int CMD_1061 = 1061;
	public static final int CMD_1066 = 1066;
	public static final int CMD_1099 = 1099;
	public static final int CMD_1097 = 1097;
	public static final int CMD_1098 = 1098;
	public static final int CMD_1076 = 1076;
	public static final int CMD_1100 = 1100;
	public static final int CMD_2000 = 2000;
	public static final int CMD_2075 = 2075;
	public static final int CMD_2047 = 2047;
	public static final int CMD_2048 = 2048;
	public static final int CMD_2303 = 2303;
	public static final int CMD_2306 = 2306;
	public static final int CMD_2305 = 2305;
	public static final int CMD_2049 = 2049;
	public static final int CMD_2068 = 2068;

	public static final int CMD_2001 = 2001;
	public static final int CMD_2100 = 2100;
	public static final int CMD_2101 = 2101;
	public static final int CMD_2102 = 2102;
	public static final int CMD_2103 = 2103;
	public static final int CMD_2104 = 2104;
	public static final int CMD_2105 = 2105;
	public static final int CMD_2106 = 2106;
	public static final int CMD_2107 = 2107;
	public static final int CMD_2109 = 2109;
	public static final int CMD_2110 = 2110;
	public static final int CMD_2113 = 2113;
	
	public static final int CMD_1090 = 1090;
	public static final int CMD_1101 = 1101;
	public static final int CMD_1102 = 1102;
	public static final int CMD_1063 = 1063;
	public static final int CMD_1064 = 1064;
	public static final int CMD_1070 = 1070;
	public static final int CMD_1072 = 1072;
	public static final int CMD_1073 = 1073;
	public static final int CMD_1075 = 1075;
	public static final int CMD_1069 = 1069;
	public static final int CMD_1067 = 1067;
	public static final int CMD_1068 = 1068;
	public static final int CMD_1071 = 1071;
	public static final int CMD_1074 = 1074;
	public static final int CMD_1077 = 1077;
	public static final int CMD_1083 = 1083;
	public static final int CMD_1084 = 1084;
	public static final int CMD_1085 = 1085;
	public static final int CMD_1086 = 1086;

	public static final int CMD_1087 = 1087;
	public static final int CMD_1088 = 1088;
	public static final int CMD_1089 = 1089;
	public static final int CMD_1091 = 1091;
	public static final int CMD_1092 = 1092;
	public static final int CMD_1093 = 1093;
	public static final int CMD_1094 = 1094;
	public static final int CMD_1002 		= 1002;
	public static final int CMD_2147 		= 2147;
	public static final int CMD_2148 		= 2148;
	public static final int CMD_2149 		= 2149;
	public static final int CMD_2150 		= 2150;
	public static final int CMD_2142 		= 2142;
	public static final int CMD_2140 		= 2140;
	public static final int CMD_2141 		= 2141;
	public static final int CMD_2144 		= 2144;
	public static final int CMD_2143 		= 2143;
	public static final int CMD_2145 		= 2145;
	public static final int CMD_2146 		= 2146;
	public static final int CMD_2151 		= 2151;
	public static final int CMD_2152 		= 2152;
	public static final int CMD_2155 		= 2155;
	public static final int CMD_2156 		= 2156;
	public static final int CMD_2157 		= 2157;
	public static final int CMD_2161 		= 2161;
	public static final int CMD_2162 		= 2162;
	public static final int CMD_2163 		= 2163;
	public static final int CMD_2165 		= 2165;
	public static final int CMD_2166 		= 2166;
	public static final int CMD_2172 		= 2172;
	public static final int CMD_2170 		= 2170;
	public static final int CMD_2171 		= 2171;
	public static final int CMD_2173 		= 2173;
	public static final int CMD_2174 		= 2174;
	public static final int CMD_2114 		= 2114;
	public static final int CMD_2117 		= 2117;
	public static final int CMD_2115 		= 2115;
	public static final int CMD_2116 		= 2116;
	public static final int CMD_2111 		= 2111;
	public static final int CMD_2112 		= 2112;
	public static final int CMD_2118 		= 2118;
	public static final int CMD_2119 		= 2119;
	public static final int CMD_2120 		= 2120;
	public static final int CMD_2121 		= 2121;
	public static final int CMD_2124 		= 2124;
	public static final int CMD_2122 		= 2122;
	public static final int CMD_2123 		= 2123;
	public static final int CMD_2125 		= 2125;
	public static final int CMD_2126 		= 2126;
	public static final int CMD_2129 		= 2129;
	public static final int CMD_2130 		= 2130;
	public static final int CMD_2131 		= 2131;
	public static final int CMD_2134 		= 2134;
	public static final int CMD_2135 		= 2135;
	public static final int CMD_2136 		= 2136;
	public static final int CMD_2138 		= 2138;
	public static final int CMD_2139 		= 2139;
	public static final int CMD_2153 		= 2153;
	public static final int CMD_2154 		= 2154;
	public static final int CMD_2158 		= 2158;
	
	public static final int CMD_1003 		= 1003;
	public static final int CMD_2205 		= 2205;
	public static final int CMD_2307	= 2307;
	public static final int CMD_2308	= 2308;
	public static final int CMD_2309	= 2309;
	public static final int CMD_2310	= 2310;
	public static final int CMD_2311	= 2311;
	public static final int CMD_2313	= 2313;
	public static final int CMD_2314	= 2314;
	public static final int CMD_2315	= 2315;
	public static final int CMD_2316	= 2316;
	public static final int CMD_2317	= 2317;
	public static final int CMD_2318	= 2318;
	public static final int CMD_2319	= 2319;
	public static final int CMD_2320	= 2320;
	public static final int CMD_2321	= 2321;
	public static final int CMD_2322	= 2322;
	public static final int CMD_2323	= 2323;
	public static final int CMD_2324	= 2324;
	public static final int CMD_2325	= 2325;
	public static final int CMD_2326	= 2326;
	public static final int CMD_2332	= 2332;
	public static final int CMD_2333	= 2333;
	public static final int CMD_2334	= 2334;
	public static final int CMD_2335	= 2335;
	public static final int CMD_2336	= 2336;
	public static final int CMD_2328	= 2328;
	
	
	public static final int CMD_2176	= 2176;
	public static final int CMD_2178	= 2178;
	public static final int CMD_2179	= 2179;
	public static final int CMD_2181	= 2181;
	public static final int CMD_2182	= 2182;
	public static final int CMD_2183	= 2183;
	public static final int CMD_2184	= 2184;
	public static final int CMD_2185	= 2185;
	public static final int CMD_2186	= 2186;
	public static final int CMD_2187	= 2187;
	public static final int CMD_2188	= 2188;
	public static final int CMD_2190	= 2190;
	public static final int CMD_2191	= 2191;
	public static final int CMD_2192	= 2192;
	public static final int CMD_2193	= 2193;
	public static final int CMD_2194	= 2194;
	public static final int CMD_2195	= 2195;
	public static final int CMD_2196	= 2196;
	public static final int CMD_2197	= 2197;
	public static final int CMD_2198	= 2198;
	public static final int CMD_2199	= 2199;
	public static final int CMD_2200	= 2200;
	public static final int CMD_2201	= 2201;
	public static final int CMD_2202	= 2202;
	public static final int CMD_2203	= 2203;
	public static final int CMD_2204	= 2204;
	/**
	 * CMD_1004 sits among the 2100-range codes, just as CMD_1002 and CMD_1003 open later groups.
	 * Grouping in this list does not follow numeric order, so look codes up by name or value
	 * rather than by position.
	 */
	public static final int CMD_1004		= 1004;
	
	public static final int CMD_2361		= 2361;
	public static final int CMD_2360		= 2360;
	public static final int CMD_2363		= 2363;
	public static final int CMD_2364		= 2364;
	public static final int CMD_2365		= 2365;
	public static final int CMD_2366		= 2366;
	public static final int CMD_2367		= 2367;
	public static final int CMD_2371		= 2371;
	public static final int CMD_2372		= 2372;
	public static final int CMD_2369		= 2369;
	public static final int CMD_2370		= 2370;
	public static final int CMD_2373		= 2373;
	public static final int CMD_2374		= 2374;
	public static final int CMD_2375		= 2375;
	public static final int CMD_2376		= 2376;
	public static final int CMD_2378		= 2378;
	public static final int CMD_2381		= 2381;
	public static final int CMD_2382		= 2382;
	public static final int CMD_2379		= 2379;
	public static final int CMD_2380		= 2380;
	/**
	 * Root used when ProtocolUtils.enabled is true and no non-empty override is set; both
	 * currentBaseUrl and baseUrlFor fall back to it. Like the other roots it ends with a slash,
	 * which endpoint paths appended by plain concatenation, such as the one in imageCodeUrl,
	 * depend on.
	 */
	private static final String PROD_BASE_URL = "http://prod.service.example/app/";
	/**
	 * Log tag that setBaseUrl passes to Logger2.debug.
	 */
	private static final String PROD_APP_TAG = "Mobile";
	
	/**
	 * Root chosen when ProtocolUtils.enabled is false, fromType is not 1114 and divide is 1 or
	 * less, which includes zero and negative values.
	 */
	private static final String BACKUP_BASE_URL = "http://backup.service.example:76/app/";
	/**
	 * Root chosen in the same disabled case when divide is greater than 1, for example divide 2 or
	 * 5.
	 */
	private static final String MAPI2_BASE_URL = "http://second.service.example:45/app/";
	/**
	 * Root chosen whenever ProtocolUtils.enabled is false and ProtocolUtils.fromType equals 1114,
	 * whatever divide is. The fromType check runs before divide is looked at.
	 */
	private static final String MAPI_BASE_URL = "http://alt.service.example:27/app/";

	/**
	 * Prefix of the preference key. withBaseUrlKey appends a suffix to it before every read in
	 * refreshBaseUrl and every write in setBaseUrl, so both sides use the same full key.
	 */
	private static final String BASE_URL_KEY = "base_url";
	/**
	 * Root override shared by every caller of this class. It is null until setBaseUrl or
	 * refreshBaseUrl assigns it. A null or empty value makes the URL getters fall back to
	 * PROD_BASE_URL, and the override is consulted only while ProtocolUtils.enabled is true.
	 */
	private static String baseUrlOverride;

	public static final int CMD_2329	= 2329;
	public static final int CMD_2330	= 2330;
	public static final int CMD_2331	= 2331;
	
	public static final int CMD_2343	= 2343;
	public static final int CMD_2341	= 2341;
	public static final int CMD_2342	= 2342;
	public static final int CMD_2344	= 2344;
	
	public static final int CMD_2337 = 2337;
	public static final int CMD_2338 = 2338;
	public static final int CMD_2339 = 2339;
	public static final int CMD_2340 = 2340;
	
	public static final int CMD_2345 = 2345;
	public static final int CMD_2347 = 2347;
	public static final int CMD_2348 = 2348;
	public static final int CMD_2349 = 2349; 
	public static final int CMD_2350 = 2350; 
	public static final int CMD_2351 = 2351; 
	public static final int CMD_2352 = 2352; 
	public static final int CMD_2353 = 2353; 
	public static final int CMD_2354 = 2354; 
	public static final int CMD_2358 = 2358; 
	public static final int CMD_2355 = 2355; 
	public static final int CMD_2356 = 2356; 
	public static final int CMD_2357 = 2357; 
	public static final int CMD_2359 = 2359; 
	public static final int CMD_2362 = 2362;
	public static final int CMD_1005 = 1005;
	public static final int CMD_1006 = 1006;
	public static final int CMD_1053 = 1053;
	public static final int CMD_1007 = 1007;
	public static final int CMD_1008 = 1008;
	public static final int CMD_1009 = 1009;
	public static final int CMD_1010 = 1010;
	public static final int CMD_1013 = 1013;
	public static final int CMD_1014 = 1014;
	public static final int CMD_1015 = 1015;
	public static final int CMD_1016 = 1016;
	public static final int CMD_1017 = 1017;
	public static final int CMD_1018 = 1018;
	public static final int CMD_1019 = 1019;
	public static final int CMD_1020 = 1020;
	public static final int CMD_1021 = 1021;
	public static final int CMD_1022 = 1022;
	public static final int CMD_1023 = 1023;
	public static final int CMD_1024 = 1024;
	public static final int CMD_1025 = 1025;
	public static final int CMD_1026 = 1026;
	public static final int CMD_1029 = 1029;

	public static List<Integer> integerList = new ArrayList<>();

	/**
	 * Returns a new ImiRequestMap with no entries added by this method, typed as HashMap so
	 * callers can put their own keys.
	 */
	public static HashMap<String, Object> emptyParams() {
		return new ImiRequestMap();
	}

	/**
	 * Same as emptyParams but calls addUserId first, so the map holds whatever that helper
	 * supplies and nothing else.
	 */
	public static HashMap<String, Object> paramsWithUserId() {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		return params;
	}

	/** 偏好设置中保存根URL所用的键 */
	private static String withBaseUrlKey(String key, int divide) {
		// With ProtocolUtils.enabled the suffix is always "0" and divide is ignored, so
		// BASE_URL_KEY becomes "base_url0". Otherwise divide is appended, e.g. divide 2 gives
		// "base_url2". Both callers reach this only inside an enabled branch, so in practice they
		// always read and write the "0" key.
		return ProtocolUtils.enabled ? key.concat("0") : key.concat(String.valueOf(divide));
	}

	/**
	 * Reloads the saved root into baseUrlOverride and resets the clients when it differs from the
	 * root now in effect. Does nothing while ProtocolUtils.enabled is false, matching setBaseUrl,
	 * which saves nothing in that mode.
	 */
	public static void refreshBaseUrl(Context context) {
		if (ProtocolUtils.enabled) {
			// Reads with the same key that setBaseUrl writes, so the value saved there is what
			// comes back here.
			String baseUrl = PreferenceHelper.getString3(withBaseUrlKey(BASE_URL_KEY, ProtocolUtils.getDivide()), context);
			// Compares against the effective root, not the raw override. Trace when getString3
			// returns null: equals(null) is false, so baseUrlOverride becomes null and the resets
			// run. currentBaseUrl then falls back to PROD_BASE_URL because TextUtils.isEmpty
			// treats null as empty. If the stored value already equals the effective root, nothing
			// changes.
			if (!currentBaseUrl().equals(baseUrl)) {
				baseUrlOverride = baseUrl;
				// The resets come after the assignment, so anything they rebuild that reads
				// currentBaseUrl sees the new root.
				ApiService.resetService();
				ChannelApi.resetService();
				UploadApi.resetCache();
			}
		}
	}
	
	/** 
	 * 设置HTTP请求连接
	 * @param context  	上下文
	 * @param baseUrl  	根接口URL
	 */
	public static void setBaseUrl(Context context, String baseUrl) {
		// Returns early in two cases: when ProtocolUtils.enabled is false, since the override is
		// ignored in that mode, or when baseUrl already equals the effective root. In both cases
		// the preference write and the resets are skipped. A null baseUrl passes this check
		// because equals(null) is false; the emptiness check below then stops it.
		if (!ProtocolUtils.enabled || currentBaseUrl().equals(baseUrl))
			return;
		// The log call comes before the emptiness check, so a null or empty request is still
		// logged.
		Logger2.debug(PROD_APP_TAG, "setBaseUrl," + baseUrl);  
		// Null or empty input leaves the override, the saved preference and the clients untouched.
		if (TextUtils.isEmpty(baseUrl))
			return;
		// Ensures the stored root ends with a slash so that paths appended later join correctly:
		// "x/app" becomes "x/app/", while "x/app/" is kept as given. Only one slash is added,
		// never more.
		if (!baseUrl.endsWith("/")) {
			baseUrlOverride = baseUrl + "/";
		} else {
			baseUrlOverride = baseUrl;
		}
		// Saves the slash-terminated value under the key refreshBaseUrl reads, so a later refresh
		// restores this choice.
		PreferenceHelper.putString(withBaseUrlKey(BASE_URL_KEY, ProtocolUtils.getDivide()), baseUrlOverride, context);
		// Same reset sequence as refreshBaseUrl, run after the new value is assigned and saved.
		// Keep the two lists in step when another client is added.
		ApiService.resetService();
		ChannelApi.resetService();  
		UploadApi.resetCache();
	}
	
	/** 
	 * 基接口路径
	 * @return 根接口URL
	 */
	public static String currentBaseUrl() {
		// Resolution order: in enabled mode, use the override if it is non-empty, else
		// PROD_BASE_URL. Otherwise, fromType 1114 selects MAPI_BASE_URL. Otherwise,
		// ProtocolUtils.getDivide() picks between MAPI2 and BACKUP. Example: enabled false,
		// fromType 7 and divide 3 give MAPI2_BASE_URL; the same with divide 1 gives
		// BACKUP_BASE_URL.
		if (ProtocolUtils.enabled) {
			return !TextUtils.isEmpty(baseUrlOverride) ?
					baseUrlOverride : PROD_BASE_URL;  
		} else if (ProtocolUtils.fromType == 1114) {
			return MAPI_BASE_URL;
		} else {  
			return ProtocolUtils.getDivide() > 1 ?  MAPI2_BASE_URL : BACKUP_BASE_URL; //如果divide大于1 就使用MAPI2_BASE_URL
		}
	}
	
	/**
	 * Same selection as currentBaseUrl, but divide comes from the argument instead of
	 * ProtocolUtils.getDivide(), so a caller can resolve the root for any divide. In enabled mode,
	 * or when fromType is 1114, the argument has no effect. Any change to the selection rules must
	 * be made in both methods.
	 */
	public static String baseUrlFor(int divide) {
		if (ProtocolUtils.enabled) {
			return !TextUtils.isEmpty(baseUrlOverride) ?
					baseUrlOverride : PROD_BASE_URL;
		} else if (ProtocolUtils.fromType == 1114) {
			return MAPI_BASE_URL;
		} else {
			return divide > 1 ?  MAPI2_BASE_URL : BACKUP_BASE_URL;
		}
	}

	/**
	 * 申请图形验证码
	 * @param divide
	 * @return 完整的图形验证码地址
	 */
	public static String imageCodeUrl(int divide) {
		// Builds the full URL by appending to the root from baseUrlFor(divide), so this endpoint
		// follows the same root selection as the API clients. The device id and the timestamp id
		// are appended without URL encoding. String.concat throws NullPointerException if either
		// value is null, so both must be set before this is called.
		return baseUrlFor(divide).concat("open/mobileImageCode?imei=")
				.concat(ProtocolUtils.deviceId).concat("&timestamp=")
				.concat(ProtocolUtils.generateTimestampId());
	}
	
	/**
	 * Puts the same userId under both "uid" and "userId". Unlike paramsWithUserId, it takes the id
	 * as an argument instead of calling addUserId.
	 */
	public static HashMap<String, Object> userIdParams(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", userId);
		params.put("userId", userId);
		return params;
	}
	
	/**
	 * 用户注册
	 * @param email 邮箱
	 * @param password 密码
	 * @return 返回HashMap
	 */
	public static HashMap<String, Object> registerParams(String email,
			String password) {
		// appId is the fixed int 1000, the same as in tokenLoginParams and inviteRegisterParams.
		// The only device fields come from addRegTerm and addImei, fewer than the token-based
		// logins add.
		ImiRequestMap params = new ImiRequestMap();
		params.put("password", password);
		params.put("email", email);
		params.addRegTerm();
		params.addImei();
		params.put("appId", 1000);
		params.put("umengDeviceToken", "");
		return params;
	}
	
	/**
	 * 令牌进行登陆
	 * @param token
	 * @param openId
	 * @param expiresIn
	 * @param nickname
	 * @param type
	 * @return 返回一个HashMap
	 */
	public static HashMap<String, Object> tokenLoginParams(String token,
			String openId, String expiresIn, String nickname, String type) {
		// Calls more device helpers than registerParams: addVendorId, addImsi and addMobileSn as
		// well as addRegTerm and addImei. expiresIn goes in as a String here, whereas
		// accessExpiryParams puts a long under the same key.
		ImiRequestMap params = new ImiRequestMap();
		params.put("token", token);
		params.put("openId", openId);
		params.put("expiresIn", expiresIn);
		params.put("nickname", nickname);
		params.put("type", type);
		params.addRegTerm();
		params.addVendorId();
		params.addImsi();
		params.addImei();
		params.addMobileSn();
		params.put("appId", 1000);
		params.put("umengDeviceToken", "");
		return params;
	}
	
	/**
	 * accessToken goes under "access_token" with an underscore, and pfkey under the lowercase
	 * "pfkey". Other builders use "accessToken" (accessExpiryParams) and "pfKey" (payParams). Map
	 * keys match exactly, so these spellings are not interchangeable. Unlike the other login
	 * builders, there is no appId entry.
	 */
	public static HashMap<String, Object> thirdPartyLoginParams(String openId,
			String token, String accessToken, String nickname,
			String avatarUrl, String pf, String pfkey) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("openId", openId);
		params.put("token", token);
		params.put("access_token", accessToken);
		params.put("nickname", nickname);
		params.put("avatarUrl", avatarUrl);
		params.addImei();
		params.addImsi();
		params.addMobileSn();
		params.addRegTerm();
		params.addVendorId();
		params.put("pf", pf);
		params.put("pfkey", pfkey);
		params.put("umengDeviceToken", "");
		return params;
	}
	
	/**
	 * Holds only a "uid" entry. uidOnlyParams, uidOnlyParams2 and uidOnlyParams3 build the same
	 * single-entry map from an int.
	 */
	public static HashMap<String, Object> uidParams(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}

	/**
	 * The user entry comes from addUserId, not from an argument; missionId is the only caller
	 * value written.
	 */
	public static HashMap<String, Object> missionParams(int uid, int missionId) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("missionId", missionId);
		return params;
	}
	
	/**
	 * Delegates with an empty command, so the map carries a "command" key even for ordinary sends.
	 * Any change to the gift keys belongs in giftSendWithCommandParams only.
	 */
	public static HashMap<String, Object> giftSendParams(int uid,
			String roomId, int giftId, int receiveUid, int type, int giftNum,
			int giftLevel, int isConsumeStorage, int isLianSong, int lianSongTime) {
		return giftSendWithCommandParams(uid, roomId, giftId, receiveUid, type,
				giftNum, giftLevel, isConsumeStorage, isLianSong, lianSongTime,
				"");
	}
	
	/**
	 * Writes every argument under a key of the same name, plus the entry from addFromType.
	 * isConsumeStorage, isLianSong and lianSongTime are ints, so flags are passed as numbers, not
	 * booleans. roomId and command stay Strings.
	 */
	public static HashMap<String, Object> giftSendWithCommandParams(int uid,
			String roomId, int giftId, int receiveUid, int type, int giftNum,
			int giftLevel, int isConsumeStorage, int isLianSong, int lianSongTime,
			String command) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("giftId", giftId);
		params.put("receiveUid", receiveUid);
		params.put("roomId", roomId);
		params.put("type", type);
		params.put("giftNum", giftNum);
		params.put("giftLevel", giftLevel);
		params.addFromType();
		params.put("isConsumeStorage", isConsumeStorage);
		params.put("isLianSong", isLianSong);
		params.put("lianSongTime", lianSongTime);
		params.put("command", command);
		return params;
	}
	
	/**
	 * No bounds are applied, so begin and onlyAudienceNum go into the map exactly as given,
	 * negative values included.
	 */
	public static HashMap<String, Object> roomAudienceParams(int uid,
			String roomId, int begin, int onlyAudienceNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("roomId", roomId);
		params.put("begin", begin);
		params.put("onlyAudienceNum", onlyAudienceNum);
		return params;
	}
	
	/**
	 * Unlike typeParams, which pairs uid with addType alone, this also calls addVendorId, addImsi,
	 * addImei and addMobileSn, and adds the caller's oldVersion string.
	 */
	public static HashMap<String, Object> oldVersionParams(int uid,
			String oldVersion) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("oldVersion", oldVersion);
		params.addType();
		params.addVendorId();
		params.addImsi();
		params.addImei();
		params.addMobileSn();
		return params;
	}
	
	// 关注
	public static HashMap<String, Object> followParams(int uid,
			int followingUid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("followingUid", followingUid);
		return params;
	}
	
	/**
	 * targetUid is a separate entry from uid, so the two may differ. None of type, begin or limit
	 * is checked or clamped here.
	 */
	public static HashMap<String, Object> listParams(int uid, int targetUid,
			int type, int begin, int limit) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("targetUid", targetUid);
		params.put("type", type);
		params.put("begin", begin);
		params.put("limit", limit);
		return params;
	}
	
	/**
	 * The first key is "uId" with a capital I, a different map key from the "uid" used by the
	 * other builders.
	 */
	public static HashMap<String, Object> zUserParams(int uId, int zUserId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uId", uId);
		params.put("zUserId", zUserId);
		return params;
	}
	
	public static HashMap<String, Object> typeParams(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.addType();
		return params; 
	}
	
	/**
	 * gameActivity is fixed at 1 here, as in payFeeParams, payParams, the three-argument
	 * payTotalParams and amountRoomParams. Each of these also calls addFromType and addVendorId.
	 * sn and password are written as the caller gives them.
	 */
	public static HashMap<String, Object> cardPayParams(int uid,
			int cardTypeCombine, int payMoney, String sn, String password,
			int cardMoney, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("cardTypeCombine", cardTypeCombine);
		params.put("payMoney", payMoney);
		params.put("sn", sn);
		params.put("password", password);
		params.put("cardMoney", cardMoney);
		params.addFromType();
		params.addVendorId();
		params.put("gameActivity", 1);
		params.put("roomId", roomId);
		return params;
	}
	
	/**
	 * totalFee is a String here, whereas both payTotalParams overloads and uidTotalFeeParams take
	 * it as an int, so the map holds different value types under that key.
	 */
	public static HashMap<String, Object> payFeeParams(int uid,
			String subject, String totalFee, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("subject", subject);
		params.put("totalFee", totalFee);
		params.addFromType();
		params.addVendorId();
		params.put("gameActivity", 1);
		params.put("roomId", roomId);
		return params;
	}
	
	// 通用的 uid+info+type 
	public static HashMap<String, Object> infoParams(int uid, Object info,
			int type) {
		// info is stored as the object passed, not converted to a String, so its type in the map
		// is whatever the caller supplied.
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("info", info);
		params.put("type", type);
		return params;
	}
	
	// 参数只有 uid
	public static HashMap<String, Object> uidOnlyParams(int uid) {
		// Same single "uid" entry as uidParams, uidOnlyParams2 and uidOnlyParams3.
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}
	
	/**
	 * uid is a String here, unlike uidOnlyParams; the only other entry comes from addFromType.
	 */
	public static HashMap<String, Object> uidFromTypeParams(String uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.addFromType();
		return params;
	}
	
	/**
	 * Holds only "userId". userOnlyParams, userIdCheckParams, userIdMarkParams and
	 * userIdOnlyParams2 build the same map.
	 */
	public static HashMap<String, Object> userIdOnlyParams(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		return params;
	}
	
	/**
	 * Same content as uidStrParams: a single String "uid".
	 */
	public static HashMap<String, Object> uidStringParams(String uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}
	
	public static HashMap<String, Object> targetDateParams(String uid,
			String targetDate) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("targetDate", targetDate);
		return params;
	}
	
	public static HashMap<String, Object> rankPageParams(String uid, String rank) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("rank", rank);
		return params;
	}
	
	/**
	 * Same content as versionStrParams.
	 */
	public static HashMap<String, Object> versionParams(String version) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("version", version);
		return params;
	}
	
	// 变更密码
	public static HashMap<String, Object> changePasswordParams(int uid,
			String oldpwd, String newpwd) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("oldpwd", oldpwd);
		params.put("newpwd", newpwd);
		return params;
	}
	
	/**
	 * addRegTerm is the only helper called here; roomId and pubId are Strings.
	 */
	public static HashMap<String, Object> roomPubParams(int uid,
			String roomId, String pubId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("roomId", roomId);
		params.put("pubId", pubId);
		params.addRegTerm();
		return params;
	}
	
	/**
	 * Concatenates each flag's decimal digits in array order, then appends "000". Example: {1, 0,
	 * 1} gives "101000", and an empty array gives "000". Values are not limited to one digit, so
	 * {12, 3} and {1, 2, 3} both give "123000". A null array throws NullPointerException in the
	 * loop.
	 */
	public static HashMap<String, Object> flagPageParams(int uid, int pagenum,
			int[] flags) {
		ImiRequestMap params = new ImiRequestMap();
		String flag = "";
		for (int value : flags)
			flag += value;
		flag += "000";
		params.put("flag", flag);
		params.put("pagenum", pagenum);
		params.put("uid", uid);
		return params;
	}
	
	/**
	 * systemVersion is the device's Android release string, read from Build.VERSION.RELEASE on
	 * each call. The helpers addVersion, addChannelId and addFromType supply the remaining
	 * entries.
	 */
	public static HashMap<String, Object> proposeParams(int uid, String propose) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("propose", propose);
		params.addVersion();
		params.put("systemVersion", Build.VERSION.RELEASE);
		params.addChannelId();
		params.addFromType();
		return params;
	}
	
	/**
	 * Invite login: the invite code plus token fields, with the same fixed appId 1000 as
	 * registerParams and tokenLoginParams. isYellowVip and yellowVipLevel are Strings and pass
	 * through unchanged. Unlike tokenLoginParams, it does not call addMobileSn.
	 */
	public static HashMap<String, Object> inviteRegisterParams(
			String inviteCode, String token, String openId, String expiresIn,
			String nickname, String avatarUrl, String isYellowVip,
			String yellowVipLevel) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("inviteCode", inviteCode);
		params.put("token", token);
		params.put("openId", openId);
		params.put("expiresIn", expiresIn);
		params.put("nickname", nickname);
		params.addRegTerm();
		params.addVendorId();
		params.addImei();
		params.addImsi();
		params.put("avatarUrl", avatarUrl);
		params.put("isYellowVip", isYellowVip);
		params.put("yellowVipLevel", yellowVipLevel);
		params.put("appId", 1000);
		params.put("umengDeviceToken", "");
		return params;
	}
	
	/**
	 * Same content as roomOnlyParams: a single "roomId".
	 */
	public static HashMap<String, Object> roomParams(String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		return params;
	}
	
	/**
	 * Uses "pfKey" with a capital K, whereas thirdPartyLoginParams and statusMsgParams write
	 * "pfkey". The payment fields are followed by the same fromType, vendor and gameActivity
	 * entries as the other payment builders.
	 */
	public static HashMap<String, Object> payParams(int uid, int payMoney,
			String openId, String openKey, String payToken, String pf,
			String pfKey, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("payMoney", payMoney);
		params.put("openId", openId);
		params.put("openKey", openKey);
		params.put("payToken", payToken);
		params.put("pf", pf);
		params.put("pfKey", pfKey);
		params.addFromType();
		params.addVendorId();
		params.put("gameActivity", 1);
		params.put("roomId", roomId);
		return params;
	}

	/**
	 * Same as typeParams plus addVendorId.
	 */
	public static HashMap<String, Object> typeUidParams(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.addType();
		params.put("uid", uid);
		params.addVendorId();
		return params;
	}
	
	/**
	 * type here is the caller's int, whereas typeParams and typeUidParams obtain their type entry
	 * from addType.
	 */
	public static HashMap<String, Object> userTypeParams(int userId, int type) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("type", type);
		return params;
	}
	
	/**
	 * Adds fromType, while userRoomParams2 and userRoomParams3 hold only userId and roomId.
	 * userRoomFromTypeParams and userRoomFromTypeParams2 match this one.
	 */
	public static HashMap<String, Object> userRoomParams(int userId,
			String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}

	public static HashMap<String, Object> carSnParams(int userId, int carSn) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("carSn", carSn);
		return params;
	}

	/**
	 * Shares fn, tid, tn and rid with sealReplyParams; this one adds msg where that one adds the
	 * int seal.
	 */
	public static HashMap<String, Object> replyParams(int userId, String fn,
			int tid, String tn, String msg, String rid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("fn", fn);
		params.put("tid", tid);
		params.put("tn", tn);
		params.put("msg", msg);
		params.put("rid", rid);
		return params;
	}

	public static HashMap<String, Object> sealReplyParams(int userId,
			String fn, int tid, String tn, int seal, String rid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("fn", fn);
		params.put("tid", tid);
		params.put("tn", tn);
		params.put("rid", rid);
		params.put("seal", seal);
		return params;
	}

	/**
	 * The user key here is "userId"; pkgUserParams carries the same pkgId under "uid".
	 */
	public static HashMap<String, Object> pkgParams(int userId, int pkgId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("pkgId", pkgId);
		return params;
	}
	
	// 参数 userId
	public static HashMap<String, Object> userOnlyParams(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		return params;
	}
	
	/**
	 * uid is a String and pagenum is lowercase "pagenum", while other builders use "pageNum", so
	 * the two spellings are distinct keys.
	 */
	public static HashMap<String, Object> tabPageParams(String uid, int tabId,
			int pagenum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("tabId", tabId);
		params.put("pagenum", pagenum);
		return params;
	}

	/**
	 * This overload takes fromType and vendorId from the caller and puts them directly instead of
	 * calling addFromType and addVendorId, and it adds no gameActivity entry. The three-argument
	 * overload does the opposite, so pick the overload by where those values should come from.
	 */
	public static HashMap<String, Object> payTotalParams(int uid,
			int totalFee, int fromType, String roomId, String vendorId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("totalFee", totalFee);
		params.put("fromType", fromType);
		params.put("roomId", roomId);
		params.put("vendorId", vendorId);
		return params;
	}
	
	public static HashMap<String, Object> uidStrParams(String uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}
	
	public static HashMap<String, Object> rankCodeParams(String uid,
			String rankCode) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("rankCode", rankCode);
		return params;
	}
	
	public static HashMap<String, Object> versionStrParams(String version) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("version", version);
		return params;
	}
	
	/**
	 * type is an int and version a String; the builder has no user entry.
	 */
	public static HashMap<String, Object> typeVersionParams(String version,
			int type) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("type", type);
		params.put("version", version);
		return params;
	}
	
	public static HashMap<String, Object> uidVersionParams(int uid,
			String version) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("version", version);
		return params;
	}
	
	public static HashMap<String, Object> userTypeTokenParams(int userId,
			int type, String token) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", token);
		return params;
	}
	
	public static HashMap<String, Object> targetIdParams(int targetId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("targetId", targetId);
		return params;
	}
	
	/**
	 * Four entries: uid and pid as ints, version as a String and type as an int.
	 */
	public static HashMap<String, Object> pidParams(int uid, String version,
			int pid, int type) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("pid", pid);
		params.put("type", type);
		params.put("version", version);
		return params;
	}

	public static HashMap<String, Object> keywordParams(int uid, String keyword) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("keyword", keyword);
		return params;
	}
	
	public static HashMap<String, Object> roomUidTypeParams(String roomId,
			int uid, int type) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		params.put("uid", uid);
		params.put("type", type);
		return params;
	}
	
	/**
	 * Uses "userId" plus "num", whereas roomUidParams and roomUidTypeParams use "uid".
	 */
	public static HashMap<String, Object> roomUserNumParams(String roomId,
			int userId, int num) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		params.put("userId", userId);
		params.put("num", num);
		return params;
	}
	
	public static HashMap<String, Object> roomUidParams(String roomId, int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		params.put("uid", uid);
		return params;
	}
	
	/**
	 * Converts the int uid to text before putting it, e.g. 42 becomes "42", unlike uidOnlyParams,
	 * which stores an Integer.
	 */
	public static HashMap<String, Object> uidIntStringParams(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", String.valueOf(uid));
		return params;
	}
	
	/**
	 * Same content as fromTypeOnlyParams: only what addFromType supplies.
	 */
	public static HashMap<String, Object> fromTypeParams() {
		ImiRequestMap params = new ImiRequestMap();
		params.addFromType();
		return params;
	}

	/**
	 * The three-argument overload: fromType and vendorId come from addFromType and addVendorId
	 * rather than from arguments, and gameActivity is fixed at 1, as in the other payment
	 * builders.
	 */
	public static HashMap<String, Object> payTotalParams(int uid,
			int totalFee, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("totalFee", totalFee);
		params.addFromType();
		params.addVendorId();
		params.put("gameActivity", 1);
		params.put("roomId", roomId);
		return params;
	}
	
	/**
	 * Same pkgId as pkgParams, but the user goes under "uid" instead of "userId".
	 */
	public static HashMap<String, Object> pkgUserParams(int uid, int pkgId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("pkgId", pkgId);
		return params;
	}

	public static HashMap<String, Object> pkgGoodParams(int uid, int pkgId,
			int goodNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("pkgId", pkgId);
		params.put("goodNum", goodNum);
		return params;
	}
	
	public static HashMap<String, Object> uidOnlyStringParams(String code,
			int uid, String string) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}

	/**
	 * key is put alongside the entries from addFromType and addChannelId; uid is the caller's int.
	 */
	public static HashMap<String, Object> keyChannelParams(int uid, String key) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.addFromType();
		params.addChannelId();
		params.put("key", key);
		return params;
	}

	public static HashMap<String, Object> uidOnlyParams2(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, Object> familyParams(int uid, int familyId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("familyId", familyId);
		return params;
	}

	public static HashMap<String, Object> keywordOnlyParams(String keyword) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("keyword", keyword);
		return params;
	}
	
	public static HashMap<String, Object> giftParams(int uid, int giftSn,
			int giftNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("giftSn", giftSn);
		params.put("giftNum", giftNum);
		return params;
	}
	
	/**
	 * pageNo and pageSize use names that differ from the "pagenum" and "pageNum" keys used
	 * elsewhere.
	 */
	public static HashMap<String, Object> familyPageParams(int uid,
			int familyId, int pageNo, int pageSize) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("familyId", familyId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		return params;
	}

	public static HashMap<String, Object> familyGiftParams(int uid,
			int familyId, int giftSn, int giftNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("familyId", familyId);
		params.put("giftSn", giftSn);
		params.put("giftNum", giftNum);
		return params;
	}

	public static HashMap<String, Object> familyStateParams(int uid, int familyId, int userState) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("familyId", familyId);
		params.put("userState", userState);
		return params;
	}

	public static HashMap<String, Object> roomOnlyParams(String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		return params;
	}

	public static HashMap<String, Object> taskIdxParams(int uid, int taskId,
			int idx) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("taskId", taskId);
		params.put("idx", idx);
		return params;
	}

	public static HashMap<String, Object> uidOnlyParams3(int uid) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		return params;
	}
	
	public static HashMap<String, Object> taskParams(int uid, int taskId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("taskId", taskId);
		return params;
	}
	
	/**
	 * appId here comes from Constants.getWxAppId() on each call, not the fixed 1000 used by the
	 * registration builders.
	 */
	public static HashMap<String, Object> codeAppParams(String code) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("code", code);
		params.addFromType();
		params.put("appId", Constants.getWxAppId());
		return params;
	}
	
	/**
	 * cercode goes under "cercode", and mobileno goes under "mobileNo" with a capital N.
	 * packageName is always set to the same constant. Device identity comes from addImei and
	 * addVendorId.
	 */
	public static HashMap<String, Object> mobileCodeParams(int uid,	String mobileno, String cercode) {
		ImiRequestMap params = new ImiRequestMap();
		params.addImei();
		params.put("cercode", cercode);
		params.put("uid", uid);
		params.put("mobileNo", mobileno);
		params.put("packageName", "");
		params.addFromType();
		params.addVendorId();
		return params;
	}
	
	/**
	 * Unlike mobileCodeParams, the code goes under "code", and addImsi is called as well.
	 */
	public static HashMap<String, Object> mobileVerifyParams(int uid, String mobileno, String code) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("mobileNo", mobileno);
		params.put("code", code);
		params.addImei();
		params.addImsi();
		params.addFromType();
		params.addVendorId();
		return params;
	}
	
	// 手机注册
	public static HashMap<String, Object> registerMobileParams(
			String mobileno, String password, String nickName, String code) {
		// The nickName argument is stored under lowercase "nickname", the spelling the login
		// builders also use.
		ImiRequestMap params = new ImiRequestMap();
		params.put("mobileNo", mobileno);
		params.put("password", password);
		params.put("nickname", nickName);
		params.put("code", code);
		params.addImei();
		params.addImsi();
		params.addRegTerm();
		params.addVendorId();
		params.put("umengDeviceToken", "");
		return params;
	}
	
	// 手机登录
	public static HashMap<String, Object> loginMobileParams(String mobileno,
			String password, String mobileCode) {
		// No device helpers are called, so only the four literal entries are present. Compare
		// registerMobileParams, which adds addImei, addImsi, addRegTerm and addVendorId.
		ImiRequestMap params = new ImiRequestMap();
		params.put("mobileNo", mobileno);
		params.put("password", password);
		params.put("mobileCode", mobileCode);
		params.put("umengDeviceToken", "");
		return params;
	}

	public static HashMap<String, Object> userRoomParams2(int userId,
			String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		return params;
	}
	
	public static HashMap<String, Object> userIdCheckParams(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		return params;
	}
	
	public static HashMap<String, Object> userIdMarkParams(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		return params;
	}
	
	public static HashMap<String, Object> userEmceeParams(int userId,
			int emceeId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("emceeId", emceeId);
		return params;
	}
	
	public static HashMap<String, Object> userVersionParams(int userId,
			String version) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("version", version);
		return params;
	}
	
	public static HashMap<String, Object> userIdOnlyParams2(int userId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		return params;
	}
	
	/**
	 * Same keys as userRoomContentParams plus the entry from addFromType.
	 */
	public static HashMap<String, Object> userContentParams(int userId,
			String roomId, String content) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("content", content);
		params.addFromType();
		return params;
	}
	
	/**
	 * toUserRoomParams and toUserRoomParams2 are identical; toUserRoomParams3 adds fromType.
	 */
	public static HashMap<String, Object> toUserRoomParams(int userId,
			int toUserId, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		params.put("roomId", roomId);
		return params;
	}
	
	public static HashMap<String, Object> toUserRoomParams2(int userId,
			int toUserId, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		params.put("roomId", roomId);
		return params;
	}
	
	public static HashMap<String, Object> idRoomFromTypeParams(int userId,
			int id, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("id", id);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	public static HashMap<String, Object> userRoomFromTypeParams(int userId,
			String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	public static HashMap<String, Object> userRoomFromTypeParams2(int userId,
			String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	/**
	 * roomId and type plus fromType. typeRoomUserParams carries the same two values but calls
	 * addUserId instead of addFromType.
	 */
	public static HashMap<String, Object> typeRoomParams(String roomId,
			int type) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("type", type);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	public static HashMap<String, Object> runwaySnParams(int userId,
			String runwaySn) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("runwaySn", runwaySn);
		return params;
	}
	
	/**
	 * The key is "onlyKey" in camel case here, while noRoomParams writes lowercase "onlykey"; the
	 * two are separate map keys.
	 */
	public static HashMap<String, Object> commandParams(int userId,
			String roomId, String onlyKey, int sendUserId, int receiveUserId,
			String command) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("onlyKey", onlyKey);
		params.put("sendUserId", sendUserId);
		params.put("receiveUserId", receiveUserId);
		params.put("command", command);
		return params;
	}
	
	public static HashMap<String, Object> fromTypeOnlyParams() {
		ImiRequestMap params = new ImiRequestMap();
		params.addFromType();
		return params;
	}
	
	/**
	 * isEmcee is the Boolean true, the only boolean-valued entry any builder in this class writes.
	 * ti and fi are ints; tn, fn, roomId and msg are Strings.
	 */
	public static HashMap<String, Object> emceeMsgParams(int ti, String tn,
			int fi, String fn, String roomId, String msg) {
		ImiRequestMap params = new ImiRequestMap();
		params.addFromType();
		params.put("ti", ti);
		params.put("tn", tn);
		params.put("fi", fi);
		params.put("fn", fn);
		params.put("roomId", roomId);
		params.put("isEmcee", true);
		params.put("msg", msg);
		return params;
	}
	
	/**
	 * Delegates with pkgId 0, so the map always carries a pkgId entry even when the caller has
	 * none.
	 */
	public static HashMap<String, Object> vipPackageDefaultParams(int userId,
			int pkgVipId) {
		return vipPackageParams(userId, pkgVipId, 0);
	}
	
	public static HashMap<String, Object> vipPackageParams(int userId,
			int pkgVipId, int pkgId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("pkgVipId", pkgVipId);
		params.put("pkgId", pkgId);
		params.addFromType();
		return params;
	}
	
	public static HashMap<String, Object> toUserRoomParams3(int userId,
			int toUserId, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	/**
	 * The code argument is stored under "cercode", the key mobileCodeParams uses for its cercode
	 * argument. addVersion is called, but no fromType or vendor helper.
	 */
	public static HashMap<String, Object> mobileVersionParams(int uid,
			String mobileno, String code) {
		ImiRequestMap params = new ImiRequestMap();
		params.addImei();
		params.put("cercode", code);
		params.put("uid", uid);
		params.put("mobileNo", mobileno);
		params.addVersion();
		return params;
	}
	
	public static HashMap<String, Object> uidTotalFeeParams(int uid,
			int totalFee) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("totalFee", totalFee);
		params.addFromType();
		params.addVendorId();
		return params;
	}
	
	/**
	 * pfkey is lowercase here, as in thirdPartyLoginParams. status is an int and msg a String, and
	 * both are sent as given.
	 */
	public static HashMap<String, Object> statusMsgParams(int type,
			String token, String openId, String pf, String pfkey,
			String orderId, int status, String msg) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("type", type);
		params.put("token", token);
		params.put("openId", openId);
		params.put("pf", pf);
		params.put("pfkey", pfkey);
		params.put("orderId", orderId);
		params.put("status", status);
		params.put("msg", msg);
		params.addFromType();
		return params;
	}
	
	/**
	 * expiresIn is a long here, while tokenLoginParams and inviteRegisterParams put a String under
	 * the same key. The device helpers match tokenLoginParams except that addMobileSn is not
	 * called.
	 */
	public static HashMap<String, Object> accessExpiryParams(
			String accessToken, long expiresIn) {
		ImiRequestMap params = new ImiRequestMap();
		params.addRegTerm();
		params.put("accessToken", accessToken);
		params.put("expiresIn", expiresIn);
		params.addVendorId();
		params.addImsi();
		params.addImei();
		return params;
	}
	
	/**
	 * userPageParams and userPageParams2 are identical and use lowercase "pagenum";
	 * userPageNumParams writes "pageNum" instead.
	 */
	public static HashMap<String, Object> userPageParams(int userId,
			int pagenum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("pagenum", pagenum);
		return params;
	}
	
	public static HashMap<String, Object> userPageParams2(int userId,
			int pagenum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("pagenum", pagenum);
		return params;
	}
	
	public static HashMap<String, Object> userTaskParams(int userId, int taskId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("taskId", taskId);
		return params;
	}
	
	/**
	 * id is an int here, whereas userIdStrParams puts a String under the same "id" key.
	 */
	public static HashMap<String, Object> userIdParams3(int userId, int id) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("id", id);
		return params;
	}
	
	/**
	 * Generic form of the step builders: the step number comes from the caller, while step1Params,
	 * step2Params and step3Params fix it at 1, 2 and 3.
	 */
	public static HashMap<String, Object> stepParams(int step) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("step", step);
		params.addUserId();
		return params;
	}
	
	//第一步
	public static HashMap<String, Object> step1Params(Step1RequestBean requestBean) {
		// Calls addUserId, copies the bean's six getter values and then sets step to 1. A null
		// bean throws NullPointerException at the first getter call. Getter results are put as
		// returned, without checks.
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("realName", requestBean.getRealName());
		params.put("qqNum", requestBean.getQqNum());
		params.put("idcardNum", requestBean.getIdcardNum());
		
		params.put("idPhotoFace", requestBean.getIdPhotoFace());
		params.put("idPhotoCon", requestBean.getIdPhotoCon());
		params.put("idPhotoHand", requestBean.getIdPhotoHand());
		
		params.put("step", 1);
		return params;
	}
	
	//第二步
	public static HashMap<String, Object> step2Params(Step2RequestBean requestBean) {
		// Bank details from the bean. As in step1Params, addUserId comes first and the fixed step
		// value comes after the bean fields.
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("depositBank", requestBean.getDepositBank());
		params.put("bankLocation", requestBean.getBankLocation());
		params.put("bankBranch", requestBean.getBankBranch());
		params.put("bankAccount", requestBean.getBankAccount());
		params.put("step", 2);
		return params;
	}
	
	//第三步
	public static HashMap<String, Object> step3Params(Step3RequestBean requestBean) {
		// money is the only value taken from the bean, and its map type is whatever getMoney
		// returns.
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("money", requestBean.getMoney());
		params.put("step", 3);
		return params;
	}
	
	/**
	 * beginTime and endTime are Strings passed through unchanged; no order between them is
	 * checked.
	 */
	public static HashMap<String, Object> userBeginEndParams(int userId,
			String beginTime, String endTime) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		return params;
	}
	
	public static HashMap<String, Object> userBeginEndPageParams(int userId,
			String beginTime, String endTime, int pageNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("pageNum", pageNum);
		return params;
	}
	
	/**
	 * Same content as userHistoryParams2; historyIds is one String, not a list.
	 */
	public static HashMap<String, Object> userHistoryParams(int userId,
			String historyIds) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("historyIds", historyIds);
		return params;
	}
	
	public static HashMap<String, Object> userPageNumParams(int userId,
			int pageNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("pageNum", pageNum);
		return params;
	}
	
	public static HashMap<String, Object> userHistoryParams2(int userId,
			String historyIds) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("historyIds", historyIds);
		return params;
	}
	
	/**
	 * getRecommend is fixed at 1. The map has addImei but no addUserId call and no user argument.
	 */
	public static HashMap<String, Object> recommendParams(int pageNum) {
		ImiRequestMap params = new ImiRequestMap();
		params.addImei();
		params.put("pageNum", pageNum);
		params.put("getRecommend", 1);
		return params;
	}
	
	/**
	 * Same shape as recommendParams, with tabId in place of the fixed getRecommend entry.
	 */
	public static HashMap<String, Object> tabPageNumParams(int pageNum,
			int tabId) {
		ImiRequestMap params = new ImiRequestMap();
		params.addImei();
		params.put("pageNum", pageNum);
		params.put("tabId", tabId);
		return params;
	}
	
	/**
	 * versionId is read from ProtocolUtils.versionName at call time, so it reflects that static
	 * field's current value.
	 */
	public static HashMap<String, Object> versionIdParams() {
		ImiRequestMap params = new ImiRequestMap();
		params.put("versionId", ProtocolUtils.versionName);
		params.addFromType();
		return params;
	}
	
	public static HashMap<String, Object> roomFromTypeParams(String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("roomId", roomId);
		params.addFromType();
		return params;
	}
	
	/**
	 * amount, rather than totalFee, carries the sum here; the remaining entries follow the other
	 * payment builders.
	 */
	public static HashMap<String, Object> amountRoomParams(int uid,	int amount, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("uid", uid);
		params.put("amount", amount);
		params.addFromType();
		params.addVendorId();
		params.put("gameActivity", 1);
		params.put("roomId", roomId);
		return params;
	}
	
	public static HashMap<String, Object> taskTypeParams(int userId,
			int taskType) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("taskType", taskType);
		return params;
	}
	
	/**
	 * id is a String here, unlike userIdParams3, where it is an int.
	 */
	public static HashMap<String, Object> userIdStrParams(int userId, String id) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("id", id);
		return params;
	}
	
	public static HashMap<String, Object> levelParams(int userId, int level) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("level", level);
		return params;
	}
	
	/**
	 * Declared as ImiRequestMap, as most builders below are, so callers can keep using its helpers
	 * without casting. version is the fixed int 3, unlike the String versions other builders take.
	 */
	public static ImiRequestMap versionUserParams() {
		ImiRequestMap params = new ImiRequestMap();
		params.put("version", 3);
		params.addUserId();
		return params;
	}
	
	/**
	 * skillType and type are both Strings here, while every other builder that writes a type entry
	 * itself writes an int.
	 */
	public static ImiRequestMap skillTypeParams(String skillType, String type) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("skillType", skillType);
		params.put("type", type);
		return params;
	}
	
	/**
	 * Normalises the flag: only exactly 1 stays 1, so 0, 2 or -1 are all sent as 0.
	 */
	public static ImiRequestMap dgRecommendParams(String roomId, int isDGRecommend) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("roomId", roomId);
		params.put("isDGRecommend", (isDGRecommend == 1) ? 1 : 0);
		return params;
	}
	
	/**
	 * Uses addImei instead of addUserId. fi, ti, type and act are ints; roomId, msg and info are
	 * Strings.
	 */
	public static ImiRequestMap imeiMessageParams(String roomId, String msg, int fi, int ti, int type, int act, String info) {
		ImiRequestMap params = new ImiRequestMap();
		params.addImei();
		params.put("roomId", roomId);
		params.put("msg", msg);
		params.put("fi", fi);
		params.put("ti", ti);
		params.put("type", type);
		params.put("act", act);
		params.put("info", info);
		return params;
	}
	
	/**
	 * "onlykey" is all lowercase here, unlike "onlyKey" in commandParams.
	 */
	public static ImiRequestMap noRoomParams(String onlykey, int no, String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("onlykey", onlykey);
		params.put("no", no);
		params.put("roomId", roomId);
		return params;
	}
	
	// params uid roomId giftSn
	public static ImiRequestMap giftSnRoomParams(String roomId, int giftSn) {
		// The user entry named in the comment above comes from addUserId, not from an argument.
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("roomId", roomId);
		params.put("giftSn", giftSn);
		return params;
	}
	
	// params uid roomId type
	public static ImiRequestMap typeRoomUserParams(String roomId, int type) {
		// As with giftSnRoomParams, the uid comes from addUserId.
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("roomId", roomId);
		params.put("type", type);
		return params;
	}
	
	//params uid roomId taskId
	public static ImiRequestMap taskRoomUserParams(String roomId, int taskId) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("roomId", roomId);
		params.put("taskId", taskId);
		return params;
	}
	
	public static ImiRequestMap tabUserParams(int tabId) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("tabId", tabId);
		return params;
	}
	
	/**
	 * The only builder that creates a plain HashMap instead of ImiRequestMap, so none of
	 * ImiRequestMap's behaviour applies, and "type" is its single entry.
	 */
	public static HashMap<String, Object> typeOnlyParams(int type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		return params;
	}
	
	/**
	 * Same content as paramsWithUserId, but declared as ImiRequestMap.
	 */
	public static ImiRequestMap userOnlyParams2Raw() {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		return params;
	}
	
	/**
	 * packageId is a different key from the "pkgId" written by pkgParams, pkgUserParams and
	 * vipPackageParams.
	 */
	public static ImiRequestMap packageUserParams(int packageId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("packageId", packageId);
		params.addUserId();
		return params;
	}
	
	/**
	 * taskVersion is fixed at 1 after addUserId.
	 */
	public static HashMap<String, Object> taskVersionParams() {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("taskVersion", 1);
		return params;
	}
	
	public static HashMap<String, Object> userRoomParams3(int userId,
			String roomId) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		return params;
	}
	
	/**
	 * Same keys as userContentParams but without addFromType.
	 */
	public static HashMap<String, Object> userRoomContentParams(int userId,
			String roomId, String content) {
		ImiRequestMap params = new ImiRequestMap();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("content", content);
		return params;
	}
	
	/**
	 * status is the caller's int, written after the addUserId entry.
	 */
	public static ImiRequestMap statusUserParams(int status) {
		ImiRequestMap params = new ImiRequestMap();
		params.addUserId();
		params.put("status", status);
		return params;
	}
}
