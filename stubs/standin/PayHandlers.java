/*
 * Stand-in server (see ApiServer): recharge orders, the first-charge and VIP packages, the
 * new-noble tasks, live shopping, recommended goods and the web pages the app's WebViews load
 * (the mall, the noble-auth page, the goods' sale pages and the one-yuan mall, with the JS bridge calls in them).
 * Orders are only created here: no payment ever reaches this server, so no order is paid and no
 * balance is credited. The VIP packages spend the account's existing balance.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayHandlers {

    /** Codes the app answers with a new login (ResponseCallback.onNeedLogin). */
    static final int CODE_SESSION_EXPIRED = 10032;

    public static final int GOLD_PER_YUAN = 10;
    /** Recharge total (gold) that reaches VIP level L; index 0 is no VIP. */
    public static final long[] VIP_GOLD = {0, 100, 1000, 3000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000};
    public static final int MAX_VIP = 11;
    /** Price (yuan) of the level-L pack; the pack costs that many yuan in gold. */
    static final int[] PACK_PRICE_YUAN = {0, 6, 30, 68, 98, 198, 298, 498, 698, 998, 1998, 2998};
    static final int PACK_BUY_LIMIT = 1;
    static final long NOBLE_SECONDS = 7L * 24 * 3600;
    static final int SHOP_PAGE_SIZE = 10;

    /** One account's pay history as this server records it. */
    public static class Payer {
        /** Gold from paid recharges, all time and this month. */
        public long rechargedGold;
        public long monthGold;
        public long firstRechargeGold;
        public boolean firstPackClaimed;
        public final Set<Integer> upgradeClaimed = new HashSet<>();
        public final Map<Integer, Integer> packsBought = new HashMap<>();
        long nobleStart;
        public final Set<Integer> nobleClaimed = new HashSet<>();
    }

    public static class Order {
        public String requestId;
        public int uid;
        public int amountFen;
        public String roomId;
        public boolean paid;
    }

    /** A host the shop lists, by the host's room in the room server's registry (its type included). */
    public static class Host {
        public RoomHandlers.Room room;
        public boolean live;
        public int roomPeople;
    }

    public static class Goods {
        public int id;
        public String name;
        public String price;
        public int clicks;
    }

    private final State state;
    private ApiServer server;
    private final Map<Integer, Payer> payers = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Host> shoppingHosts = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public String merchantId = "900086000000000001";
    public String applicationId = "10000001";
    private final byte[] signKey = "stand-in merchant key".getBytes(StandardCharsets.UTF_8);
    private int nextOrder = 1;

    PayHandlers(State state) {
        this.state = state;
    }

    void register(ApiServer server) {
        this.server = server;
        server.on(2117, (data, query) -> withCaller(data, query, this::vipTips));
        server.on(2348, (data, query) -> withCaller(data, query, account -> createOrder(account, data)));
        server.on(2200, (data, query) -> withCaller(data, query, this::packageState));
        // 1102 also stores a gift package of the backpack (LiveRoomGiftManager/GiftUtil, same pkgId field).
        server.on(1102, (data, query) -> withCaller(data, query, account -> server.gifts.holdsPackage(account.uid, num(data, "pkgId"))
                ? server.gifts.storePackage(account, num(data, "pkgId")) : claimFirstPack(account, num(data, "pkgId"))));
        server.on(2201, (data, query) -> withCaller(data, query, account -> claimUpgradePack(account, num(data, "pkgVipId"))));
        server.on(2202, (data, query) -> withCaller(data, query,
                account -> buyPack(account, num(data, "pkgVipId"), num(data, "pkgId"))));
        server.on(2321, (data, query) -> withCaller(data, query, this::nobleInfo));
        server.on(2322, (data, query) -> withCaller(data, query, account -> claimNobleTask(account, num(data, "taskId"))));
        // The shop lists are open to guests too.
        server.on(2317, (data, query) -> shoppingHosts(num(data, "pagenum")));
        server.on(2318, (data, query) -> recommendedGoods(num(data, "pagenum")));
        server.on(2332, (data, query) -> goodsClick(num(data, "id")));
    }

    public synchronized Payer payer(int uid) {
        return payers.computeIfAbsent(uid, k -> new Payer());
    }

    /** Set-up for an account that recharged before (its history only; the balance is its own). */
    public void pastRecharge(int uid, int yuan) {
        synchronized (state) {
            Payer payer = payer(uid);
            long gold = (long) yuan * GOLD_PER_YUAN;
            if (payer.rechargedGold == 0) {
                payer.firstRechargeGold = gold;
            }
            payer.rechargedGold += gold;
            payer.monthGold += gold;
        }
    }

    public Host addShoppingHost(RoomHandlers.Room room, boolean live, int roomPeople) {
        Host entry = new Host();
        entry.room = room;
        entry.live = live;
        entry.roomPeople = roomPeople;
        synchronized (state) {
            shoppingHosts.add(entry);
        }
        return entry;
    }

    public Goods addGoods(String name, String price) {
        Goods entry = new Goods();
        synchronized (state) {
            entry.id = goods.size() + 1;
            entry.name = name;
            entry.price = price;
            goods.add(entry);
        }
        return entry;
    }

    // ---- callers ----

    interface AccountReply {
        JsonObject reply(State.Account account);
    }

    /** The request's account, when its uid is known and the session header is the account's. */
    static State.Account caller(State state, JsonObject data, Map<String, String> query) {
        String uid = AccountHandlers.str(data, "uid");
        if (uid.isEmpty()) {
            uid = AccountHandlers.str(data, "userId");
        }
        State.Account account;
        try {
            account = state.accountsByUid.get(Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            return null;
        }
        String session = query.get("sessionId");
        if (account == null || (session != null && !session.equals(account.sessionId))) {
            return null;
        }
        return account;
    }

    private JsonObject withCaller(JsonObject data, Map<String, String> query, AccountReply reply) {
        State.Account account = caller(state, data, query);
        if (account == null) {
            return ApiServer.error(CODE_SESSION_EXPIRED, "Your session has expired. Please log in again.");
        }
        return reply.reply(account);
    }

    static int num(JsonObject data, String key) {
        try {
            return data.has(key) ? data.get(key).getAsInt() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- recharge ----

    private JsonObject vipTips(State.Account account) {
        Payer payer = payer(account.uid);
        JsonObject tips = new JsonObject();
        tips.addProperty("currVipLevel", account.vip);
        tips.addProperty("currVipChargeAmt", payer.monthGold / GOLD_PER_YUAN);
        if (account.vip >= MAX_VIP) {
            tips.addProperty("tipsType", 1);
        } else {
            long need = Math.max(0, VIP_GOLD[account.vip + 1] - payer.rechargedGold);
            tips.addProperty("tipsType", 2);
            tips.addProperty("nextVipChargeAmt", (need + GOLD_PER_YUAN - 1) / GOLD_PER_YUAN);
        }
        return ApiServer.wrap(tips);
    }

    /** 2348: an unpaid order for the amount (fen), with the merchant fields and their sign. */
    private JsonObject createOrder(State.Account account, JsonObject data) {
        int amount = num(data, "amount");
        if (amount < 10 * 100) {
            return ApiServer.error(10041, "The amount is below the minimum recharge.");
        }
        Order order = new Order();
        order.requestId = String.format("%d%06d", account.uid, nextOrder++);
        order.uid = account.uid;
        order.amountFen = amount;
        order.roomId = AccountHandlers.str(data, "roomId");
        orders.put(order.requestId, order);

        Map<String, String> fields = new TreeMap<>();
        fields.put("productName", "Gold");
        fields.put("productDesc", (amount / 100 * GOLD_PER_YUAN) + " gold");
        fields.put("merchantId", merchantId);
        fields.put("applicationID", applicationId);
        fields.put("amount", String.valueOf(amount));
        fields.put("requestId", order.requestId);
        fields.put("url", (server != null ? server.baseUrl() : "") + "pay/notify");
        fields.put("sdkChannel", "1");
        fields.put("urlver", "2");
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            reply.addProperty(field.getKey(), field.getValue());
        }
        reply.addProperty("sign", sign(fields));
        return ApiServer.wrap(reply);
    }

    String sign(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- first charge and VIP packages ----

    private static int firstPackCode(long firstRechargeGold) {
        long yuan = firstRechargeGold / GOLD_PER_YUAN;
        return yuan >= 100 ? 3 : yuan >= 50 ? 2 : 1;
    }

    /** Gold the account still has to recharge this month to keep its VIP level. */
    private long saveVipGold(State.Account account, Payer payer) {
        if (account.vip <= 0) {
            return 0;
        }
        return Math.max(0, VIP_GOLD[account.vip] / 10 - payer.monthGold);
    }

    private int upgradeStatus(State.Account account, Payer payer, int level) {
        if (level > account.vip) {
            return -1;
        }
        return payer.upgradeClaimed.contains(level) ? 1 : 0;
    }

    private int packStatus(State.Account account, Payer payer, int level) {
        if (level > account.vip || saveVipGold(account, payer) > 0) {
            return -1;
        }
        return payer.packsBought.getOrDefault(level, 0) >= PACK_BUY_LIMIT ? 1 : 0;
    }

    private JsonObject packageState(State.Account account) {
        Payer payer = payer(account.uid);
        JsonObject reply = new JsonObject();
        int nextVip = Math.min(account.vip + 1, MAX_VIP);
        reply.addProperty("nextVip", nextVip);
        reply.addProperty("needRechargeGold", Math.max(0, VIP_GOLD[nextVip] - payer.rechargedGold));
        boolean recharged = payer.rechargedGold > 0;
        reply.addProperty("hasRecharged", recharged ? 1 : 0);
        if (recharged) {
            int code = firstPackCode(payer.firstRechargeGold);
            reply.addProperty("firstRechargePkgCode", code);
            reply.addProperty("firstRechargePkgId", 100 + code);
            reply.addProperty("firstRechargePkgStatus", payer.firstPackClaimed ? 1 : 0);
        }
        reply.addProperty("saveVipGold", saveVipGold(account, payer));
        JsonObject upgrade = new JsonObject();
        JsonObject canBuy = new JsonObject();
        JsonObject packs = new JsonObject();
        for (int level = 1; level <= MAX_VIP; level++) {
            upgrade.addProperty(String.valueOf(level), upgradeStatus(account, payer, level));
            canBuy.addProperty(String.valueOf(level), packStatus(account, payer, level));
            JsonObject pack = new JsonObject();
            pack.addProperty("vipLevel", level);
            pack.addProperty("buyLimit", PACK_BUY_LIMIT);
            pack.addProperty("version", "1");
            JsonArray images = new JsonArray();
            images.add((server != null ? server.baseUrl() : "") + "static/pack" + level + ".png");
            pack.add("imgResource", images);
            packs.add(String.valueOf(200 + level), pack);
        }
        reply.add("vipUpgradePkgInfo", upgrade);
        reply.add("vipCanBuyPkgInfo", canBuy);
        reply.add("vipCanBuyPkg", packs);
        return ApiServer.wrap(reply);
    }

    private JsonObject claimFirstPack(State.Account account, int pkgId) {
        Payer payer = payer(account.uid);
        if (payer.rechargedGold == 0) {
            return ApiServer.error(10051, "Recharge first to claim this pack.");
        }
        if (pkgId != 100 + firstPackCode(payer.firstRechargeGold)) {
            return ApiServer.error(10052, "No such pack.");
        }
        if (payer.firstPackClaimed) {
            return ApiServer.error(10053, "You have already claimed this pack.");
        }
        payer.firstPackClaimed = true;
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject claimUpgradePack(State.Account account, int level) {
        Payer payer = payer(account.uid);
        if (level < 1 || level > MAX_VIP) {
            return ApiServer.error(10052, "No such pack.");
        }
        int status = upgradeStatus(account, payer, level);
        if (status < 0) {
            return ApiServer.error(10054, "Reach VIP " + level + " to claim this pack.");
        }
        if (status > 0) {
            return ApiServer.error(10053, "You have already claimed this pack.");
        }
        payer.upgradeClaimed.add(level);
        return ApiServer.wrap(new JsonObject());
    }

    private JsonObject buyPack(State.Account account, int level, int pkgId) {
        Payer payer = payer(account.uid);
        if (level < 1 || level > MAX_VIP || pkgId != 200 + level) {
            return ApiServer.error(10052, "No such pack.");
        }
        int status = packStatus(account, payer, level);
        if (status < 0) {
            return ApiServer.error(10054, "Keep VIP " + level + " to buy this pack.");
        }
        if (status > 0) {
            return ApiServer.error(10053, "You have already bought this pack.");
        }
        long price = (long) PACK_PRICE_YUAN[level] * GOLD_PER_YUAN;
        if (account.balance < price) {
            return ApiServer.error(10431, "Not enough gold.");
        }
        account.balance -= price;
        payer.packsBought.merge(level, 1, Integer::sum);
        JsonObject reply = new JsonObject();
        reply.addProperty("virtualCurrency", account.balance);
        return ApiServer.wrap(reply);
    }

    // ---- new-noble tasks ----

    /** Task 1: first recharge; task 2: a bound mobile number; task 3: VIP 1. */
    private int nobleStatus(State.Account account, Payer payer, int task, long restSeconds) {
        if (payer.nobleClaimed.contains(task)) {
            return 2;
        }
        if (restSeconds <= 0) {
            return -1;
        }
        boolean done = task == 1 ? payer.rechargedGold > 0
                : task == 2 ? !account.mobileNo.isEmpty()
                : account.vip >= 1;
        return done ? 1 : 0;
    }

    private long nobleRest(Payer payer) {
        long now = System.currentTimeMillis() / 1000;
        if (payer.nobleStart == 0) {
            payer.nobleStart = now;
        }
        return Math.max(0, payer.nobleStart + NOBLE_SECONDS - now);
    }

    private JsonObject nobleInfo(State.Account account) {
        Payer payer = payer(account.uid);
        long rest = nobleRest(payer);
        JsonObject reply = new JsonObject();
        reply.addProperty("hasBindPhone", account.mobileNo.isEmpty() ? 0 : 1);
        reply.addProperty("restTime", String.valueOf(rest));
        String[][] tasks = {
                {"First recharge", "Recharge any amount"},
                {"Bind your phone", "Bind a mobile number"},
                {"Become VIP 1", "Reach VIP 1"}};
        JsonArray list = new JsonArray();
        for (int task = 1; task <= tasks.length; task++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("taskName", tasks[task - 1][0]);
            entry.addProperty("taskDesc", tasks[task - 1][1]);
            entry.addProperty("imgUrl", (server != null ? server.baseUrl() : "") + "static/noble" + task + ".png");
            entry.addProperty("status", nobleStatus(account, payer, task, rest));
            list.add(entry);
        }
        reply.add("task", list);
        return reply;
    }

    private JsonObject claimNobleTask(State.Account account, int task) {
        Payer payer = payer(account.uid);
        if (task < 1 || task > 3) {
            return ApiServer.error(10052, "No such task.");
        }
        int status = nobleStatus(account, payer, task, nobleRest(payer));
        if (status != 1) {
            return ApiServer.error(10055, status == 2 ? "Already claimed." : "This task is not complete.");
        }
        payer.nobleClaimed.add(task);
        return new JsonObject();
    }

    // ---- live shopping and recommended goods ----

    private JsonObject shoppingHosts(int page) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * SHOP_PAGE_SIZE; i >= 0 && i < shoppingHosts.size() && i < page * SHOP_PAGE_SIZE; i++) {
            Host host = shoppingHosts.get(i);
            State.Account account = state.accountsByUid.get(host.room.hostUid);
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", String.valueOf(host.room.hostUid));
            entry.addProperty("nickName", account != null ? account.nickName : "");
            entry.addProperty("roomId", host.room.roomId);
            entry.addProperty("roomType", host.room.roomType);
            entry.addProperty("isLive", host.live ? 1 : 0);
            entry.addProperty("roomPeople", host.roomPeople);
            entry.addProperty("level", account != null ? account.level : 0);
            entry.addProperty("title", host.room.title);
            entry.addProperty("city", "");
            entry.addProperty("imgUrl", "");
            entry.addProperty("mobileLiveAvatar", "");
            entry.addProperty("mediaUrl", "");
            list.add(entry);
        }
        return ApiServer.wrap(list);
    }

    private JsonObject recommendedGoods(int page) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * SHOP_PAGE_SIZE; i >= 0 && i < goods.size() && i < page * SHOP_PAGE_SIZE; i++) {
            Goods entry = goods.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.id);
            item.addProperty("name", entry.name);
            item.addProperty("imgUrl", "");
            item.addProperty("saleUrl", saleUrl(entry));
            JsonArray prices = new JsonArray();
            JsonObject price = new JsonObject();
            price.addProperty("price", entry.price);
            prices.add(price);
            item.add("priceItems", prices);
            list.add(item);
        }
        return ApiServer.wrap(list);
    }

    public String saleUrl(Goods entry) {
        return (server != null ? server.baseUrl() : "") + "shop/goods?id=" + entry.id;
    }

    private JsonObject goodsClick(int id) {
        for (Goods entry : goods) {
            if (entry.id == id) {
                entry.clicks++;
                return ApiServer.wrap(new JsonObject());
            }
        }
        return ApiServer.error(10052, "No such goods.");
    }

    // ---- web pages ----

    /** The HTML of a page this server serves at path, or null when it serves none there. */
    String page(String path, Map<String, String> query) {
        if (path.endsWith("/mall/index")) {
            return mallPage(query);
        } else if (path.endsWith("/auth/index")) {
            return authPage(query);
        } else if (path.endsWith("/shop/goods")) {
            return goodsPage(query);
        } else if (path.endsWith("/oneBuyAct/index")) {
            return oneYuanPage(query);
        }
        return null;
    }

    /** A page's body for a caller with no valid session: its button calls the app's login. */
    private static final String LOG_IN_FIRST = "<p>Log in first.</p>\n<button onclick=\"android.onLogin()\">Log in</button>\n";

    private State.Account pageUser(Map<String, String> query) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", query.getOrDefault("userId", ""));
        Map<String, String> session = new HashMap<>();
        session.put("sessionId", query.getOrDefault("sessionId", ""));
        return caller(state, data, session);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String mallPage(Map<String, String> query) {
        State.Account user = pageUser(query);
        String tab = query.getOrDefault("tab", "1");
        StringBuilder body = new StringBuilder();
        body.append("<h1>Mall</h1>\n<p id=\"tab\">Tab ").append(escape(tab)).append("</p>\n");
        if (user == null) {
            body.append("<p>Log in to shop.</p>\n<button onclick=\"android.onLogin()\">Log in</button>\n");
        } else {
            body.append("<p id=\"balance\">").append(escape(user.nickName)).append(": ").append(user.balance)
                    .append(" gold</p>\n");
            body.append("<button onclick=\"android.onRecharge()\">Recharge</button>\n");
            body.append("<a href=\"javascript:android.onEnterUserInfo(").append(user.uid).append(")\">My profile</a>\n");
        }
        String roomId = query.getOrDefault("roomId", "");
        if (roomId.matches("\\d+")) {
            body.append("<a href=\"javascript:android.onEnterRoom(").append(roomId).append(")\">Back to the room</a>\n");
        }
        return html("Mall", body.toString());
    }

    private String authPage(Map<String, String> query) {
        State.Account user = pageUser(query);
        if (user == null) {
            return html("Noble authentication", LOG_IN_FIRST);
        }
        return html("Noble authentication", "<p>" + escape(user.nickName) + ", confirm your noble authentication.</p>\n"
                + "<button onclick=\"android.onCompleteAuth()\">Complete</button>\n");
    }

    private String oneYuanPage(Map<String, String> query) {
        State.Account user = pageUser(query);
        if (user == null) {
            return html("One-yuan mall", LOG_IN_FIRST);
        }
        return html("One-yuan mall", "<h1>One-yuan mall</h1>\n<p id=\"balance\">" + escape(user.nickName) + ": "
                + user.balance + " gold</p>\n");
    }

    private String goodsPage(Map<String, String> query) {
        for (Goods entry : goods) {
            if (String.valueOf(entry.id).equals(query.get("id"))) {
                return html(entry.name, "<h1>" + escape(entry.name) + "</h1>\n<p>" + escape(entry.price) + " yuan</p>\n"
                        + "<a href=\"" + escape(saleUrl(entry)) + "&amp;step=buy\">Buy</a>\n");
            }
        }
        return null;
    }
}
