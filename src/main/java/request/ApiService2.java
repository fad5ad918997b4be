/*
 * Declares, as Retrofit annotations, the HTTP endpoints of the client that ApiClient.createService
 * builds. Most methods POST to the same open/open.do path and differ only in the ACID query value,
 * the RequestBody the caller supplies and the ResponseInfo payload type the reply is declared as.
 * postAction, postGroupAction, postGroupActionWithAct, getString and getUserList return
 * Observable<String>, and these are the ones ApiClient.request and requestPage call, with path
 * segments from the caller. uploadImage is the one multipart request.
 */
package request;

import com.welvidor.natives.ivp.chatroom.entity.FestivalMission;
import com.welvidor.natives.ivp.chatroom.entity.FestivalMissionResponse;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionResponse;
import com.welvidor.natives.ivp.chatroom.entity.ObtainGoddnessMissionResponse;
import com.welvidor.natives.ivp.chatroom.entity.RedEnvelopeStateResponse;
import com.welvidor.natives.ivp.chatroom.entity.ShakeResponse;
import com.welvidor.natives.ivp.common.bean.BuyGuardResponse;
import com.welvidor.natives.ivp.common.bean.ChargeRecordResponse;
import com.welvidor.natives.ivp.common.bean.LiveDurationResponse;
import com.welvidor.natives.ivp.common.bean.ReceivedGiftsResponse;
import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.bean.UploadImgResponse;
import com.welvidor.natives.ivp.common.bean.WithdrawResponse;
import com.welvidor.natives.ivp.common.bean.certification.CertificationStateResponse;
import com.welvidor.natives.ivp.common.bean.certification.ProvinceBankResponse;
import com.welvidor.natives.ivp.common.bean.certification.Step1RequestBean;
import com.welvidor.natives.ivp.common.bean.certification.Step2RequestBean;
import com.welvidor.natives.ivp.common.bean.certification.Step3RequestBean;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.CollectionResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.CommonResultResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftDetailResponseBean;
import com.welvidor.natives.ivp.common.bean.mainpage.GirlResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.HostOtherBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveResponseBean;
import com.welvidor.natives.ivp.common.bean.mainpage.NewMissionResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillActionResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillListResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.StarTypeRankResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.SummaryResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.WatchedResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.WeekResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.WizardBeanResponse;
import com.welvidor.natives.ivp.common.bean.response.ChargeTypeResponseBean;
import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.common.bean.response.SignInPrizeResponse;
import com.welvidor.natives.ivp.common.bean.response.SignInStatusResponse;

import okhttp3.RequestBody;

import rx.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each annotation gives the HTTP verb and a path resolved against the base URL chosen in
 * ApiClient. A path without a leading slash goes under that base URL's path, while one starting
 * with "/" resolves from the host root.
 */
public interface ApiService2 {

    /**
     * ACID goes in the query string, so acid 5 adds ?ACID=5. The RequestBody is sent as the
     * request body unchanged. ResponseInfo<T> is the declared envelope, with T naming this
     * endpoint's payload; every open/open.do method below follows this pattern.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<ChargeTypeResponseBean>> getChargeTypes(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<SummaryResponse>> getSummary(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<AchieveTaskResponse>> getAchieveTasks(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<CommonResultResponse>> getCommonResult(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<SkillListResponse>> getSkillList(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<SkillActionResponse>> getSkillAction(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<WizardBeanResponse>> getWizard(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<RedEnvelopeStateResponse>> getRedEnvelopeState(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<GoddnessMissionResponse>> getGoddessMission(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<ObtainGoddnessMissionResponse>> obtainGoddessMission(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<ShakeResponse>> getShake(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<RankTabPageResponse>> getRankTabPage(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<SignInStatusResponse>> getSignInStatus(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<SignInPrizeResponse>> getSignInPrize(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<FestivalMission>> getFestivalMission(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<FestivalMissionResponse>> getFestivalMissionResponse(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<GuardInfo>> getGuardInfo(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<BuyGuardResponse>> buyGuard(@Query("ACID") int acid, @Body RequestBody json);

    /**
     * ApiClient.request sends a path of slashes alone, such as "/", here: like the other raw-path
     * endpoints it posts that path against the base URL, so "/" names the host root.
     */
    @POST("/")
    Observable<String> getString();

