/*
 * Stand-in server (see ApiServer): the start-up and account requests, computed from State.
 */
package standin;

import com.google.gson.JsonObject;

public class AccountHandlers {
    private final State state;

    AccountHandlers(State state) {
        this.state = state;
    }

    void register(ApiServer server) {
        server.on(1091, (data, query) -> config());
        server.on(1009, (data, query) -> version(str(data, "oldVersion")));
        server.on(1002, (data, query) -> login(str(data, "email"), str(data, "password")));
        server.on(1040, (data, query) -> ApiServer.error(10022, "no account is bound to this third-party sign-in"));
    }

    private JsonObject config() {
        JsonObject reply = new JsonObject();
        reply.addProperty("registerType", state.registerType);
        reply.addProperty("isFruitGameOpen", state.fruitGameOpen);
        reply.addProperty("isShowBigCustomerReg", 0);
        reply.addProperty("bigCustomerUrl", "");
        return reply;
    }

    private JsonObject version(String oldVersion) {
        JsonObject reply = new JsonObject();
        if (state.offeredVersion == null || state.offeredVersion.equals(oldVersion)) {
            reply.addProperty("message", "no update");
            return reply;
        }
        reply.addProperty("message", "success");
        reply.addProperty("new_version", state.offeredVersion);
        reply.addProperty("version_message", state.offeredVersionMessage);
        reply.addProperty("file_path", "apk/" + state.offeredVersion + ".apk");
        reply.addProperty("is_update", state.offeredVersionForced);
        return reply;
    }

    private JsonObject login(String email, String password) {
        State.Account account = state.accountsByEmail.get(email);
        if (account == null || !account.password.equals(password)) {
            return ApiServer.error(10021, "wrong account or password");
        }
        state.openSession(account);
        return userReply(account);
    }

    /** The user fields a login reply carries, at the top level. */
    public static JsonObject userReply(State.Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", account.uid);
        reply.addProperty("sessionId", account.sessionId);
        reply.addProperty("nickName", account.nickName);
        reply.addProperty("mobileNo", account.mobileNo);
        reply.addProperty("avatarUrl", "");
        reply.addProperty("uploadUrl", "");
        reply.addProperty("liveHostNum", "0");
        reply.addProperty("followerUser", "0");
        reply.addProperty("richLevel", account.richLevel);
        reply.addProperty("level", account.level);
        reply.addProperty("virtualCurrency", account.balance);
        reply.addProperty("vip", account.vip);
        reply.addProperty("isAuthenticated", account.host);
        reply.addProperty("firstChargeTimes", 0);
        reply.addProperty("guajiTimes", 0);
        return reply;
    }

    static String str(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }
}
