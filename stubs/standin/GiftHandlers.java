/*
 * Stand-in server (see ApiServer): gifts in the rooms. The gift catalogue's version and list (1090),
 * the user's backpack (1101: treasures, packages and stored gifts) and sending a gift (1006): the
 * sender's balance drops by the catalogue's price times the count, 10062 (the app's balance prompt) when it is short, 10064 for
 * a gift to oneself; the gift message goes to the room's clients through the room's chat server
 * (type 4, act 0, "giftId.png|count|name|price"), and the spent coins count for the host's ranks. A send
 * marked isLianSong continues the sender's combo of the same gift to the same receiver within
 * COMBO_MILLIS; the message's lianSongTime is the combo's running count. The red packet (gift
 * RED_PACKET) puts the coins spent into a packet named by the message's onlyKey, grabbed (2195) in
 * PACKET_SHARES equal shares, one a user; a packet sent with a command is grabbed only with that
 * command. A second grab or a wrong command gets 501, an emptied or unknown packet 500.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        catalogue.add(new Gift(RED_PACKET, "Red packet", 50));
    }

    void register(ApiServer server) {
        server.on(1090, (data, query) -> version(str(data, "version")));
        server.on(1101, (data, query) -> backpack(num(data, "uid")));
        server.on(1006, (data, query) -> send(num(data, "uid"), str(data, "roomId"), num(data, "giftId"),
                num(data, "receiveUid"), num(data, "giftNum"), num(data, "isLianSong") == 1, str(data, "command")));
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
                item.addProperty("giftType", "0");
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

    /** 1101: the user's backpack; the stand-in holds no treasures, packages or stored gifts yet. */
    private JsonObject backpack(int uid) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "please log in");
        }
        JsonObject data = new JsonObject();
        data.add("treasureList", new JsonArray());
        data.add("packageList", new JsonArray());
        data.add("stuffList", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** 1006: sends count gifts to the receiver; the reply carries the new balance as "amount". */
    private JsonObject send(int uid, String roomId, int giftId, int receiveUid, int count, boolean lianSong,
            String command) {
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
        if (from.balance < cost) {
            return ApiServer.error(10062, "not enough coins");
        }
        from.balance -= cost;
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
        message.addProperty("msg", encode(gift.giftSn + ".png|" + count + "|" + gift.giftName + "|" + gift.price));
        rooms.chat().sendMsg(roomId, message.toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", from.balance);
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
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