    /**
     * The only GET on open/open.do: it carries just the ACID query with no body, and the reply is
     * declared as a plain Object.
     */
    @GET("open/open.do")
    Observable<Object> getObject(@Query("ACID") int acid);

    /**
     * Same request as the typed endpoints, but the declared reply has no ResponseInfo envelope.
     */
    @POST("open/open.do")
    Observable<Object> postObject(@Query("ACID") int acid, @Body RequestBody json);

    /**
     * The leading slash makes this resolve from the host root, ignoring any path in the base URL.
     * The part name "pic\"; filename=\"image.png" embeds quotes, so the generated
     * Content-Disposition reads name="pic"; filename="image.png", which gives the file part a
     * filename.
     */
    @Multipart
    @POST("/uploadservlet")
    Observable<UploadImgResponse> uploadImage(
            @Query("type") int type,
            @Part("fileName") String fileName,
            @Part("pic\"; filename=\"image.png") RequestBody body);

    @POST("{action}")
    Observable<String> postAction(@Path("action") String action);

    /**
     * With requestPage, roomId "r1" and type 2 give mobile/userlist/r1/2/40/ followed by the
     * generated id. The int values are written in decimal.
     */
    @POST("mobile/userlist/{roomId}/{type}/{batchCount}/{randomNum}")
    Observable<String> getUserList(
            @Path("roomId") String roomId,
            @Path("type") int type,
            @Path("batchCount") int batchCount,
            @Path("randomNum") String randomNum);

    /**
     * ApiClient.request with paths "user/info" posts to user/info under the base URL.
     */
    @POST("{group}/{action}")
    Observable<String> postGroupAction(@Path("group") String group, @Path("action") String action);

    @POST("{group}/{action}/{act}")
    Observable<String> postGroupActionWithAct(
            @Path("group") String group,
            @Path("action") String action,
            @Path("act") String act);

    /**
     * Declared exactly like getObjectList below, with the payload left untyped.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<Object>> getObjectResult(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<WeekResponse>> getWeek(@Query("ACID") int acid, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<FoundGiftDetailResponseBean>> getFoundGiftDetail(@Query("ACID") int acid, @Body RequestBody json);

    /**
     * The parameter is named acId from here on instead of acid, but it binds the same ACID query
     * key.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<CollectionResponse>> getCollection(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<StarTypeRankResponse>> getStarTypeRank(@Query("ACID") int acId, @Body RequestBody json);

    /**
     * Here the payload is declared as a JSON list of strings, not a bean.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<List<String>>> getStringList(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<GirlResponse>> getGirl(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<RankGiftResponse>> getRankGift(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<Object>> getObjectList(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<NewMissionResponse>> getNewMission(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<LiveDurationResponse>> getLiveDuration(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<WithdrawResponse>> getWithdraw(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<ReceivedGiftsResponse>> getReceivedGifts(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<ChargeRecordResponse>> getChargeRecord(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<ProvinceBankResponse>> getProvinceBank(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<CertificationStateResponse>> getCertificationState(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<Step1RequestBean>> getStep1(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<Step2RequestBean>> getStep2(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<Step3RequestBean>> getStep3(@Query("ACID") int acId, @Body RequestBody json);

    /**
     * Same signature and payload type as getStep1; only the arguments the caller passes tell the
     * two requests apart.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<Step1RequestBean>> getStep1Alt(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<FollowResponse>> getFocus(@Query("ACID") int acId, @Body RequestBody json);

    /**
     * Same signature and payload type as getFocus.
     */
    @POST("open/open.do")
    Observable<ResponseInfo<FollowResponse>> getFollow(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<WatchedResponse>> getWatched(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<LiveResponseBean>> getLiveResponse(@Query("ACID") int acId, @Body RequestBody json);

    @POST("open/open.do")
    Observable<ResponseInfo<HostOtherBean>> getHostOther(@Query("ACID") int acId, @Body RequestBody json);
}
