/*
 * Static entry points that each turn a parameter map into a body with toRequestBody, send it for
 * an ACID through one call on a shared ApiService2 client, and return an Observable that unwraps
 * the ResponseInfo data, subscribes on the io scheduler and delivers on the Android main thread.
 * The client is cached in static fields tied to the current ProtocolUtils divide value and rebuilt
 * when that value changes. lastResult keeps the last Observable handed out by any endpoint, and
 * all of this state is static and shared by every caller.
 */
package request;

import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import okhttp3.RequestBody;

import rx.Observable;

import java.util.HashMap;

import params.ApiRequestFactory;

public class ApiService extends BaseRequest {


    /**
     * Cached client used by every endpoint below; replaced whenever getService sees a different
     * type.
     */
    public static ApiService2 service;
    /**
     * The divide value the cached client was built for; compared on each getService call.
     */
    public static int serviceType;
    /**
     * Overwritten by every applyTransforms call, so it refers to the most recent request's
     * Observable, whichever endpoint made it.
     */
    public static Observable lastResult;

    /**
     * Reads the divide on every call, so a change in ProtocolUtils.getDivide() switches the base
     * URL on the next request.
     */
    public static ApiService2 getDefaultService() {
        return getService(ProtocolUtils.getDivide());
    }

    public static ApiService2 getService(int type) {
        // Example: calls with type 1, 1, 2, 1 build a client, reuse it, rebuild for 2, then
        // rebuild for 1 again, because only one client is kept.
        if (service == null || serviceType != type) {
            serviceType = type;
            service = new RtHttpClient.RequestBuilder().enableLog()
                    .setUrl(ApiRequestFactory.baseUrlFor(serviceType))
                    .enableInterceptor()
                    .build();
        }
        return service;
    }

    /**
     * Builds a client without setUrl and records the current divide, so the next getDefaultService
     * call with the same divide keeps this client instead of one built from baseUrlFor.
     */
    public static void resetService() {
        serviceType = ProtocolUtils.getDivide();
        service = new RtHttpClient.RequestBuilder().enableLog().enableInterceptor().build();
    }

    /**
     * Adds only the ResponseInfo unwrap step plus the default schedulers; the mapping steps run
     * only when the returned Observable is subscribed.
     */
    public static Observable applyTransforms(Observable raw) {
        lastResult = new Builder(raw).withUnwrapInfo().build();
        return lastResult;
    }

    /**
     * The client and the body's requeststamp are fixed when this method runs, not at subscription;
     * the call goes through getObjectResult.
     */
    public static Observable requestEndpoint01(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getObjectResult(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getStringList.
     */
    public static Observable requestEndpoint02(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getStringList(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getWeek.
     */
    public static Observable requestEndpoint03(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getWeek(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getCollection.
     */
    public static Observable requestEndpoint04(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getCollection(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getGirl.
     */
    public static Observable requestEndpoint05(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getGirl(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getRankGift.
     */
    public static Observable requestEndpoint06(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getRankGift(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getStarTypeRank.
     */
    public static Observable requestEndpoint07(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getStarTypeRank(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getFoundGiftDetail.
     */
    public static Observable requestEndpoint08(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getFoundGiftDetail(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getNewMission.
     */
    public static Observable requestEndpoint09(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getNewMission(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getProvinceBank.
     */
    public static Observable requestEndpoint10(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getProvinceBank(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getLiveDuration.
     */
    public static Observable requestEndpoint11(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getLiveDuration(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getWithdraw.
     */
    public static Observable requestEndpoint12(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getWithdraw(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getReceivedGifts.
     */
    public static Observable requestEndpoint13(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getReceivedGifts(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getChargeRecord.
     */
    public static Observable requestEndpoint14(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getChargeRecord(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getCertificationState.
     */
    public static Observable requestEndpoint15(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getCertificationState(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getStep1.
     */
    public static Observable requestEndpoint16(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getStep1(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getStep2.
     */
    public static Observable requestEndpoint17(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getStep2(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getStep3.
     */
    public static Observable requestEndpoint18(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getStep3(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getFocus.
     */
    public static Observable requestEndpoint19(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getFocus(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getFollow.
     */
    public static Observable requestEndpoint20(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getFollow(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getWatched.
     */
    public static Observable requestEndpoint21(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getWatched(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getLiveResponse.
     */
    public static Observable requestEndpoint22(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getLiveResponse(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getHostOther.
     */
    public static Observable requestEndpoint23(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getHostOther(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getChargeTypes.
     */
    public static Observable requestEndpoint24(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getChargeTypes(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getSummary.
     */
    public static Observable requestEndpoint25(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getSummary(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getAchieveTasks.
     */
    public static Observable requestEndpoint26(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getAchieveTasks(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getCommonResult.
     */
    public static Observable requestEndpoint27(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getCommonResult(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getSkillList.
     */
    public static Observable requestEndpoint28(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getSkillList(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getSkillAction.
     */
    public static Observable requestEndpoint29(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getSkillAction(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getWizard.
     */
    public static Observable requestEndpoint30(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getWizard(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getRedEnvelopeState.
     */
    public static Observable requestEndpoint31(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getRedEnvelopeState(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getGoddessMission.
     */
    public static Observable requestEndpoint32(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getGoddessMission(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through obtainGoddessMission.
     */
    public static Observable requestEndpoint33(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().obtainGoddessMission(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getShake.
     */
    public static Observable requestEndpoint34(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getShake(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getRankTabPage.
     */
    public static Observable requestEndpoint35(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getRankTabPage(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getSignInStatus.
     */
    public static Observable requestEndpoint36(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getSignInStatus(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getSignInPrize.
     */
    public static Observable requestEndpoint37(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getSignInPrize(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getFestivalMission.
     */
    public static Observable requestEndpoint38(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getFestivalMission(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getFestivalMissionResponse.
     */
    public static Observable requestEndpoint39(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getFestivalMissionResponse(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through getGuardInfo.
     */
    public static Observable requestEndpoint40(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().getGuardInfo(acid, body);
        return applyTransforms(rawObservable);
    }

    /**
     * Same steps as requestEndpoint01, through buyGuard.
     */
    public static Observable requestEndpoint41(HashMap requestBody, int acid) {
        RequestBody body = toRequestBody(requestBody);
        Observable rawObservable = getDefaultService().buyGuard(acid, body);
        return applyTransforms(rawObservable);
    }
}
