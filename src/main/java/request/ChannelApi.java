package request;

import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import fc.ac_2;

import fq.g_2;

import java.util.HashMap;

import params.ApiRequestFactory;

/**
 * Keeps its own cached service and lastResult, separate from ApiService, with the same rebuild
 * rules.
 */
public class ChannelApi extends BaseRequest {

    public static ApiService2 service;
    public static g_2 lastResult;
    public static int serviceType;

    public static ApiService2 getDefaultService() {
        return getService(ProtocolUtils.getDivide());
    }

    public static ApiService2 getService(int type) {
        if (service == null || serviceType != type) {
            serviceType = type;
            service = new RtHttpClient.Builder().enableLog()
                    .setUrl(ApiRequestFactory.baseUrlFor(serviceType))
                    .enableInterceptor()
                    .build();
        }
        return service;
    }

    public static void resetService() {
        serviceType = ProtocolUtils.getDivide();
        service = new RtHttpClient.Builder().enableLog().enableInterceptor().build();
    }

    /**
     * Applies only ResultMapper.
     */
    private static g_2 withBaseTransform(g_2 raw) {
        lastResult = new Builder(raw).withMapResult().build();
        return lastResult;
    }

    /**
     * Unwraps ResponseInfo first, then applies ResultMapper.
     */
    private static g_2 withCacheTransform(g_2 raw) {
        lastResult = new Builder(raw).withUnwrapInfo().withMapResult().build();
        return lastResult;
    }

    /**
     * Applies ResultMapper, then fails any JSONObject whose code is not 200 with an ApiException.
     */
    private static g_2 withRetryTransform(g_2 raw) {
        lastResult = new Builder(raw).withMapResult().withUnwrapJson().build();
        return lastResult;
    }

    public static g_2 requestFirst(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().postObject(acid, body);
        return withBaseTransform(rawObservable);
    }

    /**
     * getService(type) rebuilds the shared service when type differs, so the next default call may
     * rebuild it again.
     */
    public static g_2 requestFirstWithType(HashMap requestBody, int acid, int type) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getService(type).postObject(acid, body);
        return withBaseTransform(rawObservable);
    }

    /**
     * Same call as requestFirst, but the result is also checked for a 200 code.
     */
    public static g_2 requestSecond(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().postObject(acid, body);
        return withRetryTransform(rawObservable);
    }

    public static g_2 requestSecondWithType(HashMap requestBody, int acid, int type) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getService(type).postObject(acid, body);
        return withRetryTransform(rawObservable);
    }

    public static g_2 requestThird(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getObjectResult(acid, body);
        // Applies no mapping stages, only the default schedulers. requestThirdWithType, by
        // contrast, also unwraps ResponseInfo and applies ResultMapper.
        lastResult = new Builder(rawObservable).build();
        return lastResult;
    }

    public static g_2 requestFourth(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getObjectResult(acid, body);
        return withCacheTransform(rawObservable);
    }

    public static g_2 requestThirdWithType(HashMap requestBody, int acid, int type) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getService(type).getObjectResult(acid, body);
        return withCacheTransform(rawObservable);
    }
}
