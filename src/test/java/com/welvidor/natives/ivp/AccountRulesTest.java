package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback;
import okio.Buffer;
import params.ApiRequestFactory;
import request.BaseRequest;
import request.ChannelApi;
import rx.Observable;
import standin.AccountHandlers;
import standin.ApiServer;
import standin.State;

/** The rules the account jobs rest on: how requests are built, how replies map, the auto-login branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AccountRulesTest {
    /**
     * Shared by every test in the class: started before the first and stopped after the last.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // AppRun.startServer also sets StandInApplication.baseUrl, so the app's requests in every
        // test reach this server.
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void requestWrapsDataInAStampedBodyAndCarriesTheCommonQuery() throws Exception {
        // Runs the app's launcher start-up before any request is built or sent.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        // The request body is written into an okio Buffer so its JSON can be read back as text.
        Buffer body = new Buffer();
        BaseRequest.toRequestBody(ApiRequestFactory.registerParams("rules@example.com", "secret1")).writeTo(body);
        JSONObject sent = new JSONObject(body.readUtf8());
        // The stamp must be exactly twenty digits: a 19-digit or non-numeric value fails the
        // match.
        assertTrue(sent.getString("requeststamp").matches("[0-9]{20}"));
        assertEquals("rules@example.com", sent.getJSONObject("data").getString("email"));

        // Lists, because the lambda can only capture effectively final locals; they collect what
        // the handler saw on each call.
        final List<Map<String, String>> queries = new ArrayList<>();
        final List<JsonObject> data = new ArrayList<>();
        // The handler records the unwrapped data object and the query parameters of each request
        // on ACID 9001, and answers with an empty object.
        server.on(9001, (d, query) -> {
            data.add(d);
            queries.add(query);
            return new JsonObject();
        });
        // run polls for up to 5 s of real time; if the request never arrives, data.get(0) below
        // throws IndexOutOfBoundsException.
        run(ChannelApi.requestFirst(ApiRequestFactory.registerParams("rules@example.com", "secret1"), 9001));
        assertEquals("rules@example.com", data.get(0).get("email").getAsString());
        assertEquals("secret1", data.get(0).get("password").getAsString());
        // Besides the two arguments, registerParams adds appId 1000 and regTerm equal to
        // ProtocolUtils.fromType.
        assertEquals(1000, data.get(0).get("appId").getAsInt());
        assertEquals(ProtocolUtils.fromType, data.get(0).get("regTerm").getAsInt());
        Map<String, String> query = queries.get(0);
        // The query carries the ACID as given, plus the user id, fromType, version name and device
        // id from the app's shared values.
        assertEquals("9001", query.get("ACID"));
        assertEquals(String.valueOf(CommonDataManager.getUserId()), query.get("userId"));
        assertEquals(String.valueOf(ProtocolUtils.fromType), query.get("fromType"));
        assertEquals(ProtocolUtils.versionName, query.get("VERS"));
        assertEquals(ProtocolUtils.deviceId, query.get("imei"));
    }

    @Test
    public void repliesMapByStyleWithApiExceptionForCodesOtherThan200() throws Exception {
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        JsonObject payload = new JsonObject();
        payload.addProperty("coins", 12);
        // reply gives 9101 a 200 reply with data and gives 9102 a 10021 reply without data; both
        // carry top=level, so the test can tell the whole reply from its unwrapped data.
        server.on(9101, (d, q) -> reply(200, "ok", payload));
        server.on(9102, (d, q) -> reply(10021, "refused here", null));
        // The handlers ignore request data, so one empty parameter map serves every call below.
        HashMap<String, Object> params = ApiRequestFactory.emptyParams();

        // requestFirst: the whole reply, whatever its code.
        JSONObject whole = (JSONObject) run(ChannelApi.requestFirst(params, 9102)).result;
        // The 10021 is read off the object delivered to onNext, so no error was raised for it.
        assertEquals(10021, whole.getInt("code"));
        // requestSecond: the whole reply on 200, else ApiException with the server's code and message.
        assertEquals("level", ((JSONObject) run(ChannelApi.requestSecond(params, 9101)).result).getString("top"));
        ApiException refused = (ApiException) run(ChannelApi.requestSecond(params, 9102)).error;
        assertEquals(10021, refused.getCode());
        assertEquals("refused here", refused.getMessage());
        // requestFourth: "data" unwrapped on 200 (whole numbers stay whole), else ApiException.
        JSONObject data = (JSONObject) run(ChannelApi.requestFourth(params, 9101)).result;
        // The server sent coins as the number 12; a mapping that turned it into a double would
        // read "12.0" and fail here.
        assertEquals("12", data.getString("coins"));
        assertEquals(10021, ((ApiException) run(ChannelApi.requestFourth(params, 9102)).error).getCode());
        // An ACID the server doesn't know gets its 404, mapped the same way.
        assertEquals(404, ((ApiException) run(ChannelApi.requestSecond(params, 9199)).error).getCode());
    }

    @Test
    public void savedAccountAutoLoginBranches() throws Exception {
        final List<JsonObject> thirdPartyLogins = new ArrayList<>();
        // ACID 1040 receives the splash's third-party login; the handler records its data and
        // refuses it with 10022.
        server.on(1040, (d, q) -> {
            thirdPartyLogins.add(d);
            return ApiServer.error(10022, "no account is bound to this third-party sign-in");
        });
        // Creating the account and opening a session gives account.sessionId a value that the
        // later branches must leave unchanged.
        State.Account account = server.state().addAccount("branch@example.com", "secret2", "Branch");
        server.state().openSession(account);
        // The server's login reply for this account, re-parsed from Gson into org.json because
        // CommonDataManager takes a JSONObject.
        JSONObject login = new JSONObject(AccountHandlers.userReply(account).toString());

        // Saved by a third-party login: 1040 with the openId and the type that login saved.
        CommonDataManager.saveUserInfoDefault(RuntimeEnvironment.getApplication(), login, "", "", "wx-open-id");
        // The third-party type is stored apart from the user info, and the 1040 request carries it
        // back as "3".
        CommonDataManager.setThirdType(RuntimeEnvironment.getApplication(), "3");
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpWelcomeActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        assertEquals("wx-open-id", thirdPartyLogins.get(0).get("openId").getAsString());
        assertEquals("3", thirdPartyLogins.get(0).get("type").getAsString());

        // Saved by an SMS login (type 3, no password): the main page, with no login request.
        String session = account.sessionId;
        // The last argument 3 with an empty password is the SMS-login case.
        CommonDataManager.saveUserInfo(RuntimeEnvironment.getApplication(), login, "13500000001", "", "", 3);
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpMainActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        // An unchanged sessionId shows no new login ran, and a 1040 count still at 1 shows no
        // third-party login ran either.
        assertEquals(session, account.sessionId);
        assertEquals(1, thirdPartyLogins.size());

        // Saved with a password the server no longer takes: 1002 is refused and the welcome screen opens.
        CommonDataManager.saveUserInfoDefault(RuntimeEnvironment.getApplication(), login, "branch@example.com", "oldsecret", "");
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpWelcomeActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        // The refused login leaves the server session as it was.
        assertEquals(session, account.sessionId);
    }

    /** What a request's subscriber received. */
    private static class Outcome extends ResponseCallback<Object> {
        /**
         * Set from the subscriber callbacks; run polls both on the test thread.
         */
        Object result;
        Throwable error;

        @Override
        public void onNext(Object o) {
            result = o;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }
    }

    /**
     * On a time-out both fields stay null, so a caller's cast yields null and its next call fails
     * with NullPointerException.
     */
    private static Outcome run(Observable observable) throws InterruptedException {
        Outcome outcome = new Outcome();
        observable.subscribe(outcome);
        AppRun.idleUntil(() -> outcome.result != null || outcome.error != null, 5000);
        return outcome;
    }

    /**
     * For example, reply(10021, "refused here", null) gives ApiServer.error's body plus top, with
     * no data key.
     */
    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject reply = ApiServer.error(code, message);
        if (data != null) {
            reply.add("data", data);
        }
        reply.addProperty("top", "level");
        return reply;
    }
}
