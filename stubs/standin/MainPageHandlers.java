/*
 * Stand-in server (see ApiServer): the main page's requests. It lists the hosts' rooms it adds to
 * the room server's registry (RoomHandlers), and holds the banners, the gift records the rankings
 * are summed from, the gift packs, the daily tasks and sign-ins, the anchor certifications and
 * the start-up data (badges, cars), and answers the live lists (2337-2340), the followed and
 * watched hosts (2341, 2342), search (2000), rankings (2370), gift packs (2315, 2316), tasks (2163,
 * 2373, 2374), certification (2328-2331) and the main shell's start-up requests (2358, 2183, 2184,
 * 2363) from them, and keeps what is posted to the upload path. A live phone room is the one the
 * room server (RoomHandlers) opens for the host.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MainPageHandlers {
    /** Hosts per page in the live lists, as the app's LiveBaseFragment pages them. */
    public static final int PAGE_SIZE = 20;

    /** A host's listed room. Its id holds the host and the type: a phone room's has "-9-", as pushes carry it. */
    public static class Room extends RoomHandlers.Room {
        public final State.Account host;
        public boolean live;
        public int people;
        public String city = "";
        public String imgUrl = "";
        public String mediaUrl = "";
        /** Live tabs the room is listed under (2340's tabId). */
        public final Set<Integer> tabs = new LinkedHashSet<>();
        /** 1 for a room the operators recommend. */
        public int dgRecommend;
        public int dgRecommendClicks;

        Room(State.Account host, int roomType) {
            this.host = host;
            this.hostUid = host.uid;
            this.roomType = roomType;
        }
    }

    /** A banner of the live and rank pages: 1 an ad (web page), 2 a host's room, 3 the shop. */
    public static class Banner {
        public int type;
        public String name = "";
        public String imgUrl = "";
        public String url = "";
        public Room room;
    }

    /** One gift sent in a room; the rankings are summed from these. */
    public static class GiftRecord {
        public final int fromUid;
        public final int toUid;
        public final int giftSn;
        public final String giftName;
        public final int num;
        public final long coins;
        public final long time;

        GiftRecord(int fromUid, int toUid, int giftSn, String giftName, int num, long coins, long time) {
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.giftSn = giftSn;
            this.giftName = giftName;
            this.num = num;
            this.coins = coins;
            this.time = time;
        }
    }

    /** A gift pack every user may claim once; stuff type 1 is coins, added to the balance. */
    public static class GiftPack {
        public final int pid;
        public final String name;
        public final int type;
        public final List<String[]> stuff = new ArrayList<>();
        public final Set<Integer> claimedBy = new LinkedHashSet<>();

        GiftPack(int pid, String name, int type) {
            this.pid = pid;
            this.name = name;
            this.type = type;
        }

        /** Adds {stuffType, stuffName, stuffNums}. */
        public GiftPack add(int stuffType, String stuffName, int stuffNums) {
            stuff.add(new String[]{String.valueOf(stuffType), stuffName, String.valueOf(stuffNums)});
            return this;
        }
    }

    /** One user's anchor certification: the saved steps and the audit. */
    public static class Certification {
        /** -1 not begun, 0 under review, 1 passed, 2 refused (message says why). */
        public int auditStatus = -1;
        public String message = "";
        public final Map<Integer, JsonObject> steps = new HashMap<>();
        /** The test transfer made to the card after step 2, in yuan. */
        public double transfer;
    }

    /** The daily tasks of one user (2163) and the sign-in streak (2373, 2374). */
    public static class Tasks {
        public int newUserTask;
        public int dayTask;
        public int festivalTask;
        public int signedDays;
        public LocalDate lastSignIn;
    }

    private final State state;
    private ApiServer server;

    public final List<Banner> banners = new ArrayList<>();
    public final List<GiftRecord> gifts = new ArrayList<>();
    public final List<GiftPack> packs = new ArrayList<>();
    public final Map<Integer, Certification> certifications = new HashMap<>();
    public final Map<Integer, Tasks> tasks = new HashMap<>();
    /** Users with an achievement reward waiting (2358's baseStatus). */
    public final Set<Integer> achievementRewardWaiting = new LinkedHashSet<>();
    /** The festival task on now (2163), or null. */
    public String festivalName;
    public String festivalIcon = "";
    /** Badges (2183) and cars (2184): {id, name, desc, getMethod} and {id, name, desc, canBuy, gold, days, remark}. */
    public final List<String[]> badges = new ArrayList<>();
    public String badgeVersion = "1";
    public final List<String[]> cars = new ArrayList<>();
    public String carVersion = "1";
    /** The fishing game's download address (2363), or null when there is no game. */
    public String fishingGameUrl;
    private final Map<Integer, String> fishingTokens = new HashMap<>();
    /** 2331: province name to {city code, city name} pairs, and the banks. */
    public final Map<String, List<String[]>> provinces = new LinkedHashMap<>();
    public final List<String> banks = new ArrayList<>();
    /** Files posted to the upload path, by the url handed back. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int nextPid = 1;

    MainPageHandlers(State state) {
        this.state = state;
        provinces.put("Guangdong", new ArrayList<>(java.util.Arrays.asList(
                new String[]{"440100", "Guangzhou"}, new String[]{"440300", "Shenzhen"})));
        provinces.put("Zhejiang", new ArrayList<>(java.util.Arrays.asList(
                new String[]{"330100", "Hangzhou"}, new String[]{"330200", "Ningbo"})));
        banks.add("Bank of China");
        banks.add("China Construction Bank");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on(2337, (data, query) -> liveList(data, r -> true, true));
        server.on(2338, (data, query) -> liveList(data, r -> r.roomType == 9, true));
        server.on(2339, (data, query) -> liveList(data, r -> true, false));
        server.on(2340, (data, query) -> liveList(data, r -> r.tabs.contains(num(data, "tabId")), false));
        server.on(2359, (data, query) -> dgRecommendClick(str(data, "roomId")));
        server.on(2341, (data, query) -> followedHosts(num(data, "userId"), num(data, "pageNum")));
        server.on(2342, (data, query) -> watchedHosts(str(data, "historyIds")));
        server.on(2000, (data, query) -> search(str(data, "keyword")));
        server.on(2370, (data, query) -> ranks(num(data, "type")));
        server.on(2315, (data, query) -> packList(num(data, "uid")));
        server.on(2316, (data, query) -> claimPack(num(data, "uid"), num(data, "pid")));
        server.on(2358, (data, query) -> achievementStatus(uid(data)));
        server.on(2163, (data, query) -> taskFlags(uid(data)));
        server.on(2373, (data, query) -> signInStatus(uid(data)));
        server.on(2374, (data, query) -> signIn(uid(data)));
        server.on(2183, (data, query) -> badgeInfo(str(data, "version")));
        server.on(2184, (data, query) -> carInfo(str(data, "version")));
        server.on(2363, (data, query) -> fishingToken(uid(data)));
        server.on(2328, (data, query) -> certificationState(uid(data)));
        server.on(2330, (data, query) -> savedStep(uid(data), num(data, "step")));
        server.on(2329, (data, query) -> submitStep(uid(data), data));
        server.on(2331, (data, query) -> provinceBanks());
    }

    // ---------------------------------------------------------------- state set-up

    /**
     * Lists a host's room: a phone room (type 9), which the room server opens when the host is
     * live, or a web room (type 1).
     */
    public Room addRoom(State.Account host, int roomType, boolean live, int people) {
        Room room = new Room(host, roomType);
        room.live = live;
        room.people = people;
        if (roomType == 9 && live) {
            server.rooms.openRoom(room, host);
        } else {
            room.roomId = host.uid + "-" + roomType + "-0";
            server.rooms.rooms.put(room.roomId, room);
        }
        return room;
    }

    /** The rooms listed here: those of the room server's registry that addRoom added. */
    public List<Room> rooms() {
        List<Room> listed = new ArrayList<>();
        for (RoomHandlers.Room room : server.rooms.rooms.values()) {
            if (room instanceof Room) {
                listed.add((Room) room);
            }
        }
        return listed;
    }

    public Room room(String roomId) {
        for (Room room : rooms()) {
            if (room.roomId.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    public Room roomOf(int uid) {
        for (Room room : rooms()) {
            if (room.host.uid == uid) {
                return room;
            }
        }
        return null;
    }

    public GiftRecord addGift(State.Account from, State.Account to, int giftSn, String giftName, int num,
                              long coins, long time) {
        GiftRecord record = new GiftRecord(from.uid, to.uid, giftSn, giftName, num, coins, time);
        gifts.add(record);
        return record;
    }

    public GiftPack addPack(String name, int type) {
        GiftPack pack = new GiftPack(nextPid++, name, type);
        packs.add(pack);
        return pack;
    }

    public Tasks tasksOf(int uid) {
        Tasks userTasks = tasks.get(uid);
        if (userTasks == null) {
            userTasks = new Tasks();
            tasks.put(uid, userTasks);
        }
        return userTasks;
    }

    public Certification certificationOf(int uid) {
        Certification certification = certifications.get(uid);
        if (certification == null) {
            certification = new Certification();
            certifications.put(uid, certification);
        }
        return certification;
    }

    // ---------------------------------------------------------------- live lists

    interface RoomFilter {
        boolean accept(Room room);
    }

    /** Live rooms first, then by audience. */
    private List<Room> sortedRooms(RoomFilter filter) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms()) {
            if (filter.accept(room)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparing((Room r) -> !r.live).thenComparing(r -> -r.people));
        return list;
    }

    private JsonObject liveList(JsonObject data, RoomFilter filter, boolean withBanner) {
        int page = Math.max(1, num(data, "pageNum"));
        List<Room> list = sortedRooms(filter);
        JsonArray emcees = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++) {
            emcees.add(emcee(list.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("emceeList", emcees);
        result.addProperty("hasNextPage", list.size() > from + PAGE_SIZE);
        if (withBanner) {
            result.add("banner", bannerList());
        }
        return ApiServer.wrap(result);
    }

    private JsonObject emcee(Room room) {
        JsonObject emcee = new JsonObject();
        emcee.addProperty("uid", String.valueOf(room.host.uid));
        emcee.addProperty("nickName", room.host.nickName);
        emcee.addProperty("roomId", room.roomId);
        emcee.addProperty("roomType", room.roomType);
        emcee.addProperty("isLive", room.live ? 1 : 0);
        emcee.addProperty("roomPeople", room.live ? room.people : 0);
        emcee.addProperty("level", room.host.level);
        emcee.addProperty("city", room.city);
        emcee.addProperty("title", room.title);
        emcee.addProperty("imgUrl", room.imgUrl);
        emcee.addProperty("mobileLiveAvatar", room.imgUrl);
        emcee.addProperty("mediaUrl", room.mediaUrl);
        emcee.addProperty("isDGRecommend", room.dgRecommend);
        emcee.addProperty("authentication", room.host.host);
        return emcee;
    }

    private JsonArray bannerList() {
        JsonArray list = new JsonArray();
        for (Banner banner : banners) {
            JsonObject item = new JsonObject();
            item.addProperty("type", banner.type);
            if (banner.type == 1) {
                JsonObject ad = new JsonObject();
                ad.addProperty("name", banner.name);
                ad.addProperty("imgUrl", banner.imgUrl);
                ad.addProperty("url", banner.url);
                item.add("advertisement", ad);
            } else if (banner.type == 2) {
                item.add("emcee", emcee(banner.room));
            } else {
                item.addProperty("businessImgUrl", banner.imgUrl);
            }
            list.add(item);
        }
        return list;
    }

    /** A followed host's row in the title's popup (FocusBean). */
    private JsonObject focusItem(Room room) {
        JsonObject item = new JsonObject();
        item.addProperty("emceeId", String.valueOf(room.host.uid));
        item.addProperty("nickName", room.host.nickName);
        item.addProperty("imageUrl", room.imgUrl);
        item.addProperty("isLive", room.live ? 1 : 0);
        item.addProperty("isRecommend", room.dgRecommend == 1 ? 1 : 0);
        item.addProperty("mediaUrl", room.mediaUrl);
        item.addProperty("roomId", room.roomId);
        item.addProperty("roomType", room.roomType);
        return item;
    }

    /** The rooms of the hosts the user follows, live ones first, 20 to a page. */
    private JsonObject followedHosts(int uid, int page) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "please log in");
        }
        List<Room> followed = sortedRooms(r -> account.follows.contains(r.host.uid));
        int live = 0;
        for (Room room : followed) {
            live += room.live ? 1 : 0;
        }
        int from = (Math.max(1, page) - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(followed.size(), from + PAGE_SIZE); i++) {
            list.add(focusItem(followed.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("allAmount", followed.size());
        result.addProperty("isLiveAmount", live);
        result.add("emceeList", list);
        result.addProperty("hasNextPage", followed.size() > from + PAGE_SIZE);
        return ApiServer.wrap(result);
    }

    /** The rooms of the hosts whose ids the device keeps as watched ("8,5,3"), in that order. */
    private JsonObject watchedHosts(String historyIds) {
        JsonArray list = new JsonArray();
        for (String id : historyIds.split(",")) {
            Room room = id.trim().matches("[0-9]+") ? roomOf(Integer.parseInt(id.trim())) : null;
            if (room != null) {
                list.add(focusItem(room));
            }
        }
        JsonObject result = new JsonObject();
        result.add("emceeList", list);
        return ApiServer.wrap(result);
    }

    private JsonObject dgRecommendClick(String roomId) {
        Room room = room(roomId);
        if (room == null) {
            return ApiServer.error(404, "no such room");
        }
        room.dgRecommendClicks++;
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject search(String keyword) {
        if (keyword.trim().isEmpty()) {
            return ApiServer.error(400, "no keyword");
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<Room> found = sortedRooms(r -> r.host.nickName.toLowerCase(Locale.ROOT).contains(key)
                || String.valueOf(r.host.uid).equals(key) || r.roomId.equals(key));
        JsonArray list = new JsonArray();
        for (Room room : found) {
            JsonObject host = emcee(room);
            host.addProperty("uid", room.host.uid);
            host.addProperty("tag", "");
            list.add(host);
        }
        JsonObject result = new JsonObject();
        result.add("searchedList", list);
        return ApiServer.wrap(result);
    }

    // ---------------------------------------------------------------- rankings

    private static final ZoneId ZONE = ZoneId.systemDefault();

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    /** Type 1 wealth (senders by coins), 2 star (hosts by coins), 4 weekly star (hosts by a gift's count), 5 gift (senders by a gift's count). */
    private JsonObject ranks(int type) {
        if (type != 1 && type != 2 && type != 4 && type != 5) {
            return ApiServer.error(400, "unknown rank type " + type);
        }
        LocalDate today = Instant.now().atZone(ZONE).toLocalDate();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long now = Long.MAX_VALUE;
        JsonObject result = new JsonObject();
        result.add("banner", bannerList());
        if (type == 4) {
            result.add("weekRankList", rankList(type, startOf(monday), now));
            result.add("lastWeekRankList", rankList(type, startOf(monday.minusWeeks(1)), startOf(monday)));
        } else {
            result.add("dayRankList", rankList(type, startOf(today), now));
            result.add("weekRankList", rankList(type, startOf(monday), now));
            result.add("monthRankList", rankList(type, startOf(today.withDayOfMonth(1)), now));
        }
        return ApiServer.wrap(result);
    }

    private JsonArray rankList(int type, long from, long to) {
        // Key: the user for types 1 and 2, the user and the gift for types 4 and 5.
        Map<String, long[]> sums = new LinkedHashMap<>();
        Map<String, GiftRecord> samples = new HashMap<>();
        for (GiftRecord gift : gifts) {
            if (gift.time < from || gift.time >= to) {
                continue;
            }
            int uid = (type == 1 || type == 5) ? gift.fromUid : gift.toUid;
            String key = (type == 4 || type == 5) ? uid + ":" + gift.giftSn : String.valueOf(uid);
            long[] sum = sums.get(key);
            if (sum == null) {
                sum = new long[1];
                sums.put(key, sum);
                samples.put(key, gift);
            }
            sum[0] += (type == 1 || type == 2) ? gift.coins : gift.num;
        }
        List<String> keys = new ArrayList<>(sums.keySet());
        keys.sort(Comparator.comparing((String k) -> -sums.get(k)[0]));
        JsonArray list = new JsonArray();
        for (String key : keys) {
            GiftRecord sample = samples.get(key);
            int uid = (type == 1 || type == 5) ? sample.fromUid : sample.toUid;
            State.Account account = state.accountsByUid.get(uid);
            Room room = roomOf(uid);
            JsonObject item = new JsonObject();
            item.addProperty("userId", uid);
            item.addProperty("nickname", account == null ? "" : account.nickName);
            item.addProperty("imgUrl", room == null ? "" : room.imgUrl);
            item.addProperty("level", account == null ? 0 : account.level);
            item.addProperty("richLevel", account == null ? 0 : account.richLevel);
            item.addProperty("isLive", room != null && room.live ? 1 : 0);
            item.addProperty("roomId", room == null ? "" : room.roomId);
            if (type == 4 || type == 5) {
                item.addProperty("giftName", sample.giftName);
                item.addProperty("giftSn", String.valueOf(sample.giftSn));
                item.addProperty("giftNum", sums.get(key)[0]);
            }
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------- gift packs

    private JsonObject packList(int uid) {
        JsonArray result = new JsonArray();
        if (state.accountsByUid.containsKey(uid)) {
            for (GiftPack pack : packs) {
                if (!pack.claimedBy.contains(uid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("pid", pack.pid);
                    item.addProperty("pName", pack.name);
                    item.addProperty("type", pack.type);
                    result.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ApiServer.wrap(data);
    }

    private JsonObject claimPack(int uid, int pid) {
        State.Account account = state.accountsByUid.get(uid);
        GiftPack pack = null;
        for (GiftPack each : packs) {
            if (each.pid == pid) {
                pack = each;
            }
        }
        if (account == null || pack == null) {
            return ApiServer.error(404, "no such gift pack");
        }
        if (!pack.claimedBy.add(uid)) {
            return ApiServer.error(409, "You have already claimed this gift pack");
        }
        JsonArray result = new JsonArray();
        for (String[] stuff : pack.stuff) {
            if (stuff[0].equals("1")) {
                account.balance += Integer.parseInt(stuff[2]);
            }
            JsonObject item = new JsonObject();
            item.addProperty("stuffType", Integer.parseInt(stuff[0]));
            item.addProperty("stuffName", stuff[1]);
            item.addProperty("stuffNums", Integer.parseInt(stuff[2]));
            result.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ApiServer.wrap(data);
    }

    // ---------------------------------------------------------------- tasks and start-up data

    private JsonObject achievementStatus(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        JsonObject data = new JsonObject();
        data.addProperty("baseStatus", achievementRewardWaiting.contains(uid) || server.profiles.rewardWaiting(uid) ? 1 : 0);
        data.addProperty("dailyStatus", 0);
        data.addProperty("summaryStatus", 0);
        data.addProperty("giftStatus", 0);
        data.addProperty("gameStatus", 0);
        return ApiServer.wrap(data);
    }

    private boolean signedToday(Tasks userTasks) {
        return Instant.now().atZone(ZONE).toLocalDate().equals(userTasks.lastSignIn);
    }

    /** The days of the current 7-day streak; a missed day starts it again. */
    private int streak(Tasks userTasks) {
        LocalDate today = Instant.now().atZone(ZONE).toLocalDate();
        if (userTasks.lastSignIn == null || userTasks.lastSignIn.isBefore(today.minusDays(1))) {
            return 0;
        }
        return userTasks.signedDays;
    }

    private JsonObject taskFlags(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        Tasks userTasks = tasksOf(uid);
        JsonObject data = new JsonObject();
        data.addProperty("newUserTask", userTasks.newUserTask);
        data.addProperty("dayTask", userTasks.dayTask);
        data.addProperty("signTask", signedToday(userTasks) ? 1 : 0);
        data.addProperty("festivalTask", festivalName == null ? 1 : userTasks.festivalTask);
        data.addProperty("hasFestivalTask", festivalName == null ? 0 : 1);
        data.addProperty("festivalTaskName", festivalName == null ? "" : festivalName);
        data.addProperty("festivalTaskIcon", festivalIcon);
        return ApiServer.wrap(data);
    }

    private JsonObject signInStatus(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        Tasks userTasks = tasksOf(uid);
        int days = streak(userTasks);
        if (!signedToday(userTasks) && days == 7) {
            days = 0;
        }
        JsonArray list = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject item = new JsonObject();
            item.addProperty("status", day <= days ? 1 : 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", signedToday(userTasks) ? 1 : 0);
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    private JsonObject signIn(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        Tasks userTasks = tasksOf(uid);
        JsonObject data = new JsonObject();
        if (signedToday(userTasks)) {
            data.addProperty("result", 0);
            data.addProperty("message", "You have already signed in today");
            data.addProperty("day", userTasks.signedDays);
            return ApiServer.wrap(data);
        }
        int days = streak(userTasks);
        userTasks.signedDays = days == 7 ? 1 : days + 1;
        userTasks.lastSignIn = Instant.now().atZone(ZONE).toLocalDate();
        data.addProperty("result", 1);
        data.addProperty("message", "Signed in: day " + userTasks.signedDays);
        data.addProperty("day", userTasks.signedDays);
        return ApiServer.wrap(data);
    }

    private JsonObject badgeInfo(String version) {
        JsonObject data = new JsonObject();
        data.addProperty("version", badgeVersion);
        if (!badgeVersion.equals(version)) {
            JsonArray list = new JsonArray();
            for (String[] badge : badges) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Integer.parseInt(badge[0]));
                item.addProperty("name", badge[1]);
                item.addProperty("desc", badge[2]);
                item.addProperty("getMethod", badge[3]);
                list.add(item);
            }
            data.add("badgeInfos", list);
        }
        return ApiServer.wrap(data);
    }

    private JsonObject carInfo(String version) {
        JsonObject data = new JsonObject();
        data.addProperty("version", carVersion);
        if (!carVersion.equals(version)) {
            JsonArray list = new JsonArray();
            for (String[] car : cars) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Integer.parseInt(car[0]));
                item.addProperty("name", car[1]);
                item.addProperty("desc", car[2]);
                JsonObject method = new JsonObject();
                method.addProperty("canBuy", Integer.parseInt(car[3]));
                method.addProperty("gold", Integer.parseInt(car[4]));
                method.addProperty("days", Integer.parseInt(car[5]));
                method.addProperty("remark", car[6]);
                item.add("getMethod", method);
                list.add(item);
            }
            data.add("carInfos", list);
        }
        return ApiServer.wrap(data);
    }

    private JsonObject fishingToken(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        JsonObject data = new JsonObject();
        if (fishingGameUrl != null) {
            String token = fishingTokens.get(uid);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                fishingTokens.put(uid, token);
            }
            data.addProperty("token", token);
            data.addProperty("url", fishingGameUrl);
        }
        return ApiServer.wrap(data);
    }

    // ---------------------------------------------------------------- certification

    private JsonObject certificationState(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(404, "no such user");
        }
        Certification certification = certificationOf(uid);
        JsonObject data = new JsonObject();
        data.addProperty("auditStatus", certification.auditStatus);
        data.addProperty("message", certification.message);
        return ApiServer.wrap(data);
    }

    private JsonObject savedStep(int uid, int step) {
        if (!state.accountsByUid.containsKey(uid) || step < 1 || step > 3) {
            return ApiServer.error(400, "no such step");
        }
        JsonObject saved = certificationOf(uid).steps.get(step);
        JsonObject data = saved == null ? new JsonObject() : saved.deepCopy();
        if (step == 1) {
            // The ID photos go to the upload path; the saved ones are shown from there.
            data.addProperty("uploadUrl", server.baseUrl() + "upload");
            for (String[] photo : new String[][]{{"idPhotoFace", "idPhotoFaceShowUrl"},
                    {"idPhotoCon", "idPhotoConShowUrl"}, {"idPhotoHand", "idPhotoHandShowUrl"}}) {
                if (data.has(photo[0]) && !str(data, photo[0]).isEmpty()) {
                    data.addProperty(photo[1], server.baseUrl() + str(data, photo[0]));
                }
            }
        }
        return ApiServer.wrap(data);
    }

    private static final String[][] STEP_FIELDS = {
            {"realName", "qqNum", "idcardNum", "idPhotoFace", "idPhotoCon", "idPhotoHand"},
            {"depositBank", "bankLocation", "bankBranch", "bankAccount"},
            {"money"}};

    private JsonObject submitStep(int uid, JsonObject data) {
        int step = num(data, "step");
        if (!state.accountsByUid.containsKey(uid) || step < 1 || step > 3) {
            return ApiServer.error(400, "no such step");
        }
        Certification certification = certificationOf(uid);
        if (certification.auditStatus == 0 || certification.auditStatus == 1) {
            return ApiServer.error(702, "Your certification has already been submitted");
        }
        if (step > 1 && !certification.steps.containsKey(step - 1)) {
            return ApiServer.error(400, "step " + (step - 1) + " comes first");
        }
        JsonObject saved = new JsonObject();
        for (String field : STEP_FIELDS[step - 1]) {
            if (str(data, field).isEmpty()) {
                return ApiServer.error(400, field + " is missing");
            }
            saved.addProperty(field, str(data, field));
        }
        if (step == 1) {
            for (String photo : new String[]{"idPhotoFace", "idPhotoCon", "idPhotoHand"}) {
                if (!uploads.containsKey(str(data, photo))) {
                    return ApiServer.error(400, photo + " was not uploaded");
                }
            }
        } else if (step == 2) {
            // The test transfer to the card: a yuan and the ID number's last two digits as cents.
            String id = str(certification.steps.get(1), "idcardNum");
            String digits = id.substring(id.length() - 2);
            if (!Character.isDigit(digits.charAt(1))) {
                digits = id.substring(id.length() - 3, id.length() - 1);
            }
            certification.transfer = 1 + Integer.parseInt(digits) / 100.0;
        } else {
            double money;
            try {
                money = Double.parseDouble(str(data, "money"));
            } catch (NumberFormatException e) {
                return ApiServer.error(400, "money is not a number");
            }
            if (Math.abs(money - certification.transfer) > 0.001) {
                return ApiServer.error(601, "The amount does not match the transfer to your card");
            }
            certification.auditStatus = 0;
            certification.message = "";
        }
        certification.steps.put(step, saved);
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject provinceBanks() {
        JsonArray provinceList = new JsonArray();
        for (Map.Entry<String, List<String[]>> province : provinces.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", province.getKey());
            JsonArray cities = new JsonArray();
            for (String[] city : province.getValue()) {
                JsonObject cityItem = new JsonObject();
                cityItem.addProperty("code", Integer.parseInt(city[0]));
                cityItem.addProperty("name", city[1]);
                cities.add(cityItem);
            }
            item.add("cityBeanList", cities);
            provinceList.add(item);
        }
        JsonArray bankList = new JsonArray();
        for (String bank : banks) {
            JsonObject item = new JsonObject();
            item.addProperty("name", bank);
            bankList.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("province", provinceList);
        data.add("bank", bankList);
        return ApiServer.wrap(data);
    }

    /**
     * The upload path (POST /uploadservlet, multipart with a "pic" part): keeps the file and
     * answers {code, message, url, showUrl} at the top level.
     */
    JsonObject upload(String contentType, InputStream body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = out.toByteArray();
        if (contentType == null || !contentType.startsWith("multipart/")
                || !new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains("name=\"pic\"")) {
            return ApiServer.error(400, "no picture");
        }
        String url;
        synchronized (state) {
            url = "uploads/" + (uploads.size() + 1) + ".png";
            uploads.put(url, bytes);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "ok");
        reply.addProperty("url", url);
        reply.addProperty("showUrl", server.baseUrl() + url);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static int uid(JsonObject data) {
        return data.has("uid") ? num(data, "uid") : num(data, "userId");
    }

    static int num(JsonObject data, String key) {
        try {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject data, String key) {
        return AccountHandlers.str(data, key);
    }
}
