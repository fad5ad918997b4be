/*
 * Stand-in server (see ApiServer): families. Each family keeps its owner, members, hosts (emcees),
 * VIPs, applications, invitations, check-ins, gold, its members' contribution points and its
 * donation log; each user keeps a bag of the donatable goods bought in the family mall. The ranks
 * are computed from the scores check-ins (popularity), mall spending (spending) and donations
 * (battle) add over the last day, week and month. Mall purchases spend the account's balance.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FamilyHandlers {

    public static final int LAND_DEED = 1810;
    public static final int GOLD_BAR = 1811;
    static final int CODE_NO_FAMILY = 701;
    static final int CHECK_IN_POINTS = 10;
    /** Family gold that reaches family level L (index L - 1). */
    static final long[] LEVEL_GOLD = {0, 1000, 5000, 20000, 50000};
    static final String[] BOARDS = {"popular", "consume", "fight"};
    static final long DAY = 24L * 3600 * 1000;
    static final long[] PERIODS = {DAY, 7 * DAY, 30 * DAY};
    static final String[] PERIOD_KEYS = {"day", "week", "month"};

    public static class Family {
        public int id;
        public String name;
        public String badgeWord;
        public String desc = "";
        public String imgUrl = "";
        public int ownerUid;
        public long gold;
        public final Set<Integer> members = new LinkedHashSet<>();
        public final Set<Integer> deputies = new LinkedHashSet<>();
        public final Set<Integer> emcees = new LinkedHashSet<>();
        public final Set<Integer> vips = new LinkedHashSet<>();
        public final Set<Integer> applicants = new LinkedHashSet<>();
        /** Invited uid -> "emcee" and/or "vip". */
        public final Map<Integer, Set<String>> invites = new HashMap<>();
        public final Map<Integer, LocalDate> lastCheckIn = new HashMap<>();
        public final Map<Integer, Long> points = new HashMap<>();
        /** uid -> giftSn -> number bought in the mall. */
        final Map<Integer, Map<Integer, Integer>> bought = new HashMap<>();
        final List<Donation> donations = new ArrayList<>();

        public int level() {
            int level = 1;
            for (int i = 1; i < LEVEL_GOLD.length; i++) {
                if (gold >= LEVEL_GOLD[i]) {
                    level = i + 1;
                }
            }
            return level;
        }
    }

    static class Donation {
        int uid;
        int giftSn;
        int giftNum;
        long point;
        long time;
    }

    /** A family-mall item; giftSn 1 to 3 are the family's badges, the others donatable goods. */
    static class MallGoods {
        int giftSn;
        String name;
        String desc;
        int goldValue;
        int contributePoint;
        /** -1: no limit. */
        int buyRestrict;
        int level;

        MallGoods(int giftSn, String name, String desc, int goldValue, int contributePoint, int buyRestrict, int level) {
            this.giftSn = giftSn;
            this.name = name;
            this.desc = desc;
            this.goldValue = goldValue;
            this.contributePoint = contributePoint;
            this.buyRestrict = buyRestrict;
            this.level = level;
        }
    }

    static class ScoreEvent {
        int familyId;
        int board;
        long amount;
        long time;
    }

    private final State state;
    private ApiServer server;
    public final Map<Integer, Family> families = new HashMap<>();
    /** uid -> giftSn -> count of donatable goods. */
    public final Map<Integer, Map<Integer, Integer>> bags = new HashMap<>();
    private final List<ScoreEvent> scores = new ArrayList<>();
    private final List<MallGoods> mall = new ArrayList<>();
    private int nextFamilyId = 501;

    FamilyHandlers(State state) {
        this.state = state;
        mall.add(new MallGoods(1, "Family badge", "Wear the family badge", 100, 10, 1, 1));
        mall.add(new MallGoods(LAND_DEED, "Land deed", "Donate to raise the family", 50, 5, -1, 1));
        mall.add(new MallGoods(GOLD_BAR, "Gold bar", "Donate to raise the family", 20, 2, -1, 1));
        mall.add(new MallGoods(2, "Silver badge", "A shining family badge", 500, 50, 1, 2));
        mall.add(new MallGoods(3, "Gold badge", "The family's finest badge", 2000, 200, 1, 3));
    }

    void register(ApiServer server) {
        this.server = server;
        server.on(2140, (data, query) -> ranks());
        server.on(2141, (data, query) -> guestOrCaller(data, query, user -> home(user, PayHandlers.num(data, "familyId"))));
        // A profile asks for its user's families (2142's uid), whoever looks at it.
        server.on(2142, (data, query) -> {
            State.Account user = state.accountsByUid.get(PayHandlers.num(data, "uid"));
            return user == null ? ApiServer.error(10042, "No such user.") : userFamilies(user);
        });
        server.on(2143, (data, query) -> withFamily(data, query, this::checkIn));
        server.on(2144, (data, query) -> withFamily(data, query, this::apply));
        server.on(2145, (data, query) -> guestOrCaller(data, query, user -> detail(PayHandlers.num(data, "familyId"))));
        server.on(2146, (data, query) -> withFamily(data, query, this::leave));
        server.on(2147, (data, query) -> withFamily(data, query,
                (user, family) -> donate(user, family, PayHandlers.num(data, "giftSn"), PayHandlers.num(data, "giftNum"))));
        server.on(2148, (data, query) -> withFamily(data, query,
                (user, family) -> donations(family, PayHandlers.num(data, "pageNo"), PayHandlers.num(data, "pageSize"))));
        server.on(2149, (data, query) -> withFamily(data, query, this::mall));
        server.on(2150, (data, query) -> withFamily(data, query,
                (user, family) -> buy(user, family, PayHandlers.num(data, "giftSn"), PayHandlers.num(data, "giftNum"))));
        server.on(2151, (data, query) -> withFamily(data, query,
                (user, family) -> answerInvite(user, family, PayHandlers.num(data, "userState"))));
        server.on(2152, (data, query) -> search(AccountHandlers.str(data, "keyword")));
    }

    public Family addFamily(String name, String badgeWord, State.Account owner) {
        synchronized (state) {
            Family family = new Family();
            family.id = nextFamilyId++;
            family.name = name;
            family.badgeWord = badgeWord;
            family.ownerUid = owner.uid;
            family.members.add(owner.uid);
            families.put(family.id, family);
            return family;
        }
    }

    public void putInBag(int uid, int giftSn, int count) {
        synchronized (state) {
            bags.computeIfAbsent(uid, k -> new HashMap<>()).merge(giftSn, count, Integer::sum);
        }
    }

    public int bagCount(int uid, int giftSn) {
        synchronized (state) {
            return bags.getOrDefault(uid, new HashMap<>()).getOrDefault(giftSn, 0);
        }
    }

    // ---- callers ----

    interface UserReply {
        JsonObject reply(State.Account user);
    }

    interface FamilyReply {
        JsonObject reply(State.Account user, Family family);
    }

    private JsonObject sessionExpired() {
        return ApiServer.error(PayHandlers.CODE_SESSION_EXPIRED, "Your session has expired. Please log in again.");
    }

    private JsonObject withCaller(JsonObject data, Map<String, String> query, UserReply reply) {
        State.Account user = PayHandlers.caller(state, data, query);
        return user == null ? sessionExpired() : reply.reply(user);
    }

    /** A guest (uid 0 or less) may look; a uid above 0 must hold its session. */
    private JsonObject guestOrCaller(JsonObject data, Map<String, String> query, UserReply reply) {
        if (PayHandlers.num(data, "uid") <= 0) {
            return reply.reply(null);
        }
        return withCaller(data, query, reply);
    }

    private JsonObject withFamily(JsonObject data, Map<String, String> query, FamilyReply reply) {
        return withCaller(data, query, user -> {
            Family family = families.get(PayHandlers.num(data, "familyId"));
            return family == null ? ApiServer.error(CODE_NO_FAMILY, "No such family.") : reply.reply(user, family);
        });
    }

    private Family familyOf(int uid) {
        for (Family family : families.values()) {
            if (family.members.contains(uid)) {
                return family;
            }
        }
        return null;
    }

    /** 1020's familyRoleInfo: the families the user is in (member or VIP), and the user's own family, else the first. */
    public JsonObject roleInfo(int uid) {
        Family own = familyOf(uid);
        int count = 0;
        int familyId = own != null ? own.id : 0;
        for (Family family : families.values()) {
            if (family.members.contains(uid) || family.vips.contains(uid)) {
                count++;
                familyId = familyId == 0 ? family.id : familyId;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("familyNum", count);
        info.addProperty("familyId", familyId);
        return info;
    }

    private void addScore(Family family, int board, long amount) {
        ScoreEvent event = new ScoreEvent();
        event.familyId = family.id;
        event.board = board;
        event.amount = amount;
        event.time = System.currentTimeMillis();
        scores.add(event);
    }

    private long score(Family family, int board, long period) {
        long since = System.currentTimeMillis() - period;
        long total = 0;
        for (ScoreEvent event : scores) {
            if (event.familyId == family.id && event.board == board && event.time > since) {
                total += event.amount;
            }
        }
        return total;
    }

    /** Families with a score on the board in the period, highest first. */
    private List<Family> ranking(int board, long period) {
        List<Family> ranked = new ArrayList<>();
        for (Family family : families.values()) {
            if (score(family, board, period) > 0) {
                ranked.add(family);
            }
        }
        ranked.sort((a, b) -> Long.compare(score(b, board, period), score(a, board, period)));
        return ranked;
    }

    private String name(int uid) {
        State.Account account = state.accountsByUid.get(uid);
        return account != null ? account.nickName : "";
    }

    private JsonObject user(int uid) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", uid);
        entry.addProperty("userNickname", name(uid));
        entry.addProperty("avatarUrl", "");
        return entry;
    }

    private String logText(Donation donation) {
        return name(donation.uid) + " donated " + donation.giftNum + (donation.giftSn == LAND_DEED ? " land deeds" : " gold bars")
                + ", +" + donation.point + " points";
    }

    // ---- family home, lists and detail ----

    private JsonObject home(State.Account user, int familyId) {
        Family family = families.get(familyId);
        if (family == null) {
            return ApiServer.error(CODE_NO_FAMILY, "No such family.");
        }
        JsonObject data = new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("familyId", family.id);
        base.addProperty("familyName", family.name);
        base.addProperty("familyImgUrl", family.imgUrl);
        base.addProperty("familyLevel", family.level());
        data.add("baseInfo", base);
        JsonObject rank = new JsonObject();
        for (int board = 0; board < BOARDS.length; board++) {
            int position = ranking(board, PERIODS[2]).indexOf(family) + 1;
            rank.addProperty(BOARDS[board] + "Rank", position);
        }
        data.add("rankInfo", rank);
        JsonArray log = new JsonArray();
        for (int i = family.donations.size() - 1; i >= 0 && log.size() < 3; i--) {
            JsonObject entry = new JsonObject();
            entry.addProperty("log", logText(family.donations.get(i)));
            log.add(entry);
        }
        data.add("donateLog", log);
        JsonArray emcees = new JsonArray();
        for (int uid : family.emcees) {
            State.Account host = state.accountsByUid.get(uid);
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", uid);
            entry.addProperty("nickName", name(uid));
            entry.addProperty("imgUrl", "");
            entry.addProperty("isLive", 0);
            entry.addProperty("roomId", String.valueOf(uid));
            entry.addProperty("level", host != null ? host.level : 0);
            entry.addProperty("roomPeople", 0);
            entry.addProperty("city", "");
            emcees.add(entry);
        }
        data.add("familyEmcees", emcees);
        JsonArray vips = new JsonArray();
        for (int uid : family.vips) {
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", uid);
            entry.addProperty("nickName", name(uid));
            entry.addProperty("avatarUrl", "");
            vips.add(entry);
        }
        data.add("familyVips", vips);
        int uid = user != null ? user.uid : 0;
        Set<String> invites = family.invites.getOrDefault(uid, new LinkedHashSet<>());
        data.addProperty("isFamilyMember", family.members.contains(uid) ? 1 : 0);
        data.addProperty("isSignedToday", LocalDate.now().equals(family.lastCheckIn.get(uid)) ? 1 : 0);
        data.addProperty("receiveFamilyEmceeInvite", invites.contains("emcee") ? 1 : 0);
        data.addProperty("receiveVipEmceeInvite", invites.contains("vip") ? 1 : 0);
        return ApiServer.wrap(data);
    }

    private JsonObject userFamilies(State.Account user) {
        JsonObject data = new JsonObject();
        Family own = familyOf(user.uid);
        data.addProperty("hasFamily", own != null ? 1 : 0);
        data.addProperty("familyId", own != null ? own.id : 0);
        data.addProperty("familyBadgeWord", own != null ? own.badgeWord : "");
        data.addProperty("userBadgeType", own != null ? own.level() : 0);
        data.addProperty("isEmcee", own != null && own.emcees.contains(user.uid) ? 1 : 0);
        JsonArray guest = new JsonArray();
        for (Family family : families.values()) {
            if (family.vips.contains(user.uid)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("familyId", family.id);
                entry.addProperty("familyName", family.name);
                entry.addProperty("familyBadgeWord", family.badgeWord);
                entry.addProperty("userBadgeType", family.level());
                guest.add(entry);
            }
        }
        data.add("gustFamilyIds", guest);
        return ApiServer.wrap(data);
    }

    private JsonObject detail(int familyId) {
        Family family = families.get(familyId);
        if (family == null) {
            return ApiServer.error(CODE_NO_FAMILY, "No such family.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("familyName", family.name);
        data.addProperty("familyLevel", family.level());
        data.addProperty("familyImgUrl", family.imgUrl);
        data.addProperty("familyDesc", family.desc);
        data.add("owner", user(family.ownerUid));
        JsonArray deputies = new JsonArray();
        for (int uid : family.deputies) {
            deputies.add(user(uid));
        }
        data.add("deputy", deputies);
        JsonArray members = new JsonArray();
        for (int uid : family.members) {
            if (uid != family.ownerUid && !family.deputies.contains(uid)) {
                members.add(user(uid));
            }
        }
        data.add("members", members);
        return ApiServer.wrap(data);
    }

    private JsonObject ranks() {
        JsonObject data = new JsonObject();
        for (int board = 0; board < BOARDS.length; board++) {
            JsonObject periods = new JsonObject();
            for (int p = 0; p < PERIODS.length; p++) {
                JsonArray list = new JsonArray();
                for (Family family : ranking(board, PERIODS[p])) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("familyId", family.id);
                    entry.addProperty("familyName", family.name);
                    entry.addProperty("familyLevel", family.level());
                    entry.addProperty("familyImgUrl", family.imgUrl);
                    entry.addProperty("score", score(family, board, PERIODS[p]));
                    list.add(entry);
                }
                periods.add(PERIOD_KEYS[p], list);
            }
            data.add(BOARDS[board], periods);
        }
        return ApiServer.wrap(data);
    }

    private JsonObject search(String keyword) {
        JsonArray list = new JsonArray();
        String wanted = keyword.trim().toLowerCase(Locale.ROOT);
        for (Family family : families.values()) {
            if (!wanted.isEmpty() && (family.name.toLowerCase(Locale.ROOT).contains(wanted)
                    || String.valueOf(family.id).equals(wanted))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("familyId", family.id);
                entry.addProperty("familyName", family.name);
                entry.addProperty("familyLevel", family.level());
                entry.addProperty("familyImgUrl", family.imgUrl);
                list.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    // ---- membership ----

    private JsonObject checkIn(State.Account user, Family family) {
        if (!family.members.contains(user.uid)) {
            return ApiServer.error(10061, "Only members can check in.");
        }
        if (LocalDate.now().equals(family.lastCheckIn.get(user.uid))) {
            return ApiServer.error(10062, "You have already checked in today.");
        }
        family.lastCheckIn.put(user.uid, LocalDate.now());
        family.points.merge(user.uid, (long) CHECK_IN_POINTS, Long::sum);
        addScore(family, 0, CHECK_IN_POINTS);
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject apply(State.Account user, Family family) {
        if (familyOf(user.uid) != null) {
            return ApiServer.error(10063, "You are already in a family.");
        }
        if (!family.applicants.add(user.uid)) {
            return ApiServer.error(10064, "You have already applied to this family.");
        }
        return ApiServer.wrap(new JsonObject());
    }

    /** 2 accepts, 3 refuses; a host invitation is answered before a VIP one. */
    private JsonObject answerInvite(State.Account user, Family family, int userState) {
        Set<String> invites = family.invites.get(user.uid);
        if (invites == null || invites.isEmpty()) {
            return ApiServer.error(10065, "You have no invitation from this family.");
        }
        if (userState != 2 && userState != 3) {
            return ApiServer.error(400, "Unknown answer.");
        }
        String kind = invites.contains("emcee") ? "emcee" : "vip";
        if (userState == 2) {
            if (kind.equals("emcee")) {
                if (familyOf(user.uid) != null && !family.members.contains(user.uid)) {
                    return ApiServer.error(10063, "You are already in a family.");
                }
                family.members.add(user.uid);
                family.emcees.add(user.uid);
                family.applicants.remove(user.uid);
            } else {
                family.vips.add(user.uid);
            }
        }
        invites.remove(kind);
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject leave(State.Account user, Family family) {
        if (family.ownerUid == user.uid) {
            return ApiServer.error(10066, "The owner can't leave the family.");
        }
        if (family.members.remove(user.uid)) {
            family.deputies.remove(user.uid);
            family.emcees.remove(user.uid);
            family.points.remove(user.uid);
        } else if (!family.vips.remove(user.uid)) {
            return ApiServer.error(10067, "You are not in this family.");
        }
        return ApiServer.wrap(new JsonObject());
    }

    // ---- donations and mall ----

    private JsonObject donate(State.Account user, Family family, int giftSn, int giftNum) {
        if (!family.members.contains(user.uid) && !family.vips.contains(user.uid)) {
            return ApiServer.error(10067, "You are not in this family.");
        }
        if (giftSn != LAND_DEED && giftSn != GOLD_BAR || giftNum <= 0) {
            return ApiServer.error(400, "This can't be donated.");
        }
        Map<Integer, Integer> bag = bags.computeIfAbsent(user.uid, k -> new HashMap<>());
        int have = bag.getOrDefault(giftSn, 0);
        if (have < giftNum) {
            // The app opens its out-of-goods dialog for this message.
            return ApiServer.error(10068, "You have none of this item.");
        }
        bag.put(giftSn, have - giftNum);
        MallGoods goods = mallGoods(giftSn);
        Donation donation = new Donation();
        donation.uid = user.uid;
        donation.giftSn = giftSn;
        donation.giftNum = giftNum;
        donation.point = (long) goods.contributePoint * giftNum;
        donation.time = System.currentTimeMillis();
        family.donations.add(donation);
        family.points.merge(user.uid, donation.point, Long::sum);
        addScore(family, 2, donation.point);
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject donations(Family family, int pageNo, int pageSize) {
        JsonArray list = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        int skip = Math.max(0, pageNo - 1) * Math.max(1, pageSize);
        for (int i = family.donations.size() - 1 - skip; i >= 0 && list.size() < pageSize; i--) {
            Donation donation = family.donations.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("userNickname", name(donation.uid));
            entry.addProperty("point", donation.point);
            entry.addProperty("giftSn", donation.giftSn);
            entry.addProperty("giftNum", donation.giftNum);
            entry.addProperty("addTime", format.format(new Date(donation.time)));
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("donateHistory", list);
        return ApiServer.wrap(data);
    }

    private MallGoods mallGoods(int giftSn) {
        for (MallGoods goods : mall) {
            if (goods.giftSn == giftSn) {
                return goods;
            }
        }
        return null;
    }

    private JsonObject goodsEntry(MallGoods goods, int bought) {
        JsonObject entry = new JsonObject();
        entry.addProperty("giftSn", goods.giftSn);
        entry.addProperty("giftName", goods.name);
        entry.addProperty("giftDesc", goods.desc);
        entry.addProperty("giftImgUrl", goods.giftSn > 3 && server != null ? server.baseUrl() + "static/gift" + goods.giftSn + ".png" : "");
        entry.addProperty("goldValue", goods.goldValue);
        entry.addProperty("contributePoint", goods.contributePoint);
        entry.addProperty("buyRestrict", goods.buyRestrict);
        entry.addProperty("hasByNum", bought);
        return entry;
    }

    private JsonObject mall(State.Account user, Family family) {
        int level = family.level();
        Map<Integer, Integer> bought = family.bought.getOrDefault(user.uid, new HashMap<>());
        JsonArray goods = new JsonArray();
        JsonArray next = new JsonArray();
        for (MallGoods item : mall) {
            if (item.level <= level) {
                goods.add(goodsEntry(item, bought.getOrDefault(item.giftSn, 0)));
            } else if (item.level == level + 1) {
                next.add(goodsEntry(item, 0));
            }
        }
        JsonObject data = new JsonObject();
        data.add("goods", goods);
        data.add("nextLevelGoods", next);
        data.addProperty("amount", family.gold);
        data.addProperty("userPoint", family.points.getOrDefault(user.uid, 0L));
        data.addProperty("familyLevel", level);
        data.addProperty("familyBadgeWord", family.badgeWord);
        return ApiServer.wrap(data);
    }

    private JsonObject buy(State.Account user, Family family, int giftSn, int giftNum) {
        if (!family.members.contains(user.uid) && !family.vips.contains(user.uid)) {
            return ApiServer.error(10067, "You are not in this family.");
        }
        MallGoods goods = mallGoods(giftSn);
        if (goods == null || goods.level > family.level() || giftNum <= 0) {
            return ApiServer.error(10069, "This item is not on sale for your family.");
        }
        Map<Integer, Integer> bought = family.bought.computeIfAbsent(user.uid, k -> new HashMap<>());
        int already = bought.getOrDefault(giftSn, 0);
        if (goods.buyRestrict >= 0 && already + giftNum > goods.buyRestrict) {
            return ApiServer.error(10070, "You have reached the limit for this item.");
        }
        long cost = (long) goods.goldValue * giftNum;
        if (user.balance < cost) {
            return ApiServer.error(10431, "Not enough gold.");
        }
        user.balance -= cost;
        bought.put(giftSn, already + giftNum);
        family.points.merge(user.uid, (long) goods.contributePoint * giftNum, Long::sum);
        family.gold += cost;
        addScore(family, 1, cost);
        if (giftSn == LAND_DEED || giftSn == GOLD_BAR) {
            bags.computeIfAbsent(user.uid, k -> new HashMap<>()).merge(giftSn, giftNum, Integer::sum);
        }
        JsonObject data = new JsonObject();
        data.addProperty("virtualCurrency", user.balance);
        return ApiServer.wrap(data);
    }
}
