/*
 * Builds an ApiService2 client for one of several server base URLs and sends string requests
 * through it. Every create*Service method ends in createService, which stores the new client in
 * the static apiService. request() picks a factory by serviceType, splits the path into one to
 * three segments and calls the matching raw-path endpoint, while requestPage() always calls the
 * user-list endpoint. Both store the raw Observable in lastResponse and return it wrapped by
 * applySchedulers, so each call overwrites both static fields.
 */
package request;

import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import app.converter.StringConverterFactory;

import rx.Observable;

import java.util.HashMap;

import params.ServerUrls;

public class ApiClient extends BaseRequest {

    /**
     * These are the accepted serviceType values for request(). Each one maps to a ServerUrls base:
     * 1 roller, 2 fruit, 3 loot, 4 wx, 5 fruit2, 6 fruit2 login, 7 IM.
     */
    public final static int SERVICE_TYPE_1 = 1;
    public final static int SERVICE_TYPE_2 = 2;
    public final static int SERVICE_TYPE_3 = 3;
    public final static int SERVICE_TYPE_4 = 4;
    public final static int SERVICE_TYPE_5 = 5;
    public final static int SERVICE_TYPE_6 = 6;
    public final static int SERVICE_TYPE_7 = 7;


    /**
     * Holds the client from the most recent createService call; each factory call replaces it.
     */
    public static ApiService2 apiService;
    /**
     * Raw, unwrapped Observable from the latest request() or requestPage() call.
     */
    public static Observable lastResponse;

    /**
     * A new RequestBuilder is used on each call, with the given base URL, params map and a string
     * converter factory.
     */
    public static ApiService2 createService(String baseUrl, HashMap<String, String> maps) {
        apiService =
                new RtHttpClient.RequestBuilder()
                        .setUrl(baseUrl)
                        .setParams(maps)
                        .setConverterFactory(StringConverterFactory.create())
                        .build();
        return apiService;
    }

    public static ApiService2 createMainService(HashMap<String, String> maps) {
        return createService(ServerUrls.getRollerUrl(), maps);
    }

    public static ApiService2 createUserService(HashMap<String, String> maps) {
        return createService(ServerUrls.getFruitUrl(), maps);
    }

    public static ApiService2 createLiveService(HashMap<String, String> maps) {
        return createService(ServerUrls.getFruit2LoginUrl(), maps);
    }

    public static ApiService2 createFestivalService(HashMap<String, String> maps) {
        return createService(ServerUrls.getFruit2Url(), maps);
    }

    public static ApiService2 createSkillService(HashMap<String, String> maps) {
        return createService(ServerUrls.getLootUrl(), maps);
    }

    public static ApiService2 createRankService(HashMap<String, String> maps) {
        return createService(ServerUrls.getWxUrl(), maps);
    }

    /**
     * No serviceType maps to this factory; requestPage() calls it directly.
     */
    public static ApiService2 createWalletService(HashMap<String, String> maps) {
        return createService(ServerUrls.getProxyUrl(), maps);
    }

    public static ApiService2 createCertificationService(HashMap<String, String> maps) {
        return createService(ServerUrls.getImUrl(),maps);
    }

    /**
     * Only passes the Observable through the Builder with withParseString(); callers receive what
     * build() returns.
     */
    public static Observable applySchedulers(Observable response) {
        return new Builder(response)
                .withParseString()
                .build();
    }

    /**
     * serviceType must be 1 to 7: any other value leaves service null, and the endpoint call below
     * throws NullPointerException. A null paths throws at split().
     */
    public static Observable request(HashMap<String, String> params, String paths, int serviceType) {
        ApiService2 service = null;
        if (serviceType == SERVICE_TYPE_1) {
            service = ApiClient.createMainService(params);
        } else if (serviceType == SERVICE_TYPE_2) {
            service = ApiClient.createUserService(params);
        } else if (serviceType == SERVICE_TYPE_3) {
            service = ApiClient.createSkillService(params);
        } else if (serviceType == SERVICE_TYPE_4) {
            service = ApiClient.createRankService(params);
        } else if (serviceType == SERVICE_TYPE_5) {
            service = ApiClient.createFestivalService(params);
        } else if (serviceType == SERVICE_TYPE_6) {
            service = ApiClient.createLiveService(params);
        } else if (serviceType == SERVICE_TYPE_7) {
            service = ApiClient.createCertificationService(params);
        }
        // Pick the endpoint by the number of path segments
        String[] pathArray = paths.split("/");
        // String.split drops trailing empty strings, so length 0 happens only when paths is all
        // slashes, such as "/" or "//". An empty paths gives [""], length 1. A leading slash adds
        // an empty first segment: "/a/b" gives ["", "a", "b"] and takes the three-segment branch.
        if (pathArray.length == 0) {
            lastResponse = service.getString();
        } else if (pathArray.length == 1) {
            lastResponse = service.postAction(pathArray[0]);
        } else if (pathArray.length == 2) {
            lastResponse = service.postGroupAction(pathArray[0], pathArray[1]);
        } else if (pathArray.length == 3) {
            lastResponse = service.postGroupActionWithAct(pathArray[0], pathArray[1], pathArray[2]);
        } else {
            // Four or more segments, such as "a/b/c/d", return null unwrapped and leave
            // lastResponse unchanged, but apiService was already replaced above.
            return null;
        }

        return ApiClient.applySchedulers(lastResponse);
    }
    /**
     * This always uses the proxy base URL and fetches the user list in batches of 40.
     */
    public static Observable requestPage(HashMap<String, String> params, String roomId, int type) {
        ApiService2 service = null;
        service = ApiClient.createWalletService(params);
        lastResponse = service.getUserList(roomId,type,40, ProtocolUtils.generateTimestampId());
        return ApiClient.applySchedulers(lastResponse);
    }
}
