/*
 * Stand-in server (see ApiServer): the start-up and account requests, computed from State: config,
 * the servers' addresses, version, login (password, SMS code), mobile registration with picture and SMS codes, password
 * change and the bind-mobile mission.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AccountHandlers {
    private static final int BIND_MOBILE_MISSION = 6;
    private static final Random random = new Random();

    private final State state;
    /** Accounts that claimed the bind-mobile mission's reward (2324). */
    private final Set<Integer> claimedBindMissions = new HashSet<>();

    AccountHandlers(State state) {
        this.state = state;
    }

    void register(ApiServer server) {
        server.on(1091, (data, query) -> config(server.baseUrl(), state.accountsByUid.get(num(data, "uid"))));
        server.on(2344, (data, query) -> serverAddresses(server.baseUrl()));
        server.on(1009, (data, query) -> version(server.baseUrl(), str(data, "oldVersion")));
        server.on(1002, (data, query) -> login(str(data, "email"), str(data, "password")));
        server.on(1040, (data, query) -> ApiServer.error(10022, "no account is bound to this third-party sign-in"));
        server.on(2170, (data, query) -> sendSmsCode(str(data, "imei"), str(data, "cercode"), str(data, "mobileNo"), true));
        server.on(2173, (data, query) -> registerMobile(str(data, "mobileNo"), str(data, "code"),
                str(data, "password"), str(data, "nickname")));
        server.on(2307, (data, query) -> sendSmsCode(str(data, "imei"), str(data, "cercode"), str(data, "mobileNo"), false));
        server.on(2174, (data, query) -> loginMobile(str(data, "mobileNo"), str(data, "mobileCode")));
        server.on(1063, (data, query) -> changePassword(signedIn(num(data, "uid"), query), str(data, "oldpwd"), str(data, "newpwd")));
        server.on(2176, (data, query) -> changePassword(signedIn(num(data, "uid"), query), str(data, "oldpwd"), str(data, "newpwd")));
        server.on(2324, (data, query) -> claimMission(signedIn(num(data, "uid"), query), num(data, "missionId")));
    }

    private JsonObject config(String baseUrl, State.Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("registerType", state.registerType);
        reply.addProperty("isFruitGameOpen", state.fruitGameOpen);
        reply.addProperty("isShowBigCustomerReg", account != null ? account.bigCustomerReg : 0);
        reply.addProperty("bigCustomerUrl", state.bigCustomerPath.isEmpty() ? "" : baseUrl + state.bigCustomerPath);
        return reply;
    }

    /**
     * 2344: where each server is, under "data". All of them are this stand-in server: the API, web,
     * proxy and static servers at its base, the IM and game servers under their paths, the niuniu
     * host as its host and port.
     */
    private static JsonObject serverAddresses(String baseUrl) {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", baseUrl);
        data.addProperty("weixin", baseUrl);
        data.addProperty("proxy", baseUrl);
        data.addProperty("static", baseUrl);
        data.addProperty("im", baseUrl + ImHandlers.PREFIX.substring(1) + "/");
        String games = baseUrl + GameServers.PREFIX.substring(1) + "/";
        data.addProperty("fruit", games + "fruit/");
        data.addProperty("roller", games + "roller/");
        data.addProperty("loot", games + "loot/");
        data.addProperty("niuniu", baseUrl.replaceFirst("^http://", "").replaceFirst("/$", ""));
        return ApiServer.wrap(data);
    }

    private JsonObject version(String baseUrl, String oldVersion) {
        JsonObject reply = new JsonObject();
        if (state.offeredVersion == null || state.offeredVersion.equals(oldVersion)) {
            reply.addProperty("message", "no update");
            return reply;
        }
        reply.addProperty("message", "success");
        reply.addProperty("new_version", state.offeredVersion);
        reply.addProperty("version_message", state.offeredVersionMessage);
        reply.addProperty("file_path", baseUrl + "apk/" + state.offeredVersion + ".apk");
        reply.addProperty("is_update", state.offeredVersionForced);
        return reply;
    }

    private JsonObject login(String email, String password) {
        // The login screen takes an email or an 11-digit mobile number in the same field ("email").
        State.Account account = state.accountsByEmail.containsKey(email) ? state.accountsByEmail.get(email) : byMobile(email);
        if (account == null || !account.password.equals(password)) {
            return ApiServer.error(10021, "wrong account or password");
        }
        state.openSession(account);
        return userReply(account);
    }

    /**
     * 2170 (register, bind mobile) and 2307 (SMS login): the image code the device was shown must
     * match; then a new SMS code is "sent": kept as what the number's phone received. Each image code
     * serves one request. A number already registered gets no code for registering.
     */
    private JsonObject sendSmsCode(String imei, String imageCode, String mobile, boolean forNewNumber) {
        String shown = state.imageCodes.remove(imei);
        if (shown == null || !shown.equals(imageCode)) {
            return ApiServer.error(10025, "the picture code is wrong");
        }
        if (!mobile.matches("[0-9]{11}")) {
            return ApiServer.error(10027, "not a mobile number");
        }
        if (forNewNumber && byMobile(mobile) != null) {
            return ApiServer.error(10026, "this mobile number is already registered");
        }
        state.smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonObject());
        return reply;
    }

    /** 2173: a new account named by its mobile number, logged in; the SMS code is used up. */
    private JsonObject registerMobile(String mobile, String smsCode, String password, String nickName) {
        if (!smsCode.equals(state.smsCodes.get(mobile))) {
            return ApiServer.error(10024, "the SMS code is wrong");
        }
        if (byMobile(mobile) != null || state.accountsByEmail.containsKey(mobile)) {
            return ApiServer.error(10026, "this mobile number is already registered");
        }
        state.smsCodes.remove(mobile);
        State.Account account = state.addAccount(mobile, password, nickName);
        account.mobileNo = mobile;
        state.openSession(account);
        return userReply(account);
    }

    /** 2174: the SMS code logs in the account bound to the number; 10023 when none is. */
    private JsonObject loginMobile(String mobile, String smsCode) {
        if (smsCode.isEmpty() || !smsCode.equals(state.smsCodes.get(mobile))) {
            return ApiServer.error(10024, "the SMS code is wrong");
        }
        State.Account account = byMobile(mobile);
        if (account == null) {
            return ApiServer.error(10023, "this mobile number is not registered");
        }
        state.smsCodes.remove(mobile);
        state.openSession(account);
        return userReply(account);
    }

    /** 1063 (change) and 2176 (set, old password ""): the old password must be the account's. */
    private JsonObject changePassword(State.Account account, String oldPassword, String newPassword) {
        if (account == null) {
            return ApiServer.error(10032, "the session has expired, please log in");
        }
        if (!oldPassword.equals(account.password)) {
            return ApiServer.error(201, "the old password is wrong");
        }
        if (newPassword.length() < 6) {
            return ApiServer.error(10028, "the new password is too short");
        }
        account.password = newPassword;
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonObject());
        return reply;
    }

    /** 2324: mission 6, binding a mobile number, is claimed once by an account with a bound number. */
    private JsonObject claimMission(State.Account account, int missionId) {
        if (account == null) {
            return ApiServer.error(10032, "the session has expired, please log in");
        }
        if (missionId != BIND_MOBILE_MISSION) {
            return ApiServer.error(404, "mission " + missionId + " is not handled by the stand-in server");
        }
        if (account.mobileNo.isEmpty()) {
            return ApiServer.error(10029, "bind a mobile number first");
        }
        if (!claimedBindMissions.add(account.uid)) {
            return ApiServer.error(10030, "the reward was already claimed");
        }
        return new JsonObject();
    }

    /** The account of uid when the request carries its current session (the sessionId header), else null. */
    private State.Account signedIn(int uid, Map<String, String> query) {
        State.Account account = state.accountsByUid.get(uid);
        return account != null && !account.sessionId.isEmpty() && account.sessionId.equals(query.get("sessionId"))
                ? account : null;
    }

    private State.Account byMobile(String mobile) {
        for (State.Account account : state.accountsByUid.values()) {
            if (!mobile.isEmpty() && mobile.equals(account.mobileNo)) {
                return account;
            }
        }
        return null;
    }

    /**
     * GET open/mobileImageCode?imei=: a new 4-digit code for the device, kept in the state and drawn
     * into the PNG the app shows.
     */
    public static byte[] imageCode(State state, String imei) {
        String code = String.format("%04d", random.nextInt(10000));
        state.imageCodes.put(imei == null ? "" : imei, code);
        return CodePicture.png(code);
    }

    /** The user fields a login reply carries, at the top level. */
    public static JsonObject userReply(State.Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", account.uid);
        reply.addProperty("sessionId", account.sessionId);
        // The key the game servers know the user by.
        reply.addProperty("userSecretKey", account.sessionId);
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
        if (account.host == 1) { // a host's phone room and the encoder's upload address
            reply.addProperty("mRoomId", BroadcastHandlers.roomIdOf(account));
            reply.addProperty("mediaUpUrl", "rtmp://localhost/live/" + BroadcastHandlers.roomIdOf(account));
        }
        reply.addProperty("firstChargeTimes", 0);
        reply.addProperty("guajiTimes", 0);
        return reply;
    }

    static int num(JsonObject data, String key) {
        try {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    /** A grey-scale PNG with the code's digits drawn in a 3x5 block font, each dot 6 pixels. */
    static final class CodePicture {
        private static final String[] DIGITS = {
                "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        private static final int DOT = 6;

        static byte[] png(String code) {
            int width = (code.length() * 4 + 1) * DOT;
            int height = 7 * DOT;
            byte[] rows = new byte[(width + 1) * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int cell = x / DOT - 1;
                    int digit = cell / 4;
                    int column = cell % 4;
                    int row = y / DOT - 1;
                    boolean ink = cell >= 0 && digit < code.length() && column < 3 && row >= 0 && row < 5
                            && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + column) == '1';
                    rows[y * (width + 1) + 1 + x] = (byte) (ink ? 0x20 : 0xF0);
                }
            }
            return encode(rows, width, height);
        }

        /** A grey-scale PNG of one square in one grey (a placeholder image). */
        static byte[] plain(int size, int grey) {
            byte[] rows = new byte[(size + 1) * size];
            for (int y = 0; y < size; y++) {
                java.util.Arrays.fill(rows, y * (size + 1) + 1, (y + 1) * (size + 1), (byte) grey);
            }
            return encode(rows, size, size);
        }

        /** The PNG of grey-scale rows, each led by its filter byte (0). */
        private static byte[] encode(byte[] rows, int width, int height) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                ByteBuffer header = ByteBuffer.allocate(13);
                header.putInt(width).putInt(height).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
                chunk(out, "IHDR", header.array());
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
                    deflater.write(rows);
                }
                chunk(out, "IDAT", image.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            crc.update(data);
            out.write(ByteBuffer.allocate(4).putInt(data.length).array());
            out.write(typeBytes);
            out.write(data);
            out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }
}
