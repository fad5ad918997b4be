/*
 * Stand-in server (see ApiServer): the game servers, which can't be had here. The app reaches them
 * through ServerUrls' per-server addresses (ApiClient's service types); they sit under PREFIX on the
 * API stand-in: /games/fruit/ (the fruit machine, type 2), /games/fruit2/ (fruit machine 2, type 5),
 * /games/fruit2login/ (its login, type 6), /games/roller/ (the roller, type 1) and /games/loot/ (the
 * loot game, type 3). They read their parameters from the query, as the app
 * sends them, and answer {"result": n, "msg": ..., "data": ...} with the result codes each caller
 * handles; a player is known by the session key the login and the room's entry (1004) hand out. Also
 * the API server's game requests: 1100 (the fruit prize gifts a user holds, with the coin balance)
 * and 2347 (fruit machine 2's switch, addresses and login ticket), 1093 and 2326 (the eggs: the
 * hammers a player holds, and smashing an egg with one).
 *
 * A fruit room runs rounds on the clock from its first request on: betting (status 1, 15 s, the
 * length the app's countdown is built around), rolling (2), prize (3) and waiting (4). When betting
 * closes the room draws one of the 18 cells at random; a lucky cell adds two more fruit cells drawn
 * at random. Bets are taken from the player's balance (coins on the fruit machine, nutlets on fruit
 * machine 2); a fruit that comes up pays its bets times the fruit's multiplier, in prize gifts put
 * into the player's stock, which giftExchange turns back into the balance at the gift's price. The
 * fruit machine's room (its chat, RoomHandlers' ChatServer) is told of each win (type 10, "fruit").
 * The roller keeps per player 14 prize slots, spins won from the day's rewards, and refreshes that
 * cost more coins each time.
 *
 * An egg holds a random prize or nothing: coins paid into the balance, a motorbike or fried chicken;
 * each smash takes one hammer, and a prize is told to the room's chat (type 4, act 10). A loot round
 * (the chat room's car, which the Cocos engine shows and its players attack through useWeapon) is
 * announced in the room's chat (type 10, "loot": act 1 start, 3 a critical hit or the kill, 5 the
 * result); the car that is destroyed pays its attackers gold by their damage, the killer a knight
 * badge; gold of players at rich level 0 is held back (tempStorageRichLevel). The niuniu game tells
 * a chat room of its new banker (code 50, type 14).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class GameServers {
    public static final String PREFIX = "/games";
    /** The fruit machine's room and its host, as the app names them. */
    public static final String FRUIT_ROOM = "9002-5-7a6eebe372d7b89d118556ee2e46c0d3";
    public static final int FRUIT_HOST = 9002;

    /** The fruit on each of the 18 cells, clockwise from the top left; 0 on the lucky cells. */
    public static final int[] CELL_FRUITS = { 1, 0, 1, 2, 2, 3, 3, 0, 3, 4, 0, 4, 5, 5, 0, 6, 0, 6 };
    /** What a fruit pays per coin bet on it, by fruit id 1..6 (orange has three cells). */
    static final int[] MULTIPLIERS = { 0, 5, 5, 3, 5, 5, 5 };
    /** The chips a bet may be. */
    static final int[] CHIPS = { 1000, 5000, 10000, 100000 };
    /** The prize gifts wins are paid in, largest first: gift id and price. */
    static final int[][] PRIZE_GIFTS = { { 2337, 80000 }, { 2336, 40000 }, { 1808, 500 } };
    static final String[] PRIZE_GIFT_NAMES = { "Fruit basket", "Fruit plate", "Fruit" };
    /** Fruit machine 2's nutlet packs: gift sn, price in coins, nutlets in a pack. */
    static final long[][] NUTLET_PACKS = { { 8003, 50000, 50000 }, { 8004, 1000000, 1000000 } };
    /** The coins a roller refresh costs, by 6 - the refreshes left. */
    static final int[] REFRESH_COSTS = { 2000, 4000, 8000, 16000, 32000, 64000 };
    /** The roller's prizes: id, name and the count its slot shows; "Coins" are paid into the balance. */
    static final String[][] ROLLER_PRIZES = { { "1", "Rose", "x10" }, { "2", "Lollipop", "x5" },
            { "3", "Kiss", "x3" }, { "5", "Bouquet", "x1" }, { "8", "Coins", "500" }, { "9", "Coins", "2000" },
            { "12", "Star", "x2" }, { "15", "Heart", "x8" }, { "18", "Crown", "x1" }, { "21", "Fan card", "x1" },
            { "24", "Sports car, 1 day", "1" }, { "25", "Yacht, 1 day", "1" }, { "26", "Jet, 1 day", "1" },
            { "33", "Lucky ID number", "1" }, { "34", "Lucky ID number", "1" }, { "38", "Guard card", "1" },
            { "41", "Cake", "x2" }, { "47", "Balloon", "x6" } };

    /** A player's balance in the currency a room takes bets in. */
    interface Wallet {
        long get(int uid);

        void add(int uid, long amount);
    }

    /** How long after the draw a win is announced in the room: the wheel's turn and the prize show. */
    static final long ANNOUNCE_DELAY_MILLIS = 2000;

    private final State state;
    private final Random random = new Random();
    private final java.util.Timer announcer = new java.util.Timer("fruit room announcements", true);
    private final String ticketSecret = UUID.randomUUID().toString();
    private ApiServer server;

    /** The fruit machine: bets in coins, the largest chip only above VIP level 5. */
    public final FruitRoom fruit;
    /** Fruit machine 2: bets in nutlets. */
    public final FruitRoom fruit2;
    /** 2347: whether fruit machine 2 is open. */
    public int fruit2Open = 1;

    private final Map<Integer, Long> nutlets = new HashMap<>();
    /** Fruit machine 2's sessions: the key its login handed out, to the uid. */
    private final Map<String, Integer> fruit2Sessions = new HashMap<>();
    private final Map<Integer, Roller> rollers = new HashMap<>();

    GameServers(final State state) {
        this.state = state;
        fruit = new FruitRoom(5, FRUIT_ROOM, new Wallet() {
            @Override
            public long get(int uid) {
                return state.accountsByUid.get(uid).balance;
            }

            @Override
            public void add(int uid, long amount) {
                state.accountsByUid.get(uid).balance += amount;
            }
        });
        fruit2 = new FruitRoom(-1, null, new Wallet() {
            @Override
            public long get(int uid) {
                return nutlets(uid);
            }

            @Override
            public void add(int uid, long amount) {
                nutlets.put(uid, nutlets(uid) + amount);
            }
        });
    }

    void register(ApiServer server) {
        this.server = server;
        // The fruit machine's room, whose host the app names as 9002, for entering it (1004) and its chat.
        State.Account host = new State.Account();
        host.uid = FRUIT_HOST;
        host.nickName = "Fruit machine";
        host.email = "";
        host.password = UUID.randomUUID().toString();
        state.accountsByUid.put(host.uid, host);
        RoomHandlers.Room room = new RoomHandlers.Room();
        room.roomId = FRUIT_ROOM;
        room.hostUid = host.uid;
        server.rooms.rooms.put(room.roomId, room);
        server.on(1100, (data, query) -> fruitStock(AccountHandlers.num(data, "userId")));
        server.on(2347, (data, query) -> fruit2Config(AccountHandlers.num(data, "uid")));
        server.on(1093, (data, query) -> eggStatus(AccountHandlers.num(data, "userId")));
        server.on(2326, (data, query) -> smashEgg(AccountHandlers.num(data, "userId"), AccountHandlers.str(data, "roomId")));
    }

    public long nutlets(int uid) {
        Long count = nutlets.get(uid);
        return count == null ? 0 : count;
    }

    /** A request to a game server: path is what follows PREFIX, the parameters come in the query. */
    JsonObject serve(String path, Map<String, String> query) {
        synchronized (state) {
            int slash = path.indexOf('/', 1);
            String game = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String action = slash < 0 ? "" : path.substring(slash + 1);
            switch (game) {
                case "fruit":
                    return serveFruit(action, query);
                case "fruit2login":
                    return fruit2Login(query);
                case "fruit2":
                    return serveFruit2(action, query);
                case "roller":
                    return serveRoller(action, query);
                case "loot":
                    return loot.serve(action, query);
                default:
                    return result(-1, "no game server at " + path);
            }
        }
    }

    // ---------------------------------------------------------------- fruit machine

    private JsonObject serveFruit(String action, Map<String, String> query) {
        State.Account player = player(query.get("userId"), query.get("userSecretKey"));
        if (player == null) {
            return result(-1, "unknown user or key");
        }
        switch (action) {
            case "user/loadInitData":
                return fruit.loadInitData(player.uid);
            case "userBet/bet":
                return fruit.bet(player.uid, player.vip, intOf(query.get("fruitId")), intOf(query.get("coin")));
            case "user/getPrize":
                return fruit.getPrize(player.uid);
            case "user/syncStatus":
                return fruit.syncStatus(player.uid);
            case "user/giftExchange":
                return fruit.exchange(player.uid, intOf(query.get("giftId")), intOf(query.get("nums")));
            default:
                return result(-1, "no fruit path " + action);
        }
    }

    /** 1100: the fruit prize gifts the user holds, with their prices, and the coin balance. */
    private JsonObject fruitStock(int uid) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "not logged in");
        }
        JsonArray gifts = new JsonArray();
        for (int[] gift : PRIZE_GIFTS) {
            JsonObject item = new JsonObject();
            item.addProperty("gift_sn", gift[0]);
            item.addProperty("gift_num", fruit.stock(uid, gift[0]));
            item.addProperty("price", gift[1]);
            gifts.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("gifts", gifts);
        data.addProperty("virtualCurrency", account.balance);
        return ApiServer.wrap(data);
    }

    // ---------------------------------------------------------------- fruit machine 2

    /** 2347: the switch, the two addresses and the ticket fruit machine 2's login takes. */
    private JsonObject fruit2Config(int uid) {
        JsonObject data = new JsonObject();
        State.Account account = state.accountsByUid.get(uid);
        if (fruit2Open != 1 || account == null) {
            data.addProperty("result", 0);
        } else {
            data.addProperty("result", 1);
            data.addProperty("fruitHost", server.baseUrl() + "games/fruit2/");
            data.addProperty("fruitLoginUrl", server.baseUrl() + "games/fruit2login/");
            data.addProperty("params", ticket(account).toString());
        }
        return ApiServer.wrap(data);
    }

    /** The login ticket of an account: uid, cid and time, signed with this server's secret. */
    JsonObject ticket(State.Account account) {
        JsonObject ticket = new JsonObject();
        String uid = String.valueOf(account.uid);
        String cid = "c" + account.uid;
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        ticket.addProperty("uid", uid);
        ticket.addProperty("cid", cid);
        ticket.addProperty("ts", ts);
        ticket.addProperty("sign", sign(uid, cid, ts));
        return ticket;
    }

    private String sign(String uid, String cid, String ts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((ticketSecret + "|" + uid + "|" + cid + "|" + ts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login: a ticket this server signed opens a session; the reply's code 1000 is success. */
    private JsonObject fruit2Login(Map<String, String> query) {
        String uid = str(query.get("uid"));
        String cid = str(query.get("cid"));
        String ts = str(query.get("ts"));
        JsonObject reply = new JsonObject();
        State.Account account = state.accountsByUid.get(intOf(uid));
        if (account == null || !sign(uid, cid, ts).equals(query.get("sign"))) {
            reply.addProperty("code", 1001);
            reply.addProperty("msg", "the login ticket is not valid");
            return reply;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        fruit2Sessions.put(key, account.uid);
        reply.addProperty("code", 1000);
        reply.addProperty("userSecretKey", key);
        reply.addProperty("userId", uid);
        reply.addProperty("cid", cid);
        reply.addProperty("uid", account.uid);
        return reply;
    }

    private JsonObject serveFruit2(String action, Map<String, String> query) {
        Integer uid = fruit2Sessions.get(str(query.get("userSecretKey")));
        if (uid == null || !String.valueOf(uid).equals(query.get("uid"))) {
            return result(-12, "not logged in to the game");
        }
        switch (action) {
            case "user/userNutlet": {
                JsonObject reply = result(1, "OK");
                reply.addProperty("nutlet", nutlets(uid));
                return reply;
            }
            case "userCoin": {
                JsonObject reply = result(1, "OK");
                reply.addProperty("coin", state.accountsByUid.get(uid).balance);
                return reply;
            }
            case "buy":
                return buyNutlets(uid, intOf(query.get("giftSn")), intOf(query.get("num")));
            case "storage/show":
                return fruit2.storage(uid);
            case "user/loadInitData":
                return fruit2.loadInitData(uid);
            case "userBet/bet":
                return fruit2.bet(uid, 0, intOf(query.get("fruitId")), intOf(query.get("coin")));
            case "user/getPrize":
                return fruit2.getPrize(uid);
            case "user/syncStatus":
                return fruit2.syncStatus(uid);
            case "user/giftExchange":
                return fruit2.exchange(uid, intOf(query.get("giftId")), intOf(query.get("nums")));
            default:
                return result(-1, "no fruit2 path " + action);
        }
    }

    /** buy: packs of nutlets for coins; 10000 bought, 10001 too few coins. */
    private JsonObject buyNutlets(int uid, int giftSn, int num) {
        for (long[] pack : NUTLET_PACKS) {
            if (pack[0] == giftSn && num > 0) {
                State.Account account = state.accountsByUid.get(uid);
                long cost = pack[1] * num;
                if (account.balance < cost) {
                    return result(10001, "not enough coins");
                }
                account.balance -= cost;
                nutlets.put(uid, nutlets(uid) + pack[2] * num);
                return result(10000, "OK");
            }
        }
        return result(-1, "no such pack");
    }

    // ---------------------------------------------------------------- fruit rooms

    /** One fruit room: its rounds, the bets of the round open for betting and the players' stock. */
    public class FruitRoom {
        public static final int BET_SECONDS = 15;
        public int rollSeconds = 3;
        public int prizeSeconds = 8;
        public int waitSeconds = 5;

        /** Bets of the largest chip need a VIP level above this; -1 takes them from anyone. */
        private final int bigChipVip;
        /** The chat room a win is announced in (type 10, "fruit"), or null. */
        private final String chatRoom;
        private final Wallet wallet;
        private long epoch = -1;
        private int firstBetSeconds = BET_SECONDS;
        private String serialPrefix;
        private int drawnRound;
        private final List<int[]> history = new ArrayList<>();
        private int betsRound;
        private final Map<Integer, Map<Integer, Long>> bets = new HashMap<>();
        private JsonArray lastCells;
        private final Map<Integer, JsonObject> lastWins = new HashMap<>();
        private final Map<Integer, Map<Integer, Integer>> stock = new HashMap<>();
        private final Set<Integer> players = new HashSet<>();

        FruitRoom(int bigChipVip, String chatRoom, Wallet wallet) {
            this.bigChipVip = bigChipVip;
            this.chatRoom = chatRoom;
            this.wallet = wallet;
            for (int i = 0; i < 12; i++) {
                history.add(drawCells()[1]);
            }
        }

        /**
         * Closes the room: the next request, as a player comes in, opens a new round with seconds of
         * betting left (the room's first round otherwise opens with all of BET_SECONDS).
         */
        public void reopen(int seconds) {
            synchronized (state) {
                epoch = -1;
                firstBetSeconds = seconds;
                drawnRound = 0;
                betsRound = 0;
                bets.clear();
            }
        }

        /** The cells, numbered from 1, the last drawn round stopped on: one, or a lucky cell and two more. */
        public int[] lastCells() {
            synchronized (state) {
                int[] cells = new int[lastCells == null ? 0 : lastCells.size()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = lastCells.get(i).getAsInt();
                }
                return cells;
            }
        }

        /** The count of a prize gift the player holds. */
        public int stock(int uid, int giftId) {
            Map<Integer, Integer> gifts = stock.get(uid);
            Integer count = gifts == null ? null : gifts.get(giftId);
            return count == null ? 0 : count;
        }

        /** The coins (or nutlets) the player has bet on each fruit in the round open now. */
        public Map<Integer, Long> bets(int uid) {
            synchronized (state) {
                Map<Integer, Long> mine = epoch >= 0 && betsRound == round(System.currentTimeMillis()) ? bets.get(uid) : null;
                return mine == null ? new HashMap<Integer, Long>() : new HashMap<>(mine);
            }
        }

        private long roundMillis() {
            return (BET_SECONDS + rollSeconds + prizeSeconds + waitSeconds) * 1000L;
        }

        private void start(long now) {
            if (epoch < 0) {
                epoch = now - (BET_SECONDS - firstBetSeconds) * 1000L;
                serialPrefix = new SimpleDateFormat("yyMMdd").format(new Date(now));
            }
        }

        private int round(long now) {
            return (int) ((now - epoch) / roundMillis()) + 1;
        }

        private long roundStart(int round) {
            return epoch + (round - 1) * roundMillis();
        }

        private int status(long now) {
            long offset = now - roundStart(round(now));
            if (offset < BET_SECONDS * 1000L) {
                return 1;
            } else if (offset < (BET_SECONDS + rollSeconds) * 1000L) {
                return 2;
            } else if (offset < (BET_SECONDS + rollSeconds + prizeSeconds) * 1000L) {
                return 3;
            }
            return 4;
        }

        private int secondsUntil(long time, long now) {
            return (int) Math.max(0, (time - now + 999) / 1000);
        }

        private String serial(int round) {
            return serialPrefix + String.format("%04d", round);
        }

        /** Draws every round whose betting has closed and that isn't drawn yet. */
        private void advance(long now) {
            start(now);
            int closed = status(now) == 1 ? round(now) - 1 : round(now);
            for (int round = Math.max(drawnRound + 1, closed - 12); round <= closed; round++) {
                draw(round);
            }
            drawnRound = Math.max(drawnRound, closed);
        }

        /** The stop cells (1-based) and the history entry {fruitId, luck} of a random draw. */
        private int[][] drawCells() {
            int cell = random.nextInt(CELL_FRUITS.length);
            if (CELL_FRUITS[cell] != 0) {
                return new int[][] { { cell + 1 }, { CELL_FRUITS[cell], 0 } };
            }
            List<Integer> fruitCells = new ArrayList<>();
            for (int i = 0; i < CELL_FRUITS.length; i++) {
                if (CELL_FRUITS[i] != 0) {
                    fruitCells.add(i);
                }
            }
            int first = fruitCells.remove(random.nextInt(fruitCells.size()));
            int second = fruitCells.get(random.nextInt(fruitCells.size()));
            return new int[][] { { cell + 1, first + 1, second + 1 }, { CELL_FRUITS[first], 1 } };
        }

        private void draw(int round) {
            int[][] drawn = drawCells();
            lastCells = new JsonArray();
            for (int cell : drawn[0]) {
                lastCells.add(cell);
            }
            history.add(drawn[1]);
            while (history.size() > 12) {
                history.remove(0);
            }
            lastWins.clear();
            if (betsRound != round) {
                return;
            }
            for (Map.Entry<Integer, Map<Integer, Long>> player : bets.entrySet()) {
                long win = 0;
                for (int i = drawn[0].length == 1 ? 0 : 1; i < drawn[0].length; i++) {
                    int fruitId = CELL_FRUITS[drawn[0][i] - 1];
                    Long bet = player.getValue().get(fruitId);
                    if (bet != null) {
                        win += bet * MULTIPLIERS[fruitId];
                    }
                }
                players.add(player.getKey());
                if (win > 0) {
                    lastWins.put(player.getKey(), pay(player.getKey(), win));
                    announce(player.getKey(), lastWins.get(player.getKey()));
                }
            }
            bets.clear();
        }

        /**
         * Tells the room's chat what the player won, as the room's messages of type 10 carry it, once
         * the wheel has had time to show the prize.
         */
        private void announce(int uid, JsonObject won) {
            if (chatRoom == null || !server.rooms.chat.isStarted()) {
                return;
            }
            JsonArray gifts = new JsonArray();
            for (com.google.gson.JsonElement element : won.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                for (int i = 0; i < PRIZE_GIFTS.length; i++) {
                    if (PRIZE_GIFTS[i][0] == item.get("giftId").getAsInt()) {
                        item.addProperty("giftName", PRIZE_GIFT_NAMES[i]);
                    }
                }
                gifts.add(item);
            }
            JsonObject prize = new JsonObject();
            prize.addProperty("userId", uid);
            prize.addProperty("nickname", state.accountsByUid.get(uid).nickName);
            prize.add("gifts", gifts);
            final JsonObject message = new JsonObject();
            message.addProperty("code", 0);
            message.addProperty("type", 10);
            message.addProperty("act", 0);
            message.addProperty("pf", "fruit");
            message.addProperty("msg", prize.toString());
            announcer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    server.rooms.chat.sendMsg(chatRoom, message.toString());
                }
            }, ANNOUNCE_DELAY_MILLIS);
        }

        /** Puts a win into the player's stock as prize gifts, largest first: {items, cost}. */
        private JsonObject pay(int uid, long win) {
            JsonArray items = new JsonArray();
            long left = win;
            for (int[] gift : PRIZE_GIFTS) {
                int count = (int) (left / gift[1]);
                if (count > 0) {
                    left -= (long) count * gift[1];
                    addStock(uid, gift[0], count);
                    JsonObject item = new JsonObject();
                    item.addProperty("giftId", gift[0]);
                    item.addProperty("nums", count);
                    items.add(item);
                }
            }
            JsonObject gifts = new JsonObject();
            gifts.add("items", items);
            gifts.addProperty("cost", win - left);
            return gifts;
        }

        private void addStock(int uid, int giftId, int count) {
            Map<Integer, Integer> gifts = stock.get(uid);
            if (gifts == null) {
                gifts = new LinkedHashMap<>();
                stock.put(uid, gifts);
            }
            gifts.put(giftId, stock(uid, giftId) + count);
        }

        private JsonArray historyJson() {
            JsonArray list = new JsonArray();
            for (int[] entry : history) {
                JsonObject item = new JsonObject();
                item.addProperty("fruitId", entry[0]);
                item.addProperty("luck", entry[1]);
                list.add(item);
            }
            return list;
        }

        private JsonArray betsJson(int uid, int round) {
            JsonArray list = new JsonArray();
            Map<Integer, Long> mine = betsRound == round ? bets.get(uid) : null;
            if (mine != null) {
                for (Map.Entry<Integer, Long> bet : mine.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fruitId", bet.getKey());
                    item.addProperty("coin", bet.getValue());
                    list.add(item);
                }
            }
            return list;
        }

        /** The room as the player joins it: the phase now and the seconds it has left. */
        JsonObject loadInitData(int uid) {
            long now = System.currentTimeMillis();
            advance(now);
            int round = round(now);
            int status = status(now);
            long phaseEnd = status == 1 ? roundStart(round) + BET_SECONDS * 1000L
                    : status == 2 ? roundStart(round) + (BET_SECONDS + rollSeconds) * 1000L
                    : roundStart(round + 1);
            JsonArray config = new JsonArray();
            config.add(BET_SECONDS);
            config.add(rollSeconds);
            JsonObject data = new JsonObject();
            data.add("historyLotteryInfo", historyJson());
            data.add("config", config);
            data.addProperty("serialId", serial(status == 1 ? round : round + 1));
            data.addProperty("vipLimit", 0);
            data.addProperty("currentStatus", status);
            data.addProperty("remainingTime", secondsUntil(phaseEnd, now));
            data.addProperty("isFirst", players.contains(uid) ? 0 : 1);
            data.add("bet", betsJson(uid, round));
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }

        /** A bet: 1 taken, -7 betting is closed, -8 too little balance, -13 not a bet this room takes. */
        JsonObject bet(int uid, int vip, int fruitId, int coin) {
            long now = System.currentTimeMillis();
            advance(now);
            if (status(now) != 1) {
                return result(-7, "betting is closed");
            }
            boolean chip = false;
            for (int value : CHIPS) {
                chip |= value == coin;
            }
            if (!chip || fruitId < 1 || fruitId > 6) {
                return result(-13, "not a bet");
            }
            if (coin == CHIPS[CHIPS.length - 1] && bigChipVip >= 0 && vip <= bigChipVip) {
                return result(-13, "the largest chip needs a VIP level above " + bigChipVip);
            }
            if (wallet.get(uid) < coin) {
                return result(-8, "not enough balance");
            }
            int round = round(now);
            if (betsRound != round) {
                bets.clear();
                betsRound = round;
            }
            Map<Integer, Long> mine = bets.get(uid);
            if (mine == null) {
                mine = new LinkedHashMap<>();
                bets.put(uid, mine);
            }
            wallet.add(uid, -coin);
            long total = (mine.containsKey(fruitId) ? mine.get(fruitId) : 0) + coin;
            mine.put(fruitId, total);
            JsonObject data = new JsonObject();
            data.addProperty("fruitId", fruitId);
            data.addProperty("coin", total);
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }

        /** The drawn round's stop cells, the history and, when the player won, the gifts paid. */
        JsonObject getPrize(int uid) {
            long now = System.currentTimeMillis();
            advance(now);
            if (status(now) == 1) {
                return result(-7, "the round is still open for bets");
            }
            JsonObject prize = new JsonObject();
            prize.add("cell", lastCells);
            JsonObject data = new JsonObject();
            data.add("historyLotteryInfo", historyJson());
            data.add("prize", prize);
            if (lastWins.containsKey(uid)) {
                data.add("gifts", lastWins.get(uid));
            }
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }

        /** The seconds until the next round opens for bets, and that round's serial. */
        JsonObject syncStatus(int uid) {
            long now = System.currentTimeMillis();
            advance(now);
            int round = round(now);
            JsonObject data = new JsonObject();
            if (status(now) == 1) {
                data.addProperty("waitingTime", 0);
                data.addProperty("serialId", serial(round));
            } else {
                data.addProperty("waitingTime", secondsUntil(roundStart(round + 1), now));
                data.addProperty("serialId", serial(round + 1));
            }
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }

        /** Turns prize gifts from the stock into the balance at their price; -500 none to give. */
        JsonObject exchange(int uid, int giftId, int nums) {
            for (int[] gift : PRIZE_GIFTS) {
                if (gift[0] == giftId) {
                    if (nums <= 0 || stock(uid, giftId) < nums) {
                        return result(-500, "not enough of this gift");
                    }
                    stock.get(uid).put(giftId, stock(uid, giftId) - nums);
                    wallet.add(uid, (long) gift[1] * nums);
                    return result(1, "OK");
                }
            }
            return result(-500, "not a prize gift");
        }

        /** storage/show: the prize gifts held, as fruit machine 2 lists them; 10000 is success. */
        JsonObject storage(int uid) {
            JsonArray list = new JsonArray();
            for (int[] gift : PRIZE_GIFTS) {
                JsonObject item = new JsonObject();
                item.addProperty("stuffSn", gift[0]);
                item.addProperty("stuffNums", stock(uid, gift[0]));
                list.add(item);
            }
            JsonObject reply = result(10000, "OK");
            reply.add("data", list);
            return reply;
        }
    }

    // ---------------------------------------------------------------- roller

    /** One player's roller: 14 prize slots, spins, refreshes left and the rewards that give spins. */
    public class Roller {
        final String[][] slots = new String[14][];
        public int spins;
        public int resetTime = 6;
        final List<JsonObject> rewards = new ArrayList<>();
        public final List<Integer> won = new ArrayList<>();

        Roller(State.Account account) {
            fill();
            reward(account.uid, 1, 0, 1, 1, 1);
            reward(account.uid, 2, 1, 100000, 0, 0);
            reward(account.uid, 3, 2, account.richLevel + 1, account.richLevel, 0);
            reward(account.uid, 4, 3, account.vip + 1, account.vip, 0);
        }

        private void reward(int uid, int id, int awardType, int nextValue, int completedValue, int status) {
            JsonObject reward = new JsonObject();
            reward.addProperty("id", id);
            reward.addProperty("orderNo", id);
            reward.addProperty("userId", uid);
            reward.addProperty("awardType", awardType);
            reward.addProperty("nextValue", nextValue);
            reward.addProperty("completedValue", completedValue);
            reward.addProperty("status", status);
            rewards.add(reward);
        }

        private void fill() {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = ROLLER_PRIZES[random.nextInt(ROLLER_PRIZES.length)];
            }
        }

        JsonArray prizesJson() {
            JsonArray list = new JsonArray();
            for (String[] slot : slots) {
                JsonObject item = new JsonObject();
                item.addProperty("id", slot == null ? 0 : Integer.parseInt(slot[0]));
                item.addProperty("name", slot == null ? "" : slot[1]);
                item.addProperty("num", slot == null ? "" : slot[2]);
                list.add(item);
            }
            return list;
        }

        int claimable() {
            int count = 0;
            for (JsonObject reward : rewards) {
                if (reward.get("status").getAsInt() == 1) {
                    count++;
                }
            }
            return count;
        }

        JsonObject timeData() {
            JsonArray list = new JsonArray();
            for (JsonObject reward : rewards) {
                list.add(reward.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("canOpenCount", spins);
            return data;
        }
    }

    public Roller roller(int uid) {
        Roller roller = rollers.get(uid);
        if (roller == null) {
            roller = new Roller(state.accountsByUid.get(uid));
            rollers.put(uid, roller);
        }
        return roller;
    }

    private JsonObject serveRoller(String action, Map<String, String> query) {
        State.Account player = player(query.get("userId"), query.get("userSecretKey"));
        if (player == null) {
            return result(-1, "unknown user or key");
        }
        Roller roller = roller(player.uid);
        switch (action) {
            case "user/loadInitData": {
                JsonObject data = new JsonObject();
                data.add("prize", roller.prizesJson());
                data.addProperty("resetTime", roller.resetTime);
                data.addProperty("getTime", roller.claimable());
                JsonObject reply = result(1, "OK");
                reply.add("data", data);
                return reply;
            }
            case "prize/lottery":
                return lottery(player, roller);
            case "user/refresh":
                return refreshRoller(player, roller);
            case "prize/gettime": {
                JsonObject reply = result(1, "OK");
                reply.add("data", roller.timeData());
                return reply;
            }
            case "prize/getonetime":
                return claimReward(roller, intOf(query.get("awardType")), intOf(query.get("nextValue")));
            default:
                return result(-1, "no roller path " + action);
        }
    }

    /** A spin: a random prize still on the wheel; -9 with position -1 no spins, 0 the wheel is empty. */
    private JsonObject lottery(State.Account player, Roller roller) {
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < roller.slots.length; i++) {
            if (roller.slots[i] != null) {
                left.add(i);
            }
        }
        JsonObject data = new JsonObject();
        if (roller.spins <= 0 || left.isEmpty()) {
            JsonObject reply = result(-9, roller.spins <= 0 ? "no spins left" : "the wheel is empty");
            reply.addProperty("position", roller.spins <= 0 ? -1 : 0);
            reply.add("data", data);
            return reply;
        }
        int slot = left.get(random.nextInt(left.size()));
        int giftId = Integer.parseInt(roller.slots[slot][0]);
        if ("Coins".equals(roller.slots[slot][1])) {
            player.balance += Long.parseLong(roller.slots[slot][2]);
        }
        roller.slots[slot] = null;
        roller.spins--;
        roller.won.add(giftId);
        data.addProperty("position", slot + 1);
        data.addProperty("giftId", giftId);
        JsonObject reply = result(1, "OK");
        reply.add("data", data);
        return reply;
    }

    /** user/refresh: new prizes for coins, dearer each time; -8 too few coins, -10 none left. */
    private JsonObject refreshRoller(State.Account player, Roller roller) {
        if (roller.resetTime <= 0 || roller.resetTime > REFRESH_COSTS.length) {
            return result(-10, "no refreshes left today");
        }
        int cost = REFRESH_COSTS[REFRESH_COSTS.length - roller.resetTime];
        if (player.balance < cost) {
            return result(-8, "not enough coins");
        }
        player.balance -= cost;
        roller.resetTime--;
        roller.fill();
        JsonObject data = new JsonObject();
        data.add("prize", roller.prizesJson());
        data.addProperty("resetTime", roller.resetTime);
        JsonObject reply = result(1, "OK");
        reply.add("data", data);
        return reply;
    }

    /** prize/getonetime: a reward that can be claimed gives its spins (a rank reward 4 - rank). */
    private JsonObject claimReward(Roller roller, int awardType, int nextValue) {
        for (JsonObject reward : roller.rewards) {
            if (reward.get("awardType").getAsInt() == awardType && reward.get("nextValue").getAsInt() == nextValue
                    && reward.get("status").getAsInt() == 1) {
                reward.addProperty("status", 2);
                roller.spins += awardType == 4 ? 4 - nextValue : 1;
                JsonObject reply = result(1, "OK");
                reply.add("data", roller.timeData());
                return reply;
            }
        }
        JsonObject reply = result(-1, "nothing to claim");
        for (Map.Entry<String, com.google.gson.JsonElement> field : roller.timeData().entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        return reply;
    }

    // ---------------------------------------------------------------- eggs

    /** The hammers each player holds: one smashes one egg. */
    public final Map<Integer, Integer> hammers = new HashMap<>();
    /** What each player's eggs held, in order: {lotteryType, lotteryData}, lotteryType -1 for nothing. */
    public final Map<Integer, List<int[]>> eggPrizes = new HashMap<>();
    /** The coins an egg may hold. */
    static final int[] EGG_COINS = { 100, 200, 500, 1000 };

    public int hammers(int uid) {
        Integer count = hammers.get(uid);
        return count == null ? 0 : count;
    }

    /** 1093: the hammers left and the balance. */
    private JsonObject eggStatus(int uid) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "not logged in");
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalTimes", hammers(uid));
        data.addProperty("amount", account.balance);
        return ApiServer.wrap(data);
    }

    /**
     * 2326: one hammer smashes an egg. result 1 with lotteryType 0 (coins, lotteryData of them), 1 (a
     * motorbike, the common car level) or 2 (fried chicken, lotteryData pieces); result 0 an empty egg.
     */
    private JsonObject smashEgg(int uid, String roomId) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "not logged in");
        }
        if (hammers(uid) <= 0) {
            return ApiServer.error(403, "no hammers left");
        }
        hammers.put(uid, hammers(uid) - 1);
        int draw = random.nextInt(10);
        int type = draw < 4 ? -1 : draw < 8 ? 0 : draw < 9 ? 1 : 2;
        int amount = type == 0 ? EGG_COINS[random.nextInt(EGG_COINS.length)] : type == 1 ? 1 : type == 2 ? 1 + random.nextInt(5) : 0;
        if (type == 0) {
            account.balance += amount;
        }
        List<int[]> prizes = eggPrizes.get(uid);
        if (prizes == null) {
            prizes = new ArrayList<>();
            eggPrizes.put(uid, prizes);
        }
        prizes.add(new int[] { type, amount });
        if ((type == 0 || type == 1) && server.rooms.chat.isStarted()) {
            JsonObject message = new JsonObject();
            message.addProperty("code", 0);
            message.addProperty("type", 4);
            message.addProperty("act", 10);
            message.addProperty("fi", uid);
            message.addProperty("fn", account.nickName);
            message.addProperty("ti", 0);
            message.addProperty("tn", "");
            message.addProperty("roomId", roomId);
            message.addProperty("msg", type + "|" + account.nickName + "|" + amount);
            server.rooms.chat.sendMsg(roomId, message.toString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", type < 0 ? 0 : 1);
        data.addProperty("lotteryType", type);
        data.addProperty("lotteryData", amount);
        data.addProperty("amount", account.balance);
        data.addProperty("totalTimes", hammers(uid));
        return ApiServer.wrap(data);
    }

    // ---------------------------------------------------------------- loot

    /** The loot game's server: one round at a time per chat room. */
    public final Loot loot = new Loot();

    public class Loot {
        /** The car's strength at the start of a round. */
        public static final int CAR_HP = 100;
        /** The weapons: price in coins (0 is free) and damage, by weapon id 1..3. */
        final int[][] weapons = { {}, { 0, 1 }, { 1000, 5 }, { 5000, 20 } };
        /** Gold per point of damage done to a destroyed car. */
        public static final int GOLD_PER_DAMAGE = 100;
        /** Players at or below this rich level have their gold held back. */
        public static final int STORAGE_RICH_LEVEL = 0;
        /** A hit doubles its damage with this chance in a hundred. */
        public int criticalPercent = 20;

        private final Map<String, Round> rounds = new HashMap<>();
        private int serials;
        /** The gold held back per player. */
        public final Map<Integer, Long> storage = new HashMap<>();

        /** One round: the car, the damage each player did and how it ended. */
        public class Round {
            public final String roomId;
            public final String carSerialNo;
            public int hp = CAR_HP;
            public final Map<Integer, Integer> damage = new LinkedHashMap<>();
            public int killer;
            public boolean over;
            final Map<Integer, JsonArray> results = new HashMap<>();

            Round(String roomId, String carSerialNo) {
                this.roomId = roomId;
                this.carSerialNo = carSerialNo;
            }
        }

        /** Starts a round in the chat room: its players are told (act 1); it ends after seconds or the kill. */
        public Round start(final String roomId, int seconds) {
            synchronized (state) {
                final Round round = new Round(roomId, "car" + (++serials));
                rounds.put(roomId, round);
                JsonObject start = new JsonObject();
                start.addProperty("carSerialNo", round.carSerialNo);
                start.addProperty("hp", round.hp);
                start.addProperty("seconds", seconds);
                announce(roomId, 1, start.toString());
                announcer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        synchronized (state) {
                            finish(round);
                        }
                    }
                }, seconds * 1000L);
                return round;
            }
        }

        public Round round(String roomId) {
            synchronized (state) {
                return rounds.get(roomId);
            }
        }

        private void announce(String roomId, int act, String msg) {
            JsonObject message = new JsonObject();
            message.addProperty("code", 0);
            message.addProperty("type", 10);
            message.addProperty("act", act);
            message.addProperty("pf", "loot");
            message.addProperty("msg", msg);
            server.rooms.chat.sendMsg(roomId, message.toString());
        }

        JsonObject serve(String action, Map<String, String> query) {
            State.Account player = player(query.get("userId"), query.get("userSecretKey"));
            if (player == null) {
                return result(-1, "unknown user or key");
            }
            Round round = rounds.get(str(query.get("roomId")));
            if (round == null || !round.carSerialNo.equals(query.get("carSerialNo"))) {
                return result(-7, "no such round");
            }
            switch (action) {
                case "userLoot/useWeapon":
                    return useWeapon(player, round, intOf(query.get("weaponId")), intOf(query.get("isPay")));
                case "userLoot/statUserResult":
                    return statUserResult(player, round);
                default:
                    return result(-1, "no loot path " + action);
            }
        }

        /** A hit: 1 done (data: damage, hp left), -7 the round is over, -8 too few coins, -13 not a weapon. */
        private JsonObject useWeapon(State.Account player, Round round, int weaponId, int isPay) {
            if (round.over) {
                return result(-7, "the round is over");
            }
            if (weaponId < 1 || weaponId >= weapons.length || (weapons[weaponId][0] > 0 && isPay != 1)) {
                return result(-13, "not a weapon");
            }
            int price = weapons[weaponId][0];
            if (player.balance < price) {
                return result(-8, "not enough coins");
            }
            player.balance -= price;
            boolean critical = random.nextInt(100) < criticalPercent;
            int hit = Math.min(round.hp, weapons[weaponId][1] * (critical ? 2 : 1));
            round.hp -= hit;
            Integer done = round.damage.get(player.uid);
            round.damage.put(player.uid, (done == null ? 0 : done) + hit);
            boolean kill = round.hp <= 0;
            if (critical || kill) {
                JsonObject blow = new JsonObject();
                blow.addProperty("isSeckill", kill ? 1 : 0);
                blow.addProperty("userId", player.uid);
                blow.addProperty("nickname", player.nickName);
                blow.addProperty("damage", hit);
                announce(round.roomId, 3, blow.toString());
            }
            if (kill) {
                round.killer = player.uid;
                finish(round);
            }
            JsonObject data = new JsonObject();
            data.addProperty("damage", hit);
            data.addProperty("hp", round.hp);
            data.addProperty("balance", player.balance);
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }

        /** Ends a round once: a destroyed car pays its attackers; the room is told the result (act 5). */
        private void finish(Round round) {
            if (round.over) {
                return;
            }
            round.over = true;
            StringBuilder text = new StringBuilder();
            if (round.hp > 0) {
                text.append("The car got away.");
            } else {
                text.append("The car was destroyed by ").append(state.accountsByUid.get(round.killer).nickName).append('.');
                for (Map.Entry<Integer, Integer> attacker : round.damage.entrySet()) {
                    State.Account account = state.accountsByUid.get(attacker.getKey());
                    long gold = (long) attacker.getValue() * GOLD_PER_DAMAGE;
                    if (account.richLevel <= STORAGE_RICH_LEVEL) {
                        Long held = storage.get(account.uid);
                        storage.put(account.uid, (held == null ? 0 : held) + gold);
                    } else {
                        account.balance += gold;
                    }
                    JsonArray gains = new JsonArray();
                    gains.add(gain(1, (int) gold, 4001));
                    if (attacker.getKey() == round.killer) {
                        gains.add(gain(4, 1, 4));
                    }
                    round.results.put(attacker.getKey(), gains);
                }
            }
            announce(round.roomId, 5, text.toString());
        }

        private JsonObject gain(int giftType, int giftNums, int giftId) {
            JsonObject gain = new JsonObject();
            gain.addProperty("giftType", giftType);
            gain.addProperty("giftNums", giftNums);
            gain.addProperty("giftId", giftId);
            return gain;
        }

        /** What the player got from the round: gameOver 1 once it ended, the gains and the rich levels. */
        private JsonObject statUserResult(State.Account player, Round round) {
            JsonObject data = new JsonObject();
            data.addProperty("gameOver", round.over ? 1 : 0);
            JsonArray gains = round.results.get(player.uid);
            data.add("userResult", gains == null ? new JsonArray() : gains.deepCopy());
            data.addProperty("currentRichLevel", player.richLevel);
            data.addProperty("tempStorageRichLevel", STORAGE_RICH_LEVEL);
            JsonObject reply = result(1, "OK");
            reply.add("data", data);
            return reply;
        }
    }

    // ---------------------------------------------------------------- niuniu

    /**
     * The niuniu game's notice of a new banker in a chat room (code 50, type 14, act 0); the game itself runs
     * between the Cocos engine and the niuniu host (ServerUrls' nn_url), which the app's Java side
     * doesn't call.
     */
    public void niuniuBanker(String roomId, String nickName) {
        JsonObject message = new JsonObject();
        message.addProperty("code", 50);
        message.addProperty("type", 14);
        message.addProperty("act", 0);
        message.addProperty("msg", nickName);
        server.rooms.chat.sendMsg(roomId, message.toString());
    }

    // ---------------------------------------------------------------- common

    /** The account a game request names, when the key is that account's session. */
    private State.Account player(String userId, String key) {
        State.Account account = state.accountsByUid.get(intOf(userId));
        if (account == null || key == null || key.isEmpty() || !key.equals(account.sessionId)) {
            return null;
        }
        return account;
    }

    static JsonObject result(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static int intOf(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }
}
