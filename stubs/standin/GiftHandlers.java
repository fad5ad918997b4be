/*
 * Stand-in server (see ApiServer): gifts in the rooms. The gift catalogue's version and list (1090),
 * the user's backpack (1101: treasures, packages and stored gifts; 2190 opens a treasure, 1102 stores a
 * package's contents, which PayHandlers' 1102 hands over for an id the backpack holds) and sending a
 * gift (1006): the sender's balance drops by the catalogue's price times the count, 10062 (the app's
 * balance prompt) when it is short, 10064 for a gift to oneself; a gift sent from the backpack
 * (isConsumeStorage) is taken from it instead. The gift message goes to the room's clients through
 * the room's chat server (type 4, act 0, "giftId.png|count|name|price"), and the spent coins count
 * for the host's ranks. A send marked isLianSong continues the sender's combo of the same gift to the
 * same receiver within COMBO_MILLIS; the message's lianSongTime is the combo's running count. The red
 * packet (gift RED_PACKET) puts the coins spent into a packet named by the message's onlyKey, grabbed
 * (2195) in PACKET_SHARES equal shares, one a user; a packet sent with a command goes out as gift
 * COMMAND_RED_PACKET with its command and is grabbed only with that command. A second grab or a wrong
 * command gets 501, an emptied or unknown packet 500. An envelope rain (envelopeRain, the server's own
 * event) goes to the room's clients; each user grabs one envelope (2360).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.AccountHandlers.num;
import static standin.AccountHandlers.str;

public class GiftHandlers {
    /** One gift of the catalogue. */
    public static class Gift {
        public int giftSn;
        public String giftName;
        public long price;
        /** 1 hot, 2 lucky, ... as the app's categories. */
        public int categoryId = 1;
        public int vipLevel;
        public int richLevel;
        /** 0 a still picture, 1 an animation the room's engine plays (its .sam file). */
        public int giftType;

        public Gift(int giftSn, String giftName, long price) {
            this.giftSn = giftSn;
            this.giftName = giftName;
            this.price = price;
        }
    }

    /** How long after a send the next one marked isLianSong still continues its combo. */
    static final long COMBO_MILLIS = 5000;

    /** The red packet gift and the number of shares a packet is grabbed in. */
    public static final int RED_PACKET = 1957;
    /** How the room's message names a red packet sent with a command. */
    static final int COMMAND_RED_PACKET = 2362;
    static final int PACKET_SHARES = 5;

    /** One red packet sent in a room. */
    public static class Packet {
        public String onlyKey;
        public String roomId;
        public String command;
        public long share;
        public final List<Integer> grabbedBy = new ArrayList<>();
    }

    public final java.util.Map<String, Packet> packets = new java.util.LinkedHashMap<>();

    /** What a treasure or a gift package holds: gold (STUFF_GOLD, stuffNums coins) or gifts (STUFF_GIFT). */
    public static class Stuff {
        public final int stuffSn;
        public final String stuffName;
        public final int stuffType;
        public final int stuffNums;

        public Stuff(int stuffSn, String stuffName, int stuffType, int stuffNums) {
            this.stuffSn = stuffSn;
            this.stuffName = stuffName;
            this.stuffType = stuffType;
            this.stuffNums = stuffNums;
        }
    }

    public static final int STUFF_GOLD = 1;
    public static final int STUFF_GIFT = 2;
    /** The store type the app opens a package's dialog for. */
    static final int USE_TYPE_PACKAGE = 11;

    /** A treasure in a backpack: opening it (2190) gives its contents. */
    public static class Treasure {
        public int id;
        public int treasureId;
        public String treasureName;
        public final List<Stuff> contents = new ArrayList<>();
    }

    /** A gift package in a backpack: storing it (1102) moves its contents into the backpack. */
    public static class GiftPackage {
        public int packageId;
        public String packageName;
        /** 1001/1002/1003 need rich level 7/9/11, 100099 (loot) 6; others none. */
        public int packageType;
        public final List<Stuff> detail = new ArrayList<>();
    }

    /** One user's backpack: treasures, packages and stored gifts (gift id to count). */
    public static class Backpack {
        public final List<Treasure> treasures = new ArrayList<>();
        public final List<GiftPackage> packages = new ArrayList<>();
        public final java.util.Map<Integer, Integer> gifts = new java.util.LinkedHashMap<>();
    }

    private final java.util.Map<Integer, Backpack> backpacks = new java.util.HashMap<>();

    /** An envelope rain in a room: num envelopes (numbered from 1) of equal gold, one grab a user. */
    public static class Rain {
        public String onlyKey;
        public String roomId;
        public int num;
        public long each;
        /** Envelope number to the user who took it. */
        public final java.util.Map<Integer, Integer> takenBy = new java.util.LinkedHashMap<>();
    }

    public final java.util.Map<String, Rain> rains = new java.util.LinkedHashMap<>();
    private final State state;
    private final RoomHandlers rooms;
    /** The catalogue's version; a client holding another one gets the list again. */
    public String version = "1";
    public final List<Gift> catalogue = new ArrayList<>();
    /** Each sender's last send: the gift and receiver, the combo's count so far and the time. */
    private static class Combo {
        String key;
        int count;
        long time;
    }

    private final java.util.Map<Integer, Combo> combos = new java.util.HashMap<>();

    GiftHandlers(State state, RoomHandlers rooms) {
        this.state = state;
        this.rooms = rooms;
        catalogue.add(new Gift(16, "Rose", 1));
        catalogue.add(new Gift(17, "Kiss", 10));
        catalogue.add(new Gift(18, "Sports car", 1000));
        Gift rocket = new Gift(19, "Rocket", 100);
        rocket.giftType = 1;
        catalogue.add(rocket);
        // Each of a packet's shares is the 1800 coins the app's grab message names.
        catalogue.add(new Gift(RED_PACKET, "Red packet", 1800 * PACKET_SHARES));
    }

    void register(ApiServer server) {
        server.on(1090, (data, query) -> version(str(data, "version")));
        server.on(1101, (data, query) -> backpackReply(num(data, "userId")));
        server.on(2190, (data, query) -> openTreasure(num(data, "userId"), num(data, "id")));
        server.on(1006, (data, query) -> send(num(data, "uid"), str(data, "roomId"), num(data, "giftId"),
                num(data, "receiveUid"), num(data, "giftNum"), num(data, "isLianSong") == 1, str(data, "command"),
                num(data, "isConsumeStorage") == 1));
        server.on(2360, (data, query) -> grabEnvelope(num(data, "userId"), str(data, "onlykey"), num(data, "no"),
                str(data, "roomId")));
        server.on(2195, (data, query) -> grab(num(data, "userId"), str(data, "roomId"), str(data, "onlyKey"),
                str(data, "command")));
    }

    public Gift gift(int giftSn) {
        for (Gift gift : catalogue) {
            if (gift.giftSn == giftSn) {
                return gift;
            }
        }
        return null;
    }

    /** 1090: the version at the top level, the catalogue under data.giftList (a JSON text). */
    private JsonObject version(String clientVersion) {
        JsonObject reply = new JsonObject();
        reply.addProperty("version", version);
        reply.addProperty("pngFilepath", "");
        reply.addProperty("swfFilePath", "");
        reply.addProperty("gifFilePath", "");
        reply.addProperty("giftDisplayNum", "");
        JsonArray list = new JsonArray();
        if (!version.equals(clientVersion)) {
            for (Gift gift : catalogue) {
                JsonObject item = new JsonObject();
                item.addProperty("giftSn", String.valueOf(gift.giftSn));
                item.addProperty("giftName", gift.giftName);
                item.addProperty("giftSenderCurrency", String.valueOf(gift.price));
                item.addProperty("lotteryType", "0");
                item.addProperty("displayType", "1");
                item.addProperty("giftType", String.valueOf(gift.giftType));
                item.addProperty("categoryId", String.valueOf(gift.categoryId));
                item.addProperty("vipLevel", gift.vipLevel);
                item.addProperty("richLevel", gift.richLevel);
                item.addProperty("mobileLiveShow", 1);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("giftList", list.toString());
        reply.add("data", data);
        return reply;
    }

    public Backpack backpack(int uid) {
        synchronized (state) {
            return backpacks.computeIfAbsent(uid, k -> new Backpack());
        }
    }

    /** 1101: the user's backpack under "data". */
    private JsonObject backpackReply(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject reply = new JsonObject();
        reply.add("data", backpackLists(uid));
        return reply;
    }

    private JsonObject backpackLists(int uid) {
        Backpack backpack = backpack(uid);
        JsonArray treasures = new JsonArray();
        for (Treasure treasure : backpack.treasures) {
            JsonObject item = new JsonObject();
            item.addProperty("id", treasure.id);
            item.addProperty("treasureId", treasure.treasureId);
            item.addProperty("treasureName", treasure.treasureName);
            treasures.add(item);
        }
        JsonArray packages = new JsonArray();
        for (GiftPackage pack : backpack.packages) {
            JsonObject item = new JsonObject();
            item.addProperty("packageId", pack.packageId);
            item.addProperty("packageName", pack.packageName);
            item.addProperty("useType", USE_TYPE_PACKAGE);
            item.addProperty("packageType", pack.packageType);
            JsonArray detail = stuffList(pack.detail);
            for (int i = 0; i < detail.size(); i++) {
                detail.get(i).getAsJsonObject().addProperty("packageType", 0);
            }
            item.add("detail", detail);
            packages.add(item);
        }
        JsonArray stuff = new JsonArray();
        for (java.util.Map.Entry<Integer, Integer> entry : backpack.gifts.entrySet()) {
            Gift gift = gift(entry.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("stuffSn", entry.getKey());
            item.addProperty("name", gift != null ? gift.giftName : String.valueOf(entry.getKey()));
            item.addProperty("stuffNums", entry.getValue());
            item.addProperty("useType", 0);
            stuff.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("treasureList", treasures);
        data.add("packageList", packages);
        data.add("stuffList", stuff);
        return data;
    }

    private static JsonArray stuffList(List<Stuff> stuffs) {
        JsonArray list = new JsonArray();
        for (Stuff stuff : stuffs) {
            JsonObject item = new JsonObject();
            item.addProperty("stuffSn", stuff.stuffSn);
            item.addProperty("stuffName", stuff.stuffName);
            item.addProperty("stuffType", stuff.stuffType);
            item.addProperty("stuffNums", stuff.stuffNums);
            list.add(item);
        }
        return list;
    }

    /** Gold goes to the balance, gifts into the backpack. */
    private void give(State.Account account, List<Stuff> stuffs) {
        Backpack backpack = backpack(account.uid);
        for (Stuff stuff : stuffs) {
            if (stuff.stuffType == STUFF_GOLD) {
                account.balance += stuff.stuffNums;
            } else if (stuff.stuffType == STUFF_GIFT) {
                backpack.gifts.merge(stuff.stuffSn, stuff.stuffNums, Integer::sum);
            }
        }
    }

    /** 2190: opens the user's treasure; its contents under data.list. */
    private JsonObject openTreasure(int uid, int id) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "please log in");
        }
        Backpack backpack = backpack(uid);
        for (Treasure treasure : backpack.treasures) {
            if (treasure.id == id) {
                backpack.treasures.remove(treasure);
                give(account, treasure.contents);
                JsonObject data = new JsonObject();
                data.add("list", stuffList(treasure.contents));
                return ApiServer.wrap(data);
            }
        }
        return ApiServer.error(10061, "no such treasure");
    }

    /** Whether the user's backpack holds this package (1102 stores it; other ids are PayHandlers' packs). */
    public boolean holdsPackage(int uid, int packageId) {
        for (GiftPackage pack : backpack(uid).packages) {
            if (pack.packageId == packageId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1102 for a backpack package: its contents go into the backpack (gold onto the balance) once the
     * user's rich level reaches the package's; the backpack under "data", the balance as "amount".
     */
    public JsonObject storePackage(State.Account account, int packageId) {
        Backpack backpack = backpack(account.uid);
        for (GiftPackage pack : backpack.packages) {
            if (pack.packageId == packageId) {
                if (account.richLevel < packageRichLevel(pack.packageType)) {
                    return ApiServer.error(10065, "your rich level is too low for this package");
                }
                backpack.packages.remove(pack);
                give(account, pack.detail);
                JsonObject reply = new JsonObject();
                reply.add("data", backpackLists(account.uid));
                reply.addProperty("amount", account.balance);
                return reply;
            }
        }
        return ApiServer.error(10061, "no such package");
    }

    private static int packageRichLevel(int packageType) {
        switch (packageType) {
            case 1001:
                return 7;
            case 1002:
                return 9;
            case 1003:
                return 11;
            case 100099:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * 1006: sends count gifts to the receiver; the reply carries the new balance as "amount" and the
     * sender's conch as "conchAmount".
     */
    private JsonObject send(int uid, String roomId, int giftId, int receiveUid, int count, boolean lianSong,
            String command, boolean fromBackpack) {
        State.Account from = state.accountsByUid.get(uid);
        State.Account to = state.accountsByUid.get(receiveUid);
        RoomHandlers.Room room = rooms.rooms.get(roomId);
        if (from == null) {
            return ApiServer.error(401, "please log in");
        }
        if (room == null || to == null) {
            return ApiServer.error(10042, "no such user");
        }
        if (receiveUid == uid) {
            return ApiServer.error(10064, "you can't send a gift to yourself");
        }
        Gift gift = gift(giftId);
        if (gift == null || count <= 0) {
            return ApiServer.error(10061, "no such gift");
        }
        long cost = gift.price * count;
        if (fromBackpack) {
            // A backpack gift is taken from the backpack; the balance stays.
            Backpack backpack = backpack(uid);
            int held = backpack.gifts.getOrDefault(giftId, 0);
            if (held < count) {
                return ApiServer.error(10061, "not so many of this gift in the backpack");
            }
            if (held == count) {
                backpack.gifts.remove(giftId);
            } else {
                backpack.gifts.put(giftId, held - count);
            }
        } else if (from.balance < cost) {
            return ApiServer.error(10062, "not enough coins");
        } else {
            from.balance -= cost;
        }
        rooms.contribute(room.hostUid, uid, cost);
        long now = System.currentTimeMillis();
        String key = giftId + ":" + receiveUid;
        Combo combo = combos.get(uid);
        if (combo == null || !lianSong || !combo.key.equals(key) || now - combo.time > COMBO_MILLIS) {
            combo = new Combo();
            combo.key = key;
            combos.put(uid, combo);
        }
        combo.count++;
        combo.time = now;
        int lianSongTime = combo.count;
        JsonObject message = new JsonObject();
        message.addProperty("code", 0);
        message.addProperty("type", 4);
        message.addProperty("act", 0);
        message.addProperty("roomId", roomId);
        message.addProperty("fi", uid);
        message.addProperty("fn", from.nickName);
        message.addProperty("fiLevel", from.richLevel);
        message.addProperty("ti", to.uid);
        message.addProperty("tn", to.nickName);
        message.addProperty("lianSongTime", lianSongTime);
        if (giftId == RED_PACKET) {
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Packet packet = new Packet();
                packet.onlyKey = roomId + "-" + (packets.size() + 1);
                packet.roomId = roomId;
                packet.command = command;
                packet.share = gift.price / PACKET_SHARES;
                packets.put(packet.onlyKey, packet);
                keys.add(packet.onlyKey);
            }
            message.addProperty("onlyKey", String.join("||", keys));
        }
        int shownId = gift.giftSn;
        if (giftId == RED_PACKET && !command.isEmpty()) {
            // A packet with a command goes out as the command red packet, carrying its command.
            shownId = COMMAND_RED_PACKET;
            message.addProperty("command", ApiServer.encode(command));
        }
        message.addProperty("msg", ApiServer.encode(shownId + ".png|" + count + "|" + gift.giftName + "|" + gift.price));
        rooms.chat().sendMsg(roomId, message.toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", from.balance);
        reply.addProperty("conchAmount", from.conch);
        return reply;
    }

    /** 2195: grabs one share of the packet; the reply carries the share and the new balance. */
    private JsonObject grab(int uid, String roomId, String onlyKey, String command) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        Packet packet = packets.get(onlyKey);
        if (packet == null || !packet.roomId.equals(roomId) || packet.grabbedBy.size() >= PACKET_SHARES) {
            return ApiServer.error(500, "the red packet is empty");
        }
        if (packet.grabbedBy.contains(uid) || !packet.command.equals(command)) {
            return ApiServer.error(501, "you can't grab this red packet");
        }
        packet.grabbedBy.add(uid);
        user.balance += packet.share;
        JsonObject data = new JsonObject();
        data.addProperty("amount", packet.share);
        data.addProperty("balance", user.balance);
        return ApiServer.wrap(data);
    }

    /**
     * Starts an envelope rain in the room, paid from the sender's balance: its clients get it through
     * the chat server (code 57, type 1: info names the rain, num its envelopes).
     */
    public Rain envelopeRain(String roomId, State.Account from, int num, long gold) {
        Rain rain = new Rain();
        synchronized (state) {
            if (from.balance < gold) {
                throw new IllegalStateException("not enough coins for the rain");
            }
            from.balance -= gold;
            rain.onlyKey = roomId + "-rain-" + (rains.size() + 1);
            rain.roomId = roomId;
            rain.num = num;
            rain.each = gold / num;
            rains.put(rain.onlyKey, rain);
        }
        JsonObject message = new JsonObject();
        message.addProperty("code", 57);
        message.addProperty("type", 1);
        message.addProperty("act", 0);
        message.addProperty("fi", from.uid);
        message.addProperty("fn", from.nickName);
        message.addProperty("ti", 0);
        message.addProperty("tn", "");
        message.addProperty("msg", ApiServer.encode(from.nickName));
        message.addProperty("info", rain.onlyKey);
        message.addProperty("num", num);
        message.addProperty("roomId", roomId);
        message.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        rooms.chat().sendMsg(roomId, message.toString());
        return rain;
    }

    /**
     * 2360: grabs envelope no of the rain, under "data": result 1 and its goldNum (added to the
     * balance), 2 for a user who took one of this rain already, 3 for an envelope taken or unknown.
     */
    private JsonObject grabEnvelope(int uid, String onlyKey, int no, String roomId) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        Rain rain = rains.get(onlyKey);
        JsonObject data = new JsonObject();
        if (rain == null || !rain.roomId.equals(roomId) || no < 1 || no > rain.num || rain.takenBy.containsKey(no)) {
            data.addProperty("result", rain != null && rain.takenBy.containsValue(uid) ? 2 : 3);
            data.addProperty("goldNum", 0);
        } else if (rain.takenBy.containsValue(uid)) {
            data.addProperty("result", 2);
            data.addProperty("goldNum", 0);
        } else {
            rain.takenBy.put(no, uid);
            user.balance += rain.each;
            data.addProperty("result", 1);
            data.addProperty("goldNum", rain.each);
        }
        return ApiServer.wrap(data);
    }

}
