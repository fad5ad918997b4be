package request;

import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import fc.ac_2;

import fq.g_2;

import java.util.HashMap;

import params.ApiRequestFactory;

/**
 * Holds one shared service and the last transformed result in static fields. Every request
 * replaces lastResult.
 */
public class ApiService extends BaseRequest {


    public static ApiService2 service;
    public static int serviceType;
    public static g_2 lastResult;

    /**
     * Uses the current getDivide value, so a change there rebuilds the service on the next call.
     */
    public static ApiService2 getDefaultService() {
        return getService(ProtocolUtils.getDivide());
    }

    /**
     * Only one service is cached: asking for a different type rebuilds it and drops the previous
     * one.
     */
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

    /**
     * Builds without setUrl and records the current divide type, so getDefaultService keeps
     * returning this service until getDivide returns a different value.
     */
    public static void resetService() {
        serviceType = ProtocolUtils.getDivide();
        service = new RtHttpClient.Builder().enableLog().enableInterceptor().build();
    }

    /**
     * Unwraps ResponseInfo: a code other than 200 turns into an ApiException, otherwise the data
     * is passed on.
     */
    public static g_2 applyTransforms(g_2 raw) {
        lastResult = new Builder(raw).withUnwrapInfo().build();
        return lastResult;
    }

    /**
     * All requestEndpoint methods share this shape: a body with a fresh requeststamp, the service
     * for the current divide type, then applyTransforms. They differ only in the ApiService2
     * method called.
     */
    public static g_2 requestEndpoint01(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getObjectResult(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint02(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getStringList(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint03(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getWeek(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint04(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getCollection(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint05(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getGirl(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint06(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getRankGift(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint07(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getStarTypeRank(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint08(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getFoundGiftDetail(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint09(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getNewMission(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint10(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getProvinceBank(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint11(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getLiveDuration(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint12(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getWithdraw(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint13(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getReceivedGifts(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint14(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getChargeRecord(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint15(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getCertificationState(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint16(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getStep1(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint17(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getStep2(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint18(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getStep3(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint19(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getFocus(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint20(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getFollow(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint21(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getWatched(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint22(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getLiveResponse(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint23(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getHostOther(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint24(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getChargeTypes(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint25(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getSummary(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint26(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getAchieveTasks(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint27(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getCommonResult(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint28(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getSkillList(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint29(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getSkillAction(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint30(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getWizard(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint31(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getRedEnvelopeState(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint32(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getGoddessMission(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint33(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().obtainGoddessMission(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint34(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getShake(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint35(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getRankTabPage(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint36(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getSignInStatus(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint37(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getSignInPrize(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint38(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getFestivalMission(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint39(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getFestivalMissionResponse(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint40(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getGuardInfo(acid, body);
        return applyTransforms(rawObservable);
    }

    public static g_2 requestEndpoint41(HashMap requestBody, int acid) {
        ac_2 body = toRequestBody(requestBody);
        g_2 rawObservable = getDefaultService().getGuardRank(acid, body);
        return applyTransforms(rawObservable);
    }
}
