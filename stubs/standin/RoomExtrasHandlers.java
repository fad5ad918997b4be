/*
 * Stand-in server (see ApiServer): the rooms' extras. Guards: the phone room's month and year guard
 * (2109; the list is RoomHandlers' 2110), the show room's guard info with its tasks and records
 * (2378), bronze and silver guards bought by the month (2379, 2380), a gold guard's summon (2381)
 * sent through the chat server to the rooms the host's guards sit in, and a summoned guard's
 * reward (2196, which BroadcastHandlers answers for runway gifts). Seals (1099) put on a user in a
 * room. Vanity numbers: the number packages in the backpack (joined to GiftHandlers' 1101 and 1102), the
 * numbers one offers (2125) and taking one (2126). God-wealth props 8001-8004 in the backpack,
 * used through 1006, their state (2124: the seconds left, which the gift panel counts down) and
 * the gift limit with the balance (2178, 2179). Missions: the daily and sprite lists with their
 * claims (2371/2372, 2366/2367), computed from what the server holds, and the festival's tasks
 * (2161/2162) while the main page names a festival (MainPageHandlers' 2163). The shows on now
 * for a room whose show ended (2345). Prices come from the
 * lists kept here and are taken from the balance in State; a short balance gets the code the app
 * answers with its charge prompt.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.AccountHandlers.num;
import static standin.AccountHandlers.str;

public class RoomExtrasHandlers {
    private static final long DAY = 24 * 3600 * 1000L;

    /** The phone room's guard prices by type (1 a month, 2 a year) and how long each lasts. */
    public final Map<Integer, Long> phoneGuardPrices = new LinkedHashMap<>();
    private final Map<Integer, Integer> phoneGuardDays = new HashMap<>();
    /** The show room's guards by the month: bronze (2379) and silver (2380). */
    public long bronzePrice = 8 * 1000;
    public long silverPrice = 88 * 1000;
    /** Guard value a silver month brings; a guard with GOLD_VALUE or more is a gold guard (type 3). */
    static final int SILVER_MONTH_VALUE = 100;
    static final int GOLD_VALUE = 600;
    /** Coins a summoned guard gets for answering (2196). */
    public long summonReward = 100;

    /** Seal prices: the common seals 4001-4030 and the senior ones (4101 up). */
    public long commonSealPrice = 400;
    public long seniorSealPrice = 2000;

    /** A guard of a show room: months left by kind, value, records. */
    public static class Guard {
        public long bronzeUntil;
        public long silverUntil;
        public int value;
        public boolean summoned;
        public final List<String[]> records = new ArrayList<>();
    }

    /** One summon: who sent it, from which room, and who took the reward. */
    static class Summon {
        String runwaySn;
        String roomId;
        final Set<Integer> rewarded = new LinkedHashSet<>();
    }

    private final State state;
    private final RoomHandlers rooms;
    /** Phone room guards' end times, by roomId and uid. */
    private final Map<String, Long> phoneGuardUntil = new HashMap<>();
    /** Show room guards by roomId and uid. */
    public final Map<String, Guard> guards = new HashMap<>();
    private final Map<String, Summon> summons = new HashMap<>();
    private int summonCount;
    /** Users who have put a seal on someone. */
    private final Set<Integer> sealed = new LinkedHashSet<>();
    /** The seal each user wears, by uid. */
    public final Map<Integer, Integer> seals = new HashMap<>();
    /** The number packages each user holds (package ids), and the vanity number each user uses. */
    public final Map<Integer, List<Integer>> numberPackages = new HashMap<>();
    public final Map<Integer, Integer> goodNums = new HashMap<>();
    /** The god-wealth props each user holds, by uid and prop id (8001-8004). */
    public final Map<Integer, Map<Integer, Integer>> props = new HashMap<>();
    /** The god-wealth prop each user has running (8001-8004 as 1-4), and until when. */
    private final Map<Integer, long[]> godWealth = new HashMap<>();
    /** How long a god-wealth prop's state lasts. */
    static final long GOD_WEALTH_MILLIS = 180 * 1000L;
    /** Users the server keeps out of the god-wealth draw (2178/2179 isLimited). */
    public final Set<Integer> limitedUsers = new LinkedHashSet<>();

    /** The two mission lists: daily (2371, claimed with 2372) and sprite (2366, claimed with 2367). */
    static final int DAILY = 0;
    static final int SPRITE = 1;
    /** Each list's missions: id, name, guideId (the app's guide), prize in coins. */
    static final Object[][][] MISSIONS = {
            {{1, "Log in today", 0, 10}, {3, "Follow a host", 3, 20}},
            {{7, "Put a seal on someone", 0, 30}, {8, "Become a guard", 0, 50}}};
    /** Missions claimed: "uid:list:id:day". */
    private final Set<String> claimed = new LinkedHashSet<>();
    /** Coins each user spent on guards and seals (the festival's tasks count them). */
    public final Map<Integer, Long> spent = new HashMap<>();
    /**
     * The festival's tasks (2161): the coins to spend and the reward of each; there are tasks
     * while the main page names a festival.
     */
    public int festivalTaskId = 1;
    public String festivalStart = "2026.12.01";
    public String festivalEnd = "2026.12.31";
    public final long[][] festivalTasks = {{1000, 100}, {10000, 2000}};
    private MainPageHandlers mainPage;

    RoomExtrasHandlers(State state, RoomHandlers rooms) {
        this.state = state;
        this.rooms = rooms;
        phoneGuardPrices.put(1, 8 * 1000L);
        phoneGuardPrices.put(2, 80 * 1000L);
        phoneGuardDays.put(1, 30);
        phoneGuardDays.put(2, 365);
    }

    void register(ApiServer server) {
        server.on(2109, (data, query) -> buyPhoneGuard(str(data, "roomId"), num(data, "uid"), num(data, "type")));
        server.on(2378, (data, query) -> guardInfo(num(data, "userId"), str(data, "roomId")));
        server.on(2379, (data, query) -> buyGuard(str(data, "roomId"), num(data, "userId"), num(data, "num"), false));
        server.on(2380, (data, query) -> buyGuard(str(data, "roomId"), num(data, "userId"), num(data, "num"), true));
        server.on(2381, (data, query) -> summon(num(data, "userId"), str(data, "roomId"), str(data, "content")));
        // Other runway gifts' rewards (2196) are BroadcastHandlers'; a summon's is answered here.
        final ApiServer.Handler runway = server.handler(2196);
        server.on(2196, (data, query) -> summons.containsKey(str(data, "runwaySn")) || runway == null
                ? acceptSummon(num(data, "userId"), str(data, "runwaySn")) : runway.handle(data, query));
        server.on(1099, (data, query) -> seal(num(data, "userId"), num(data, "tid"), str(data, "rid"), num(data, "seal")));
        server.on(2125, (data, query) -> numberList(num(data, "uid"), num(data, "pkgId")));
        server.on(2126, (data, query) -> useNumber(num(data, "uid"), num(data, "pkgId"), num(data, "goodNum")));
        server.on(2124, (data, query) -> godWealthState(num(data, "uid")));
        server.on(2371, (data, query) -> missions(num(data, "userId"), DAILY));
        server.on(2366, (data, query) -> missions(num(data, "userId"), SPRITE));
        server.on(2372, (data, query) -> claimMission(num(data, "userId"), DAILY, num(data, "taskId")));
        server.on(2367, (data, query) -> claimMission(num(data, "userId"), SPRITE, num(data, "taskId")));
        server.on(2161, (data, query) -> festivalMissions(num(data, "userId")));
        server.on(2162, (data, query) -> claimFestival(num(data, "uid"), num(data, "taskId"), num(data, "idx")));
        mainPage = server.mainPage;
        server.on(2345, (data, query) -> recommendations(str(data, "roomId")));
        server.on(2178, (data, query) -> giftLimit(num(data, "userId"), true));
        server.on(2179, (data, query) -> giftLimit(num(data, "userId"), false));
        // The backpack (1101, and 1102's after a package is stored) and sending (1006) are
        // GiftHandlers'; the number packages and the god-wealth props kept here join them.
        final ApiServer.Handler backpack = server.handler(1101);
        server.on(1101, (data, query) -> addToBackpack(num(data, "userId"), backpack.handle(data, query)));
        final ApiServer.Handler store = server.handler(1102);
        server.on(1102, (data, query) -> addToBackpack(num(data, "userId"), store.handle(data, query)));
        final ApiServer.Handler send = server.handler(1006);
        server.on(1006, (data, query) -> {
            int giftId = num(data, "giftId");
            return giftId >= 8001 && giftId <= 8004
                    ? useProp(num(data, "uid"), giftId, Math.max(1, num(data, "giftNum")))
                    : send.handle(data, query);
        });
    }

    // ------------------------------------------------------------------ guards

    /** 2109: a month (1) or year (2) guard of the phone room; VIP users only (502), 501 when short. */
    private JsonObject buyPhoneGuard(String roomId, int uid, int type) {
        State.Account user = state.accountsByUid.get(uid);
        RoomHandlers.Room room = rooms.rooms.get(roomId);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (room == null || !phoneGuardPrices.containsKey(type)) {
            return ApiServer.error(500, "no such guard");
        }
        if (user.vip <= 0) {
            return ApiServer.error(502, "only VIP users can become guards");
        }
        long price = phoneGuardPrices.get(type);
        if (user.balance < price) {
            return ApiServer.error(501, "not enough coins");
        }
        user.balance -= price;
        spend(uid, price);
        rooms.contribute(room.hostUid, uid, price);
        String key = roomId + "|" + uid;
        long now = System.currentTimeMillis();
        Long until = phoneGuardUntil.get(key);
        long end = Math.max(until == null ? 0 : until, now) + phoneGuardDays.get(type) * DAY;
        phoneGuardUntil.put(key, end);
        Integer had = room.guards.get(uid);
        room.guards.put(uid, Math.max(type, had == null ? 0 : had));
        JsonObject data = new JsonObject();
        data.addProperty("expireDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)));
        data.addProperty("amount", user.balance);
        return ApiServer.wrap(data);
    }

    public Guard guard(String roomId, int uid) {
        Guard guard = guards.get(roomId + "|" + uid);
        if (guard == null) {
            guard = new Guard();
            guards.put(roomId + "|" + uid, guard);
        }
        return guard;
    }

    /** The show room's guard type: 0 none, 1 bronze, 2 silver, 3 gold (silver with GOLD_VALUE). */
    int guardType(Guard guard) {
        long now = System.currentTimeMillis();
        if (guard.silverUntil > now) {
            return guard.value >= GOLD_VALUE ? 3 : 2;
        }
        return guard.bronzeUntil > now ? 1 : 0;
    }

    /** 2378: days left, guard value, the value still missing for gold, tasks and records. */
    private JsonObject guardInfo(int uid, String roomId) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "please log in");
        }
        if (!rooms.rooms.containsKey(roomId)) {
            return ApiServer.error(10040, "this room does not exist");
        }
        Guard guard = guard(roomId, uid);
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("bronzeDeamonDay", daysLeft(guard.bronzeUntil, now));
        data.addProperty("silverDeamonDay", daysLeft(guard.silverUntil, now));
        data.addProperty("silverDeamonVal", guard.value);
        data.addProperty("upgradeToGoldDeamon", Math.max(0, GOLD_VALUE - guard.value));
        JsonArray tasks = new JsonArray();
        tasks.add(task("Be a silver guard this month", SILVER_MONTH_VALUE + " guard value", guard.silverUntil > now));
        tasks.add(task("Summon the guards", "Guard summon", guard.summoned));
        data.add("taskList", tasks);
        JsonArray records = new JsonArray();
        for (String[] record : guard.records) {
            JsonObject item = new JsonObject();
            item.addProperty("name", record[0]);
            item.addProperty("prize", record[1]);
            item.addProperty("time", record[2]);
            records.add(item);
        }
        data.add("records", records);
        return ApiServer.wrap(data);
    }

    private static JsonObject task(String name, String prize, boolean done) {
        JsonObject task = new JsonObject();
        task.addProperty("name", name);
        task.addProperty("prize", prize);
        task.addProperty("status", done ? 1 : 0);
        return task;
    }

    private static int daysLeft(long until, long now) {
        return until > now ? (int) ((until - now + DAY - 1) / DAY) : 0;
    }

    /** 2379/2380: a bronze or silver guard for 1, 3, 6 or 12 months; the reply's message is shown. */
    private JsonObject buyGuard(String roomId, int uid, int months, boolean silver) {
        State.Account user = state.accountsByUid.get(uid);
        RoomHandlers.Room room = rooms.rooms.get(roomId);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        if (months != 1 && months != 3 && months != 6 && months != 12) {
            return ApiServer.error(500, "guards are sold for 1, 3, 6 or 12 months");
        }
        long price = (silver ? silverPrice : bronzePrice) * months;
        if (user.balance < price) {
            return ApiServer.error(10431, "not enough coins, please recharge");
        }
        user.balance -= price;
        spend(uid, price);
        rooms.contribute(room.hostUid, uid, price);
        Guard guard = guard(roomId, uid);
        long now = System.currentTimeMillis();
        if (silver) {
            guard.silverUntil = Math.max(guard.silverUntil, now) + months * 30 * DAY;
            guard.value += SILVER_MONTH_VALUE * months;
        } else {
            guard.bronzeUntil = Math.max(guard.bronzeUntil, now) + months * 30 * DAY;
        }
        int type = guardType(guard);
        room.guards.put(uid, type);
        String kind = silver ? "Silver guard" : "Bronze guard";
        guard.records.add(new String[]{kind + ", " + months + (months == 1 ? " month" : " months"),
                price + " coins", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now))});
        JsonObject data = new JsonObject();
        data.addProperty("message", "You are a " + kind.toLowerCase() + " for " + months
                + (months == 1 ? " month." : " months."));
        return ApiServer.wrap(data);
    }

    /** 2381: a gold guard summons the host's other guards; each room holding one gets the summon. */
    private JsonObject summon(int uid, String roomId, String content) {
        State.Account user = state.accountsByUid.get(uid);
        RoomHandlers.Room room = rooms.rooms.get(roomId);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        JsonObject data = new JsonObject();
        if (user.vip < 9 || guardType(guard(roomId, uid)) < 3 || content.trim().isEmpty()) {
            data.addProperty("result", 0);
            data.addProperty("message", "Only gold guards with VIP 9 can summon the guards.");
            return ApiServer.wrap(data);
        }
        guard(roomId, uid).summoned = true;
        Summon summon = new Summon();
        summon.runwaySn = uid + "-10007-" + (++summonCount);
        summon.roomId = roomId;
        summons.put(summon.runwaySn, summon);
        JsonObject message = new JsonObject();
        message.addProperty("code", 50);
        message.addProperty("type", 6);
        message.addProperty("act", 0);
        message.addProperty("isgrab", 1);
        message.addProperty("fi", uid);
        message.addProperty("fn", user.nickName);
        message.addProperty("runwaySn", summon.runwaySn);
        message.addProperty("roomId", roomId);
        message.addProperty("msg", ApiServer.encode(content));
        int reached = 0;
        for (RoomHandlers.Room other : rooms.rooms.values()) {
            boolean guardThere = false;
            for (int client : rooms.chat().clients(other.roomId)) {
                guardThere |= client != uid && room.guards.containsKey(client);
            }
            if (guardThere) {
                rooms.chat().sendMsg(other.roomId, message.toString());
                reached++;
            }
        }
        data.addProperty("result", 1);
        data.addProperty("message", "Summon sent to " + reached + (reached == 1 ? " room." : " rooms."));
        return ApiServer.wrap(data);
    }

    /** 2196: a guard answers a summon: the reward in coins once (awardType 0), 501 after that. */
    private JsonObject acceptSummon(int uid, String runwaySn) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        Summon summon = summons.get(runwaySn);
        RoomHandlers.Room room = summon == null ? null : rooms.rooms.get(summon.roomId);
        if (room == null || !room.guards.containsKey(uid) || !summon.rewarded.add(uid)) {
            return ApiServer.error(501, "this reward is not yours");
        }
        user.balance += summonReward;
        JsonObject data = new JsonObject();
        data.addProperty("prize", summonReward);
        data.addProperty("awardType", 0);
        data.addProperty("amount", user.balance);
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ seals

    /**
     * 1099: puts a seal on a user in the room: common seals 4001-4030, senior ones (41xx, 42xx,
     * 43xx) for VIP 8 and up; a senior seal isn't replaced by a common one. 10431 when short.
     */
    private JsonObject seal(int uid, int targetUid, String roomId, int sealId) {
        State.Account user = state.accountsByUid.get(uid);
        State.Account target = state.accountsByUid.get(targetUid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (target == null || !rooms.rooms.containsKey(roomId)) {
            return ApiServer.error(10042, "no such user");
        }
        boolean senior = sealId >= 4101 && sealId <= 4330 && sealId % 100 >= 1 && sealId % 100 <= 30;
        if (!senior && (sealId < 4001 || sealId > 4030)) {
            return ApiServer.error(500, "no such seal");
        }
        if (senior && user.vip <= 7) {
            return ApiServer.error(502, "senior seals are for VIP 8 and up");
        }
        Integer worn = seals.get(targetUid);
        if (worn != null && worn > 4100 && !senior) {
            return ApiServer.error(503, "a senior seal can't be replaced by a common one");
        }
        long price = senior ? seniorSealPrice : commonSealPrice;
        if (user.balance < price) {
            return ApiServer.error(10431, "not enough coins");
        }
        user.balance -= price;
        spend(uid, price);
        sealed.add(uid);
        seals.put(targetUid, sealId);
        JsonObject message = new JsonObject();
        message.addProperty("code", 26);
        message.addProperty("act", 1);
        message.addProperty("fi", uid);
        message.addProperty("fn", user.nickName);
        message.addProperty("ti", targetUid);
        message.addProperty("tn", target.nickName);
        message.addProperty("msg", String.valueOf(sealId));
        rooms.chat().sendMsg(roomId, message.toString());
        JsonObject data = new JsonObject();
        data.addProperty("amount", user.balance);
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ vanity numbers

    /** The numbers a package offers: five, from its id, leaving out those already taken. */
    List<Integer> offeredNumbers(int pkgId) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; numbers.size() < 5 && i < 100; i++) {
            int number = pkgId * 1000 + i * 111 % 1000;
            if (!goodNums.containsValue(number) && !numbers.contains(number)) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    /** 2125: the numbers the user's package offers, as strings; 500 for a package the user lacks. */
    private JsonObject numberList(int uid, int pkgId) {
        List<Integer> owned = numberPackages.get(uid);
        if (owned == null || !owned.contains(pkgId)) {
            return ApiServer.error(500, "you have no such number package");
        }
        JsonArray list = new JsonArray();
        for (int number : offeredNumbers(pkgId)) {
            list.add(String.valueOf(number));
        }
        JsonObject data = new JsonObject();
        data.add("numList", list);
        return ApiServer.wrap(data);
    }

    /** 2126: takes a number the package offers; the package is used up. 502 not offered, 503 taken. */
    private JsonObject useNumber(int uid, int pkgId, int goodNum) {
        List<Integer> owned = numberPackages.get(uid);
        if (owned == null || !owned.contains(pkgId)) {
            return ApiServer.error(500, "you have no such number package");
        }
        if (goodNums.containsValue(goodNum)) {
            return ApiServer.error(503, "that number is taken");
        }
        if (!offeredNumbers(pkgId).contains(goodNum)) {
            return ApiServer.error(502, "this package doesn't offer that number");
        }
        owned.remove(Integer.valueOf(pkgId));
        goodNums.put(uid, goodNum);
        JsonObject data = new JsonObject();
        data.addProperty("goodNum", goodNum);
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ god-wealth props

    /** 1101 with the number packages (packageType 11) and god-wealth props (stuff) added. */
    private JsonObject addToBackpack(int uid, JsonObject reply) {
        JsonElement data = reply.get("data");
        if (data == null || !data.isJsonObject()) {
            return reply;
        }
        JsonObject lists = data.getAsJsonObject();
        List<Integer> owned = numberPackages.get(uid);
        if (owned != null && lists.has("packageList")) {
            for (int pkgId : owned) {
                JsonObject item = new JsonObject();
                item.addProperty("packageId", pkgId);
                item.addProperty("packageName", "Lucky number");
                item.addProperty("useType", 0);
                item.addProperty("packageType", 11);
                item.add("detail", new JsonArray());
                lists.getAsJsonArray("packageList").add(item);
            }
        }
        Map<Integer, Integer> held = props.get(uid);
        if (held != null && lists.has("stuffList")) {
            for (Map.Entry<Integer, Integer> prop : held.entrySet()) {
                if (prop.getValue() > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("stuffSn", prop.getKey());
                    item.addProperty("name", "God of Wealth " + (prop.getKey() - 8000));
                    item.addProperty("stuffNums", prop.getValue());
                    item.addProperty("useType", 0);
                    lists.getAsJsonArray("stuffList").add(item);
                }
            }
        }
        return reply;
    }

    /** 1006 for props 8001-8004: uses them from the backpack (2001 when none are left). */
    private JsonObject useProp(int uid, int propId, int count) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        Map<Integer, Integer> held = props.get(uid);
        Integer left = held == null ? null : held.get(propId);
        if (left == null || left < count) {
            return ApiServer.error(2001, "you have no such prop");
        }
        held.put(propId, left - count);
        godWealth.put(uid, new long[]{propId - 8000, System.currentTimeMillis() + GOD_WEALTH_MILLIS * count});
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", user.balance);
        return reply;
    }

    /** The seconds the user's running god-wealth has left, 0 for none. */
    public int godWealthSeconds(int uid) {
        long[] running = godWealth.get(uid);
        long left = running == null ? 0 : running[1] - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /** 2124: the seconds the user's god-wealth has left (the gift panel counts them down). */
    private JsonObject godWealthState(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userGodWealth", godWealthSeconds(uid));
        return ApiServer.wrap(data);
    }

    /** 2178 (with the balance) and 2179: whether the user is kept out of the god-wealth draw. */
    private JsonObject giftLimit(int uid, boolean withAmount) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject data = new JsonObject();
        data.addProperty("isLimited", limitedUsers.contains(uid) ? 1 : 0);
        if (withAmount) {
            data.addProperty("amount", user.balance);
        }
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ missions

    private void spend(int uid, long coins) {
        spent.put(uid, spent.getOrDefault(uid, 0L) + coins);
    }

    /** Whether the user has done the mission (from what the server holds). */
    boolean done(State.Account user, int id) {
        switch (id) {
            case 1:
                return true;
            case 3:
                return !user.follows.isEmpty();
            case 7:
                return sealed.contains(user.uid);
            case 8:
                for (RoomHandlers.Room room : rooms.rooms.values()) {
                    if (room.guards.containsKey(user.uid)) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    private String claimKey(int uid, int list, int id) {
        return uid + ":" + list + ":" + id + ":" + java.time.LocalDate.now();
    }

    /** 2371/2366: the list's missions with progress and status (0 not done, 1 to claim, 2 claimed). */
    private JsonObject missions(int uid, int list) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        JsonArray items = new JsonArray();
        for (Object[] mission : MISSIONS[list]) {
            int id = (Integer) mission[0];
            boolean done = done(user, id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", (String) mission[1]);
            item.addProperty("icon", "");
            item.addProperty("prize", mission[3] + " coins");
            item.addProperty("process", (done ? 1 : 0) + "/1");
            item.addProperty("status", claimed.contains(claimKey(uid, list, id)) ? 2 : done ? 1 : 0);
            item.addProperty("guideId", (Integer) mission[2]);
            item.addProperty("guideName", "");
            item.addProperty("guideUrl", "");
            item.addProperty("guideMessage", "");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", items);
        return ApiServer.wrap(data);
    }

    /** 2372/2367: the mission's prize, once a day for a mission done; result 0 with the reason otherwise. */
    private JsonObject claimMission(int uid, int list, int id) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject data = new JsonObject();
        Object[] mission = null;
        for (Object[] candidate : MISSIONS[list]) {
            mission = (Integer) candidate[0] == id ? candidate : mission;
        }
        if (mission == null || !done(user, id)) {
            data.addProperty("result", 0);
            data.addProperty("message", "This mission isn't done yet.");
        } else if (!claimed.add(claimKey(uid, list, id))) {
            data.addProperty("result", 0);
            data.addProperty("message", "You have already claimed this prize today.");
        } else {
            user.balance += (Integer) mission[3];
            data.addProperty("result", 1);
            data.addProperty("message", "You got " + mission[3] + " coins.");
        }
        return ApiServer.wrap(data);
    }

    private boolean festivalOn() {
        return mainPage != null && mainPage.festivalName != null;
    }

    /** 2161: the festival's tasks, no tasks while there is no festival. */
    private JsonObject festivalMissions(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject data = new JsonObject();
        data.addProperty("taskId", festivalTaskId);
        data.addProperty("name", festivalOn() ? mainPage.festivalName : "");
        data.addProperty("startTime", festivalStart);
        data.addProperty("endTime", festivalEnd);
        data.addProperty("activityUrl", "");
        JsonArray list = new JsonArray();
        if (festivalOn()) {
            long coins = spent.getOrDefault(uid, 0L);
            for (int idx = 0; idx < festivalTasks.length; idx++) {
                long floor = festivalTasks[idx][0];
                JsonObject item = new JsonObject();
                item.addProperty("idx", idx);
                item.addProperty("taskDesc", "Spend " + floor + " coins on guards and seals");
                item.addProperty("curNum", Math.min(coins, floor));
                item.addProperty("floorNum", floor);
                item.addProperty("rewardTips", festivalTasks[idx][1] + " coins");
                item.addProperty("icon", "");
                item.addProperty("status", claimed.contains(uid + ":festival:" + festivalTaskId + ":" + idx) ? 2
                        : coins >= floor ? 1 : 0);
                list.add(item);
            }
        }
        data.addProperty("taskNum", list.size());
        data.add("taskList", list);
        return ApiServer.wrap(data);
    }

    /** 2162: a festival task's reward: 501 not reached yet, 502 already claimed; the reply has the balance. */
    private JsonObject claimFestival(int uid, int taskId, int idx) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (!festivalOn() || taskId != festivalTaskId || idx < 0 || idx >= festivalTasks.length) {
            return ApiServer.error(500, "no such festival task");
        }
        if (spent.getOrDefault(uid, 0L) < festivalTasks[idx][0]) {
            return ApiServer.error(501, "this task isn't done yet");
        }
        if (!claimed.add(uid + ":festival:" + taskId + ":" + idx)) {
            return ApiServer.error(502, "you have already claimed this reward");
        }
        user.balance += festivalTasks[idx][1];
        JsonObject data = new JsonObject();
        data.addProperty("amount", user.balance);
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ host offline

    /** 2345: the rooms whose shows are on now, other than this one (at most four), for its ended show. */
    private JsonObject recommendations(String roomId) {
        JsonArray list = new JsonArray();
        for (RoomHandlers.Room room : rooms.rooms.values()) {
            State.Account host = state.accountsByUid.get(room.hostUid);
            if (list.size() < 4 && host != null && !room.roomId.equals(roomId) && rooms.chat().isLive(room.roomId)) {
                JsonObject item = new JsonObject();
                item.addProperty("roomId", room.roomId);
                item.addProperty("nickName", host.nickName);
                item.addProperty("imgUrl", host.avatarUrl);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("emceeList", list);
        return ApiServer.wrap(data);
    }

    // ------------------------------------------------------------------ helpers

}
