/*
 * Stand-in server (see ApiServer): my page and other users' profiles (1020, 1005), profile edits
 * (1008 nickname and gender, 2171 bind a mobile number, the avatar upload on the path 1020 names,
 * with the images it keeps and a default one), exchange codes (2135), the conch exchange (1034),
 * feedback (1064), the garage (2350, use a car 1097, guard car 2382), achievements (2351-2354),
 * skills (2355, 2356, the wizard 2361), the monthly sign-in calendar (1045-1047), the live
 * manager's records (2333-2336) and the download of the version 1009 offers (under /apk/). Each reply is computed from State's
 * accounts and the per-account profile data this class keeps (the seven-day sign-in, 2373/2374,
 * is MainPageHandlers').
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProfileHandlers {
    /** Where avatars are posted (1020's uploadUrl), and where the kept images are served. */
    public static final String AVATAR_PATH = "/avatar/";
    static final String UPLOAD_PATH = AVATAR_PATH + "upload";
    /** The image served under AVATAR_PATH for a user without an avatar of their own. */
    static final String DEFAULT_AVATAR = "default.png";
    /** Where the offered version's package is downloaded from (1009's file_path). */
    public static final String APK_PATH = "/apk/";

    /** A car the server sells: a locked car needs the VIP level it names. */
    public static class Car {
        final int sn;
        final String name;
        final int typeLevel;
        final int vipNeeded;

        Car(int sn, String name, int typeLevel, int vipNeeded) {
            this.sn = sn;
            this.name = name;
            this.typeLevel = typeLevel;
            this.vipNeeded = vipNeeded;
        }
    }

    /** An achievement task: its progress comes from the account's state (see progress()). */
    static class Task {
        final String id;
        final int type;
        final String name;
        final String desc;
        final int target;
        final int award;

        Task(String id, int type, String name, String desc, int target, int award) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.target = target;
            this.award = award;
        }

        boolean daily() {
            return type == 1;
        }
    }

    /** A skill: each level up costs coins and souls and needs an achievement level. */
    static class Skill {
        final String type;
        final String name;
        final String desc;
        final int maxLevel;

        Skill(String type, String name, String desc, int maxLevel) {
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.maxLevel = maxLevel;
        }

        long money(int level) {
            return 1000L * level;
        }

        int souls(int level) {
            return 2 * level;
        }

        int achieveLevel(int level) {
            return level + 1;
        }
    }

    public static class Withdrawal {
        public String addTime;
        public int amount;
    }

    /** A live broadcast of a host: the day, its length and whether it went out from a phone. */
    public static class LiveSession {
        public String date;
        public int minutes;
        public boolean mobile;
    }

    public static class ReceivedGift {
        public String addTime;
        public int fromUid;
        public int giftSn;
        public String giftName;
        public int count;
        public long integral;
    }

    /** A recharge made in a host's room; type 1-3 is the recharge tier. */
    public static class RoomCharge {
        public String addTime;
        public int fromUid;
        public int type;
    }

    /** What the server keeps per account beyond State.Account. */
    public static class Profile {
        public int goodNum;
        public final List<Integer> badges = new ArrayList<>();
        /** The cars owned: car sn -> expiry ("" never expires). */
        public final Map<Integer, String> cars = new LinkedHashMap<>();
        public int carInUse;
        /** The guard car a room's guard gets (0 none), and whether it is shown instead of the car. */
        public int guardCar;
        public boolean guardCarOn;
        /** Progress of the gift and game tasks: gifts sent and games played, as rooms and games count them. */
        public int giftsSent;
        public int gamesPlayed;
        public final Set<String> claimedTasks = new HashSet<>();
        public int claimedCount;
        public int achieveLevel;
        /** Souls: the props that skill upgrades take. */
        public int souls;
        /** Skill type -> level (0 or absent: not owned), the skills switched on, the wizard's last gift. */
        public final Map<String, Integer> skillLevels = new HashMap<>();
        public final Set<String> skillsOn = new HashSet<>();
        public long wizardClaimedAt;
        /** Days signed on the calendar (yyyy-MM-dd) and the tiers claimed (yyyy-MM:rank). */
        public final Set<String> signedDates = new HashSet<>();
        public final Set<String> claimedTiers = new HashSet<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        public final List<LiveSession> liveSessions = new ArrayList<>();
        public final List<ReceivedGift> receivedGifts = new ArrayList<>();
        public final List<RoomCharge> roomCharges = new ArrayList<>();
    }

    static final Car[] CARS = {
            new Car(1, "Scooter", 1, 0), new Car(2, "Sports car", 1, 2), new Car(3, "Dragon", 2, 3),
            new Car(4, "Phoenix", 3, 5), new Car(5, "Golden carriage", 4, 6), new Car(101, "Guard chariot", 0, 0)};
    static final Task[] TASKS = {
            new Task("1001", 1, "Calendar sign-in", "Sign in on the calendar today", 1, 50),
            new Task("1002", 1, "Seven-day sign-in", "Claim today's seven-day sign-in", 1, 50),
            new Task("2001", 2, "First gift", "Send a gift", 1, 100),
            new Task("2002", 2, "Generous", "Send 10 gifts", 10, 300),
            new Task("2003", 2, "Patron", "Send 100 gifts", 100, 1000),
            new Task("3001", 3, "Player", "Play a game", 1, 100),
            new Task("3002", 3, "Gamer", "Play 10 games", 10, 300)};
    static final Skill[] SKILLS = {
            new Skill("1", "Lucky star", "Gifts you send may light up a lucky star", 5),
            new Skill("3", "Wizard", "The wizard brings you coins once a day", 1),
            new Skill("6", "Gold guard", "Shown to the rooms you guard in gold", 1)};
    /** Achievement levels 1-5: the tasks claimed to reach each, and its reward (a skill or souls). */
    static final int[] ACHIEVE_TASKS_NEEDED = {0, 2, 4, 6, 8, 10};
    static final String[] ACHIEVE_SKILL = {"", "1", "", "3", "", ""};
    static final int[] ACHIEVE_SOULS = {0, 0, 5, 0, 10, 20};
    /** The calendar's tiers: days signed in the month, and coins. */
    static final int[] TIER_DAYS = {3, 7, 15, 25};
    static final int[] TIER_COINS = {50, 100, 200, 500};
    static final int BACK_SIGN_COINS = 100;
    static final int WIZARD_COINS = 100;
    static final int RICH_MAX = 25;
    static final int HOST_MAX = 30;
    static final long[] VIP_CHARGE = {0, 100, 500, 1000, 3000, 5000, 10000, 20000};
    static final int PAGE_SIZE = 10;

    private final State state;
    private ApiServer server;
    private final Map<Integer, Profile> profiles = new HashMap<>();
    /** The codes 2135 honours: code -> coins; each is redeemed once. */
    public final Map<String, Long> exchangeCodes = new HashMap<>();
    public final Set<String> redeemedCodes = new HashSet<>();
    public final List<String> feedback = new ArrayList<>();
    /** The server's day (yyyy-MM-dd) for the calendar and the daily tasks; null is the clock's. */
    public String day;
    /** The uploaded images, by the name they are served under. */
    private final Map<String, byte[]> images = new HashMap<>();

    ProfileHandlers(State state) {
        this.state = state;
        images.put(DEFAULT_AVATAR, AccountHandlers.CodePicture.plain(64, 0x90));
    }

    /** The account's avatar URL: the image it uploaded, else this server's default image. */
    public String avatarOf(State.Account account) {
        return account.avatarUrl.isEmpty() ? server.baseUrl() + AVATAR_PATH.substring(1) + DEFAULT_AVATAR : account.avatarUrl;
    }

    public Profile profile(int uid) {
        Profile profile = profiles.get(uid);
        if (profile == null) {
            profile = new Profile();
            profiles.put(uid, profile);
        }
        return profile;
    }

    void register(ApiServer server) {
        this.server = server;
        on(server, 1020, "uid", (account, data) -> myProfile(account));
        on(server, 1005, "uId", (account, data) -> userProfile(account, AccountHandlers.num(data, "zUserId")));
        on(server, 1008, "uid", (account, data) -> editInfo(account, AccountHandlers.num(data, "type"), AccountHandlers.str(data, "info")));
        on(server, 2171, "uid", (account, data) -> bindMobile(account, AccountHandlers.str(data, "mobileNo"), AccountHandlers.str(data, "code")));
        on(server, 2135, "uid", (account, data) -> redeem(account, AccountHandlers.str(data, "key")));
        on(server, 1034, "userId", (account, data) -> exchangeConch(account, AccountHandlers.num(data, "amount")));
        on(server, 1064, "uid", (account, data) -> feedback(AccountHandlers.str(data, "propose")));
        on(server, 2350, "userId", (account, data) -> garage(account));
        on(server, 1097, "userId", (account, data) -> useCar(account, AccountHandlers.num(data, "carSn")));
        on(server, 2382, "userId", (account, data) -> guardCar(account, AccountHandlers.num(data, "status")));
        on(server, 2351, "userId", (account, data) -> tasks(account, AccountHandlers.num(data, "taskType")));
        on(server, 2352, "userId", (account, data) -> ApiServer.wrap(summary(account)));
        on(server, 2353, "userId", (account, data) -> claimLevel(account, AccountHandlers.num(data, "level")));
        on(server, 2354, "userId", (account, data) -> claimTask(account, AccountHandlers.str(data, "id")));
        on(server, 2355, "userId", (account, data) -> skills(account));
        on(server, 2356, "userId", (account, data) -> skillAction(account, AccountHandlers.str(data, "skillType"), AccountHandlers.str(data, "type")));
        on(server, 2361, "userId", (account, data) -> wizard(account));
        on(server, 1045, "uid", (account, data) -> calendar(account));
        on(server, 1046, "uid", (account, data) -> signDay(account, AccountHandlers.str(data, "targetDate")));
        on(server, 1047, "uid", (account, data) -> claimTier(account, AccountHandlers.num(data, "rank")));
        on(server, 2333, "userId", (account, data) -> withdrawals(account));
        on(server, 2334, "userId", (account, data) -> liveDuration(account, AccountHandlers.str(data, "beginTime"), AccountHandlers.str(data, "endTime")));
        on(server, 2335, "userId", (account, data) -> receivedGifts(account, AccountHandlers.str(data, "beginTime"),
                AccountHandlers.str(data, "endTime"), AccountHandlers.num(data, "pageNum")));
        on(server, 2336, "userId", (account, data) -> roomCharges(account, AccountHandlers.num(data, "pageNum")));
    }

    private interface AccountHandler {
        JsonObject handle(State.Account account, JsonObject data);
    }

    /** The request names its user under key; an unknown user gets the session error (401). */
    private void on(ApiServer server, int acid, String key, AccountHandler handler) {
        server.on(acid, (data, query) -> {
            State.Account account = state.accountsByUid.get(AccountHandlers.num(data, key));
            return account == null ? ApiServer.error(401, "please log in") : handler.handle(account, data);
        });
    }

    // ---- profiles

    private JsonObject myProfile(State.Account account) {
        Profile profile = profile(account.uid);
        JsonObject data = new JsonObject();
        data.addProperty("nickname", account.nickName);
        data.addProperty("avatarUrl", account.avatarUrl);
        data.addProperty("uploadUrl", server.baseUrl() + UPLOAD_PATH.substring(1));
        data.addProperty("mobileNo", account.mobileNo);
        data.addProperty("gender", account.gender);
        data.addProperty("level", account.level);
        data.addProperty("richLevel", account.richLevel);
        data.addProperty("vip", account.vip);
        data.addProperty("isAuthentication", account.host);
        data.addProperty("goodnum", profile.goodNum);
        data.addProperty("pnotice", "");
        data.addProperty("followingNum", account.follows.size());
        data.addProperty("followedNum", fans(account.uid));
        data.addProperty("virtualCurrency", account.balance);
        data.addProperty("conchAmount", account.conch);
        addLevels(data, account);
        data.addProperty("charmLevel", 0);
        data.addProperty("currCharmValue", 0);
        data.addProperty("nextCharmValue", -1);
        data.addProperty("vipChargeAmt", VIP_CHARGE[Math.min(account.vip, VIP_CHARGE.length - 1)]);
        data.addProperty("nextVipChargeAmt", account.vip + 1 < VIP_CHARGE.length ? VIP_CHARGE[account.vip + 1] : -1);
        data.addProperty("badgeIds", join(profile.badges));
        data.add("familyRoleInfo", server.family.roleInfo(account.uid));
        return ApiServer.wrap(data);
    }

    private JsonObject userProfile(State.Account viewer, int uid) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(10040, "no such user");
        }
        Profile profile = profile(uid);
        JsonObject data = new JsonObject();
        data.addProperty("zUserId", uid);
        data.addProperty("userNickname", account.nickName);
        data.addProperty("userAvatarUrl", account.avatarUrl);
        data.addProperty("isAuthenticated", account.host);
        data.addProperty("goodnum", profile.goodNum);
        data.addProperty("gender", account.gender);
        data.addProperty("richLevel", account.richLevel);
        data.addProperty("vip", account.vip);
        data.addProperty("level", account.level);
        data.addProperty("pnotice", "");
        data.addProperty("introduce", "");
        data.addProperty("isLive", 0);
        data.addProperty("isFollowingUser", viewer.follows.contains(uid) ? 1 : 0);
        data.addProperty("followingNum", account.follows.size());
        data.addProperty("followedNum", fans(uid));
        addLevels(data, account);
        data.addProperty("car", cars(account, profile).toString());
        data.addProperty("badgeIds", join(profile.badges));
        return ApiServer.wrap(data);
    }

    /** Rich experience and host score: the floor of the current level and of the next (-1 at the top). */
    private static void addLevels(JsonObject data, State.Account account) {
        data.addProperty("levelamount", 1000L * account.richLevel * account.richLevel);
        data.addProperty("nextlevelamount", account.richLevel >= RICH_MAX ? -1 : 1000L * (account.richLevel + 1) * (account.richLevel + 1));
        data.addProperty("levelscore", 500L * account.level * account.level);
        data.addProperty("nextlevelscore", account.level >= HOST_MAX ? -1 : 500L * (account.level + 1) * (account.level + 1));
    }

    private int fans(int uid) {
        int fans = 0;
        for (State.Account other : state.accountsByUid.values()) {
            if (other.follows.contains(uid)) {
                fans++;
            }
        }
        return fans;
    }

    private static String join(List<Integer> ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? "," : "").append(id);
        }
        return text.toString();
    }

    /** 1008: type 1 is the nickname (2 to 10 characters), type 2 the gender (1 or 2). */
    private JsonObject editInfo(State.Account account, int type, String info) {
        if (type == 1) {
            String nickName = info.trim();
            if (nickName.length() < 2 || nickName.length() > 10) {
                return ApiServer.error(10041, "a nickname has 2 to 10 characters");
            }
            account.nickName = nickName;
        } else if (type == 2) {
            if (!info.equals("1") && !info.equals("2")) {
                return ApiServer.error(10042, "unknown gender");
            }
            account.gender = Integer.parseInt(info);
        } else {
            return ApiServer.error(10043, "unknown profile field " + type);
        }
        return ApiServer.wrap(new JsonObject());
    }

    /** 2171: the SMS code sent to the number (2170) binds it, once, to an account without one. */
    private JsonObject bindMobile(State.Account account, String mobile, String code) {
        if (code.isEmpty() || !code.equals(state.smsCodes.get(mobile))) {
            return ApiServer.error(10024, "the SMS code is wrong");
        }
        if (!account.mobileNo.isEmpty()) {
            return ApiServer.error(10044, "a mobile number is already bound");
        }
        for (State.Account other : state.accountsByUid.values()) {
            if (mobile.equals(other.mobileNo)) {
                return ApiServer.error(10026, "this mobile number is already registered");
            }
        }
        state.smsCodes.remove(mobile);
        account.mobileNo = mobile;
        return ApiServer.wrap(new JsonObject());
    }

    /** 2135: an unknown code gets 502, a used one 501; a good one adds its coins. */
    private JsonObject redeem(State.Account account, String code) {
        Long coins = exchangeCodes.get(code);
        if (coins == null) {
            return ApiServer.error(502, "unknown code");
        }
        if (!redeemedCodes.add(code)) {
            return ApiServer.error(501, "the code was already used");
        }
        account.balance += coins;
        JsonObject data = new JsonObject();
        data.addProperty("virtualCurrency", account.balance);
        return ApiServer.wrap(data);
    }

    /** 1034: coins become conch one to one; the new balances come back at the top level. */
    private JsonObject exchangeConch(State.Account account, int coins) {
        if (coins <= 0) {
            return ApiServer.error(10045, "enter the coins to exchange");
        }
        if (account.balance < coins) {
            return ApiServer.error(10046, "not enough coins");
        }
        account.balance -= coins;
        account.conch += coins;
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", account.balance);
        reply.addProperty("conchAmount", account.conch);
        return reply;
    }

    private JsonObject feedback(String text) {
        if (text.trim().isEmpty()) {
            return ApiServer.error(10047, "the feedback is empty");
        }
        feedback.add(text);
        return ApiServer.wrap(new JsonObject());
    }

    // ---- the avatar upload and the update download

    /**
     * POST /avatar/upload?type=&userId= (as IvpSettingActivity builds it): the multipart part
     * "pic" is kept and served under /avatar/; type 1 makes it the account's avatar. The session
     * header must be the account's. GET /avatar/name serves a kept image.
     */
    void serve(HttpExchange exchange, Map<String, String> query) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(APK_PATH)) {
            byte[] apk;
            synchronized (state) {
                apk = path.equals(APK_PATH + state.offeredVersion + ".apk") ? apk(state.offeredVersion) : null;
            }
            if (apk == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
            return;
        }
        if (!path.equals(UPLOAD_PATH)) {
            byte[] image;
            synchronized (state) {
                image = images.get(path.substring(AVATAR_PATH.length()));
            }
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", image.length > 1 && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String userId = query.containsKey("userId") ? query.get("userId") : exchange.getRequestHeaders().getFirst("userId");
        JsonObject reply;
        synchronized (state) {
            reply = upload(userId, exchange.getRequestHeaders().getFirst("sessionId"), query.get("type"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The offered version's package: a zip naming the version (the real package can't be had). */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private JsonObject upload(String userId, String sessionId, String type, String contentType, byte[] body) {
        State.Account account = null;
        try {
            account = state.accountsByUid.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            // no account
        }
        if (account == null || account.sessionId.isEmpty() || !account.sessionId.equals(sessionId)) {
            return ApiServer.error(401, "please log in");
        }
        byte[] image = part(contentType, body, "pic");
        if (image == null || image.length == 0) {
            return ApiServer.error(10048, "no picture in the upload");
        }
        String name = account.uid + "-" + (images.size() + 1) + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(name, image);
        String url = server.baseUrl() + AVATAR_PATH.substring(1) + name;
        if ("1".equals(type)) {
            account.avatarUrl = url;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "ok");
        reply.addProperty("url", url);
        reply.addProperty("showUrl", url);
        return reply;
    }

    /** The bytes of the multipart part with the given name, or null. */
    static byte[] part(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(mark); start >= 0; ) {
            int next = text.indexOf(mark, start + mark.length());
            if (next < 0) {
                break;
            }
            String section = text.substring(start + mark.length(), next);
            int headersEnd = section.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && section.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                int end = section.endsWith("\r\n") ? section.length() - 2 : section.length();
                return section.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- garage

    static Car car(int sn) {
        for (Car car : CARS) {
            if (car.sn == sn) {
                return car;
            }
        }
        return null;
    }

    private static JsonObject carJson(Car car, String expireTime, boolean inUse, boolean usable) {
        JsonObject json = new JsonObject();
        json.addProperty("carSn", car.sn);
        json.addProperty("carName", car.name);
        json.addProperty("expireTime", expireTime);
        json.addProperty("isUse", inUse ? 1 : 0);
        json.addProperty("typeLevel", car.typeLevel);
        json.addProperty("isLock", usable ? "1" : "0");
        return json;
    }

    /** The cars owned; isLock "1" marks one the account's VIP level lets it drive. */
    private static JsonArray cars(State.Account account, Profile profile) {
        JsonArray cars = new JsonArray();
        for (Map.Entry<Integer, String> owned : profile.cars.entrySet()) {
            Car car = car(owned.getKey());
            if (car != null) {
                cars.add(carJson(car, owned.getValue(), profile.carInUse == car.sn, account.vip >= car.vipNeeded));
            }
        }
        return cars;
    }

    private JsonObject garage(State.Account account) {
        Profile profile = profile(account.uid);
        JsonObject data = new JsonObject();
        data.addProperty("carInfo", cars(account, profile).toString());
        JsonArray guard = new JsonArray();
        Car guardCar = car(profile.guardCar);
        if (guardCar != null) {
            guard.add(carJson(guardCar, "", profile.guardCarOn, true));
        }
        data.addProperty("deamonCarInfo", guard.toString());
        return ApiServer.wrap(data);
    }

    private JsonObject useCar(State.Account account, int sn) {
        Profile profile = profile(account.uid);
        Car car = car(sn);
        if (car == null || !profile.cars.containsKey(sn)) {
            return ApiServer.error(10050, "you do not own this car");
        }
        if (account.vip < car.vipNeeded) {
            return ApiServer.error(10051, "this car needs VIP " + car.vipNeeded);
        }
        profile.carInUse = sn;
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject guardCar(State.Account account, int status) {
        Profile profile = profile(account.uid);
        JsonObject data = new JsonObject();
        if (profile.guardCar == 0) {
            data.addProperty("result", 0);
            data.addProperty("message", "you have no guard car");
        } else {
            profile.guardCarOn = status == 1;
            data.addProperty("result", 1);
        }
        return ApiServer.wrap(data);
    }

    // ---- achievements

    private String today() {
        return day != null ? day : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A daily task's claim is kept per day, the others once. */
    private String claimKey(Task task) {
        return task.daily() ? today() + ":" + task.id : task.id;
    }

    private int progress(int uid, Profile profile, Task task) {
        switch (task.id) {
            case "1001":
                return profile.signedDates.contains(today()) ? 1 : 0;
            case "1002":
                MainPageHandlers.Tasks week = server.mainPage.tasks.get(uid);
                return week != null && week.lastSignIn != null && week.lastSignIn.toString().equals(today()) ? 1 : 0;
            default:
                return task.type == 2 ? profile.giftsSent : profile.gamesPlayed;
        }
    }

    /** 0 not done, 1 done and not claimed, 2 claimed. */
    private int taskStatus(int uid, Profile profile, Task task) {
        if (profile.claimedTasks.contains(claimKey(task))) {
            return 2;
        }
        return progress(uid, profile, task) >= task.target ? 1 : 0;
    }

    private JsonObject tasks(State.Account account, int type) {
        Profile profile = profile(account.uid);
        JsonArray list = new JsonArray();
        for (Task task : TASKS) {
            if (task.type == type) {
                JsonObject json = new JsonObject();
                json.addProperty("id", task.id);
                json.addProperty("achieveName", task.name);
                json.addProperty("achieveDesc", task.desc);
                json.addProperty("achieveIcon", "");
                json.addProperty("achieveNum", Math.min(progress(account.uid, profile, task), task.target));
                json.addProperty("achieveAward", task.award);
                json.addProperty("achieveStatus", taskStatus(account.uid, profile, task));
                json.addProperty("extraPrize", "0");
                list.add(json);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    private boolean levelClaimable(Profile profile) {
        int next = profile.achieveLevel + 1;
        return next < ACHIEVE_TASKS_NEEDED.length && profile.claimedCount >= ACHIEVE_TASKS_NEEDED[next];
    }

    private String typeProgress(int uid, Profile profile, int type) {
        int claimed = 0;
        int all = 0;
        for (Task task : TASKS) {
            if (task.type == type) {
                all++;
                claimed += taskStatus(uid, profile, task) == 2 ? 1 : 0;
            }
        }
        return claimed + "/" + all;
    }

    private JsonObject summary(State.Account account) {
        Profile profile = profile(account.uid);
        int next = profile.achieveLevel + 1;
        boolean top = next >= ACHIEVE_TASKS_NEEDED.length;
        JsonObject data = new JsonObject();
        data.addProperty("level", profile.achieveLevel);
        data.addProperty("nextLevel", top ? profile.achieveLevel : next);
        int needed = ACHIEVE_TASKS_NEEDED[top ? ACHIEVE_TASKS_NEEDED.length - 1 : next];
        data.addProperty("total", Math.min(profile.claimedCount, needed) + "/" + needed);
        String skill = top ? "" : ACHIEVE_SKILL[next];
        data.addProperty("nexLevelPropNum", top ? 0 : ACHIEVE_SOULS[next]);
        data.addProperty("nextLevelPrizeDesc", skill.isEmpty() ? "" : skill(skill).name);
        data.addProperty("nexLevelSkill", skill);
        data.addProperty("nextLevelPrizeType", skill.isEmpty() ? 1 : 2);
        data.addProperty("nextLevelPrizeStatus", levelClaimable(profile) ? 1 : 0);
        data.addProperty("daily", typeProgress(account.uid, profile, 1));
        data.addProperty("gift", typeProgress(account.uid, profile, 2));
        data.addProperty("game", typeProgress(account.uid, profile, 3));
        return data;
    }

    private static JsonObject result(int result, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.addProperty("message", message);
        return data;
    }

    /** 2353: the next level's reward, once enough tasks are claimed; it unlocks a skill or gives souls. */
    private JsonObject claimLevel(State.Account account, int level) {
        Profile profile = profile(account.uid);
        if (level != profile.achieveLevel + 1 || !levelClaimable(profile)) {
            return ApiServer.wrap(result(0, "this level's reward can't be claimed yet"));
        }
        profile.achieveLevel = level;
        if (!ACHIEVE_SKILL[level].isEmpty()) {
            profile.skillLevels.put(ACHIEVE_SKILL[level], 1);
        }
        profile.souls += ACHIEVE_SOULS[level];
        return ApiServer.wrap(result(1, "achievement level " + level + " reached"));
    }

    /** 2354: a done task's coins. */
    private JsonObject claimTask(State.Account account, String id) {
        Profile profile = profile(account.uid);
        for (Task task : TASKS) {
            if (task.id.equals(id)) {
                if (taskStatus(account.uid, profile, task) != 1) {
                    return ApiServer.wrap(result(0, "this task can't be claimed"));
                }
                profile.claimedTasks.add(claimKey(task));
                profile.claimedCount++;
                account.balance += task.award;
                return ApiServer.wrap(result(1, task.award + " coins"));
            }
        }
        return ApiServer.wrap(result(0, "no such task"));
    }

    /** Whether a done task or the next level's reward waits to be claimed (the red dot, 2358). */
    public boolean rewardWaiting(int uid) {
        Profile profile = profile(uid);
        boolean waiting = levelClaimable(profile);
        for (Task task : TASKS) {
            waiting |= taskStatus(uid, profile, task) == 1;
        }
        return waiting;
    }

    // ---- skills

    static Skill skill(String type) {
        for (Skill skill : SKILLS) {
            if (skill.type.equals(type)) {
                return skill;
            }
        }
        return null;
    }

    private int skillLevel(Profile profile, Skill skill) {
        if (skill.type.equals("6")) {
            return profile.guardCar != 0 ? 1 : 0;
        }
        Integer level = profile.skillLevels.get(skill.type);
        return level == null ? 0 : level;
    }

    private long wizardWait(Profile profile) {
        long wait = profile.wizardClaimedAt + 86400000L - System.currentTimeMillis();
        return wait > 0 ? wait / 1000 : 0;
    }

    private JsonObject skillJson(Profile profile, Skill skill) {
        int level = skillLevel(profile, skill);
        JsonObject json = new JsonObject();
        json.addProperty("skillType", skill.type);
        json.addProperty("name", skill.name);
        json.addProperty("desc", skill.desc);
        json.addProperty("level", String.valueOf(level));
        boolean on = skill.type.equals("1") ? profile.skillsOn.contains(skill.type) : level > 0;
        json.addProperty("status", on ? "1" : "0");
        boolean top = level == 0 || level >= skill.maxLevel;
        json.addProperty("nextLevelDesc", top ? "" : skill.name + " level " + (level + 1));
        json.addProperty("nextLevelMoney", top ? "0" : String.valueOf(skill.money(level)));
        json.addProperty("nextLevelProp", top ? "0" : String.valueOf(skill.souls(level)));
        json.addProperty("nextLevelAchievementLevel", top ? "0" : String.valueOf(skill.achieveLevel(level)));
        json.addProperty("nextTime", skill.type.equals("3") ? wizardWait(profile) : 0);
        return json;
    }

    private JsonObject skills(State.Account account) {
        Profile profile = profile(account.uid);
        JsonArray list = new JsonArray();
        for (Skill skill : SKILLS) {
            list.add(skillJson(profile, skill));
        }
        JsonObject data = new JsonObject();
        data.addProperty("skillGiftOneNum", profile.souls);
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    /** 2356: type "2" switches an owned skill on or off; type "1" levels it up for coins and souls. */
    private JsonObject skillAction(State.Account account, String skillType, String type) {
        Profile profile = profile(account.uid);
        Skill skill = skill(skillType);
        JsonObject data;
        int level = skill == null ? 0 : skillLevel(profile, skill);
        if (skill == null || level == 0) {
            data = result(0, "you don't have this skill yet");
        } else if (type.equals("2")) {
            if (!profile.skillsOn.remove(skillType)) {
                profile.skillsOn.add(skillType);
            }
            data = result(1, profile.skillsOn.contains(skillType) ? "switched on" : "switched off");
        } else if (!type.equals("1")) {
            data = result(0, "unknown skill action");
        } else if (level >= skill.maxLevel) {
            data = result(0, "the skill is at its top level");
        } else if (profile.achieveLevel < skill.achieveLevel(level)) {
            data = result(0, "reach achievement level " + skill.achieveLevel(level) + " first");
        } else if (account.balance < skill.money(level)) {
            data = result(0, "not enough coins");
        } else if (profile.souls < skill.souls(level)) {
            data = result(0, "not enough souls");
        } else {
            account.balance -= skill.money(level);
            profile.souls -= skill.souls(level);
            profile.skillLevels.put(skillType, level + 1);
            data = result(1, "upgraded");
            data.add("nextLevelInfo", skillJson(profile, skill));
        }
        data.addProperty("skillGiftOneNum", profile.souls);
        return ApiServer.wrap(data);
    }

    /** 2361: the wizard gives its coins once a day to an account that has it. */
    private JsonObject wizard(State.Account account) {
        Profile profile = profile(account.uid);
        if (skillLevel(profile, skill("3")) == 0) {
            return ApiServer.wrap(result(0, "you don't have the wizard yet"));
        }
        if (wizardWait(profile) > 0) {
            return ApiServer.wrap(result(0, "the wizard comes back tomorrow"));
        }
        profile.wizardClaimedAt = System.currentTimeMillis();
        account.balance += WIZARD_COINS;
        return ApiServer.wrap(result(1, "the wizard brought you " + WIZARD_COINS + " coins"));
    }

    // ---- the sign-in calendar (1045-1047)

    private static int signedInMonth(Profile profile, String month) {
        int count = 0;
        for (String date : profile.signedDates) {
            count += date.startsWith(month) ? 1 : 0;
        }
        return count;
    }

    private JsonObject calendar(State.Account account) {
        Profile profile = profile(account.uid);
        String today = today();
        String month = today.substring(0, 8);
        JsonArray signed = new JsonArray();
        for (String date : new TreeSet<>(profile.signedDates)) {
            if (date.startsWith(month)) {
                JsonObject json = new JsonObject();
                json.addProperty("signedDate", date);
                signed.add(json);
            }
        }
        JsonArray tiers = new JsonArray();
        for (int i = 0; i < TIER_DAYS.length; i++) {
            JsonObject tier = new JsonObject();
            tier.addProperty("rank", i + 1);
            tier.addProperty("accumuDay", TIER_DAYS[i]);
            tier.addProperty("unit", 0);
            tier.addProperty("award", 0);
            tier.addProperty("awardCount", TIER_COINS[i]);
            tier.addProperty("isFinished", profile.claimedTiers.contains(month + (i + 1)) ? 1 : 0);
            tiers.add(tier);
        }
        JsonObject data = new JsonObject();
        data.addProperty("date", today);
        data.add("signedDateList", signed);
        data.add("accumuSignedAwardList", tiers);
        return ApiServer.wrap(data);
    }

    /** 1046: today, or an earlier day of this month for BACK_SIGN_COINS; 1001 signed, 1002 no coins. */
    private JsonObject signDay(State.Account account, String date) {
        Profile profile = profile(account.uid);
        String today = today();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            return ApiServer.error(1003, "not a day");
        }
        if (!date.startsWith(today.substring(0, 8)) || date.compareTo(today) > 0) {
            return ApiServer.error(1003, "only the days of this month up to today can be signed");
        }
        if (profile.signedDates.contains(date)) {
            return ApiServer.error(1001, "already signed in on that day");
        }
        if (!date.equals(today)) {
            if (account.balance < BACK_SIGN_COINS) {
                return ApiServer.error(1002, "signing an earlier day takes " + BACK_SIGN_COINS + " coins");
            }
            account.balance -= BACK_SIGN_COINS;
        }
        profile.signedDates.add(date);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "signed in");
        return reply;
    }

    /** 1047: a tier's coins once the month has its days signed, once a month. */
    private JsonObject claimTier(State.Account account, int rank) {
        Profile profile = profile(account.uid);
        if (rank < 1 || rank > TIER_DAYS.length) {
            return ApiServer.error(1003, "no such reward");
        }
        String month = today().substring(0, 8);
        if (signedInMonth(profile, month) < TIER_DAYS[rank - 1]) {
            return ApiServer.error(1004, "sign in " + TIER_DAYS[rank - 1] + " days this month first");
        }
        if (!profile.claimedTiers.add(month + rank)) {
            return ApiServer.error(1005, "this reward was already claimed");
        }
        account.balance += TIER_COINS[rank - 1];
        JsonObject reply = new JsonObject();
        reply.addProperty("message", TIER_COINS[rank - 1] + " coins");
        return reply;
    }

    // ---- the live manager's records

    private JsonObject withdrawals(State.Account account) {
        JsonArray list = new JsonArray();
        List<Withdrawal> withdrawals = profile(account.uid).withdrawals;
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            JsonObject json = new JsonObject();
            json.addProperty("addTime", withdrawals.get(i).addTime);
            json.addProperty("amount", withdrawals.get(i).amount);
            list.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    private static boolean between(String date, String begin, String end) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        return day.compareTo(begin) >= 0 && day.compareTo(end) <= 0;
    }

    /**
     * 2334: PC and phone broadcast time between the two days; a valid PC day has 2 hours of PC
     * broadcasts, and valid phone time counts the phone broadcasts of 30 minutes or more.
     */
    private JsonObject liveDuration(State.Account account, String begin, String end) {
        if (begin.compareTo(end) > 0) {
            return ApiServer.error(10052, "the end is before the start");
        }
        int pc = 0;
        int phone = 0;
        int phoneValid = 0;
        Map<String, Integer> pcDays = new HashMap<>();
        Map<String, Integer> phoneDays = new HashMap<>();
        for (LiveSession session : profile(account.uid).liveSessions) {
            if (between(session.date, begin, end)) {
                if (session.mobile) {
                    phone += session.minutes;
                    phoneValid += session.minutes >= 30 ? session.minutes : 0;
                    phoneDays.merge(session.date, session.minutes, Integer::sum);
                } else {
                    pc += session.minutes;
                    pcDays.merge(session.date, session.minutes, Integer::sum);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("pcAllTimeHour", pc / 60);
        data.addProperty("pcAllTimeMinute", pc % 60);
        data.addProperty("pcValidDay", validDays(pcDays));
        data.addProperty("mAllTimeHour", phone / 60);
        data.addProperty("mAllTimeMinute", phone % 60);
        data.addProperty("mValidDay", validDays(phoneDays));
        data.addProperty("mValiedTimeHour", phoneValid / 60);
        data.addProperty("mValiedTimeMinute", phoneValid % 60);
        return ApiServer.wrap(data);
    }

    private static int validDays(Map<String, Integer> minutesByDay) {
        int days = 0;
        for (int minutes : minutesByDay.values()) {
            days += minutes >= 120 ? 1 : 0;
        }
        return days;
    }

    /** One page (from 1) of a list, newest first, with hasNextPage. */
    private static <T> JsonObject page(List<T> items, int pageNum, java.util.function.Function<T, JsonObject> toJson) {
        JsonArray list = new JsonArray();
        int first = (Math.max(pageNum, 1) - 1) * PAGE_SIZE;
        for (int i = first; i < Math.min(first + PAGE_SIZE, items.size()); i++) {
            list.add(toJson.apply(items.get(items.size() - 1 - i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasNextPage", first + PAGE_SIZE < items.size());
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    private void addSender(JsonObject json, int uid) {
        State.Account from = state.accountsByUid.get(uid);
        json.addProperty("userId", String.valueOf(uid));
        json.addProperty("nickname", from == null ? "" : from.nickName);
        json.addProperty("richLevel", String.valueOf(from == null ? 0 : from.richLevel));
        json.addProperty("vipLevel", String.valueOf(from == null ? 0 : from.vip));
    }

    private JsonObject receivedGifts(State.Account account, String begin, String end, int pageNum) {
        List<ReceivedGift> gifts = new ArrayList<>();
        for (ReceivedGift gift : profile(account.uid).receivedGifts) {
            if (between(gift.addTime, begin, end)) {
                gifts.add(gift);
            }
        }
        return page(gifts, pageNum, gift -> {
            JsonObject json = new JsonObject();
            addSender(json, gift.fromUid);
            json.addProperty("addTime", gift.addTime);
            json.addProperty("giftSn", String.valueOf(gift.giftSn));
            json.addProperty("giftName", gift.giftName);
            json.addProperty("giftNum", String.valueOf(gift.count));
            json.addProperty("giftAcceptIntegral", String.valueOf(gift.integral));
            return json;
        });
    }

    private JsonObject roomCharges(State.Account account, int pageNum) {
        return page(profile(account.uid).roomCharges, pageNum, charge -> {
            JsonObject json = new JsonObject();
            State.Account from = state.accountsByUid.get(charge.fromUid);
            json.addProperty("nickname", from == null ? "" : from.nickName);
            json.addProperty("richLevel", from == null ? 0 : from.richLevel);
            json.addProperty("vipLevel", String.valueOf(from == null ? 0 : from.vip));
            json.addProperty("addTime", charge.addTime);
            json.addProperty("type", charge.type);
            return json;
        });
    }
}
