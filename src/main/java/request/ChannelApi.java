/*
 * Same cached-client scheme as ApiService, with its own static client, type and lastResult, and
 * request methods that choose between postObject and getObjectResult and between several Builder
 * pipelines. The WithType variants pass an explicit type to getService, which replaces the shared
 * client when it differs from the cached one, so the next default call may rebuild it again.
 */
package request;

import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import okhttp3.RequestBody;

import rx.Observable;

import java.util.HashMap;

import params.ApiRequestFactory;

public class ChannelApi extends BaseRequest {

    public static ApiService2 service;
    public static Observable lastResult;
    public static int serviceType;

    public static ApiService2 getDefaultService() {
        return getService(ProtocolUtils.getDivide());
    }

    public static ApiService2 getService(int type) {
        if (service == null || serviceType != type) {
            serviceType = type;
            service = new RtHttpClient.RequestBuilder().enableLog()
                    .setUrl(ApiRequestFactory.baseUrlFor(serviceType))
                    .enableInterceptor()
                    .build();
        }
        return service;
    }

    public static void resetService() {
        serviceType = ProtocolUtils.getDivide();
        service = new RtHttpClient.RequestBuilder().enableLog().enableInterceptor().build();
    }

    /**
     * ResultMapper only, applied to the raw reply.
     */
    private static Observable withBaseTransform(Observable raw) {
        lastResult = new Builder(raw).withMapResult().build();
        return lastResult;
    }

    /**
     * ResponseInfo unwrap first, then ResultMapper on the data payload.
     */
    private static Observable withCacheTransform(Observable raw) {
        lastResult = new Builder(raw).withUnwrapInfo().withMapResult().build();
        return lastResult;
    }

    /**
     * ResultMapper, then the code-200 check on its output, which otherwise ends the stream with an
     * ApiException.
     */
    private static Observable withRetryTransform(Observable raw) {
        lastResult = new Builder(raw).withMapResult().withUnwrapJson().build();
        return lastResult;
    }

    public static Observable requestFirst(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().postObject(acid, body);
        return withBaseTransform(rawObservable);
    }

    /**
     * Example: with the divide at 1, a call with type 2 rebuilds the client for 2, and the next
     * requestFirst rebuilds it for 1.
     */
    public static Observable requestFirstWithType(HashMap requestBody, int acid, int type) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getService(type).postObject(acid, body);
        return withBaseTransform(rawObservable);
    }

    public static Observable requestSecond(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().postObject(acid, body);
        return withRetryTransform(rawObservable);
    }

    public static Observable requestSecondWithType(HashMap requestBody, int acid, int type) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getService(type).postObject(acid, body);
        return withRetryTransform(rawObservable);
    }

    /**
     * No mapping steps: subscribers get the raw getObjectResult reply, only moved onto the io and
     * main-thread schedulers.
     */
    public static Observable requestThird(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getObjectResult(acid, body);
        lastResult = new Builder(rawObservable).build();
        return lastResult;
    }

    public static Observable requestFourth(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getObjectResult(acid, body);
        return withCacheTransform(rawObservable);
    }

    /**
     * Uses requestFourth's unwrap-then-map pipeline, not requestThird's raw one.
     */
    public static Observable requestThirdWithType(HashMap requestBody, int acid, int type) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getService(type).getObjectResult(acid, body);
        return withCacheTransform(rawObservable);
    }
}
