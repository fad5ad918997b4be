// Stand-in server (see ApiServer): the host's broadcast from the phone — 2198 host verify, 2204 live
// check, 2194 foreground/background reports, 2193 the end-of-show statistics; and the show (chat)
// room's extras — runway gifts (pushed to the room as code 50, type 6; their reward claimed once a
// user with 2196) and the shake drawer's items (2369).
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static standin.AccountHandlers.num;
import static standin.AccountHandlers.str;

public class BroadcastHandlers {
    private final State state;
    private final RoomHandlers rooms;
    /** Hosts broadcasting from the web at the moment (2204 refuses the phone to them). */
    public final Set<Integer> webLive = new LinkedHashSet<>();
    /** The last 2194 report per room: 2 the host's app in the foreground, 1 in the background. */
    public final Map<String, Integer> foreground = new HashMap<>();
    /** When each host's show was verified to start (2198), for 2193's earnings. */
    private final Map<Integer, Long> showStart = new HashMap<>();

    /** A runway gift on show: the coins each user may claim from it once, and who claimed. */
    static class Runway {
        long prize;
        final Set<Integer> claimedBy = new LinkedHashSet<>();
    }

    private final Map<String, Runway> runways = new HashMap<>();

    /** One item the show room's shake drawer offers: type 1 a web page, 2 a page in the room's panel, 3 the fruit machine, 6 niuniu, 7 the liaomei page. */
    public static class ShakeItem {
        public int type;
        public String name;
        public String desc = "";
        public String url = "";

        public ShakeItem(int type, String name, String url) {
            this.type = type;
            this.name = name;
            this.url = url;
        }
    }

    /** The shake drawer's top grid and bottom list (2369). */
    public final java.util.List<ShakeItem> shakeTop = new java.util.ArrayList<>();
    public final java.util.List<ShakeItem> shakeBottom = new java.util.ArrayList<>();

    BroadcastHandlers(State state, RoomHandlers rooms) {
        this.state = state;
        this.rooms = rooms;
    }

    void register(ApiServer server) {
        server.on(2198, (data, query) -> verify(num(data, "uid")));
        server.on(2204, (data, query) -> liveStatus(num(data, "uid")));
        server.on(2194, (data, query) -> report(str(data, "roomId"), num(data, "type")));
        server.on(2193, (data, query) -> statistics(num(data, "emceeId")));
        server.on(2196, (data, query) -> claimRunway(num(data, "userId"), str(data, "runwaySn")));
        server.on(2369, (data, query) -> shakeItems(num(data, "userId")));
    }

    /** 2369: the shake drawer's items, top and bottom. */
    private JsonObject shakeItems(int uid) {
        synchronized (state) {
            if (state.accountsByUid.get(uid) == null) {
                return ApiServer.error(401, "please log in");
            }
            JsonObject data = new JsonObject();
            data.add("top", shakeList(shakeTop));
            data.add("bottom", shakeList(shakeBottom));
            return ApiServer.wrap(data);
        }
    }

    private static com.google.gson.JsonArray shakeList(java.util.List<ShakeItem> items) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (ShakeItem item : items) {
            JsonObject json = new JsonObject();
            json.addProperty("type", item.type);
            json.addProperty("name", item.name);
            json.addProperty("desc", item.desc);
            json.addProperty("icon", "");
            json.addProperty("url", item.url);
            list.add(json);
        }
        return list;
    }

    /**
     * A user's runway gift of runwayType (the gift id its banner shows) runs through the room: the
     * room's clients get it as code 50, type 6 (isgrab 1, act 0, runwaySn "n-runwayType"), and each
     * user may claim prize coins from it once. Returns its runwaySn.
     */
    public String runway(String roomId, int fromUid, int runwayType, long prize) {
        synchronized (state) {
            State.Account from = state.accountsByUid.get(fromUid);
            String runwaySn = (runways.size() + 1) + "-" + runwayType;
            Runway runway = new Runway();
            runway.prize = prize;
            runways.put(runwaySn, runway);
            JsonObject message = new JsonObject();
            message.addProperty("code", 50);
            message.addProperty("type", 6);
            message.addProperty("act", 0);
            message.addProperty("isgrab", 1);
            message.addProperty("fi", fromUid);
            message.addProperty("fn", from.nickName);
            message.addProperty("roomId", "*" + roomId);
            message.addProperty("runwaySn", runwaySn);
            message.addProperty("msg", ApiServer.encode(from.nickName + " started a runway gift: grab your reward!"));
            rooms.chat().sendMsg(roomId, message.toString());
            return runwaySn;
        }
    }

    /** The users who claimed the runway's reward. */
    public Set<Integer> runwayClaims(String runwaySn) {
        synchronized (state) {
            Runway runway = runways.get(runwaySn);
            return runway == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<>(runway.claimedBy);
        }
    }

    /** 2196: the runway's prize in coins (awardType 0), once a user; 501 for a second claim or none left. */
    private JsonObject claimRunway(int uid, String runwaySn) {
        synchronized (state) {
            State.Account user = state.accountsByUid.get(uid);
            if (user == null) {
                return ApiServer.error(401, "please log in");
            }
            Runway runway = runways.get(runwaySn);
            if (runway == null || !runway.claimedBy.add(uid)) {
                return ApiServer.error(501, "this reward is gone");
            }
            user.balance += runway.prize;
            JsonObject data = new JsonObject();
            data.addProperty("awardType", 0);
            data.addProperty("prize", runway.prize);
            return ApiServer.wrap(data);
        }
    }

    /** The phone room of a host (the login reply's mRoomId). */
    static String roomIdOf(State.Account account) {
        return account.uid + "-9-" + Integer.toHexString(account.uid);
    }

    /** 2198: only a host may broadcast; opens the host's phone room (not yet live). */
    private JsonObject verify(int uid) {
        synchronized (state) {
            State.Account host = state.accountsByUid.get(uid);
            if (host == null) {
                return ApiServer.error(401, "please log in");
            }
            if (host.host != 1) {
                return ApiServer.error(10050, "you are not a host");
            }
            String roomId = roomIdOf(host);
            RoomHandlers.Room room = rooms.rooms.get(roomId);
            if (room == null) {
                room = new RoomHandlers.Room();
                room.roomId = roomId;
                room.hostUid = uid;
                rooms.rooms.put(roomId, room);
            }
            // The show counts those in the room when it starts and those who come in later.
            room.visitors.retainAll(rooms.chat.clients(roomId));
            showStart.put(uid, System.currentTimeMillis());
            JsonObject data = new JsonObject();
            data.addProperty("roomId", roomId);
            return ApiServer.wrap(data);
        }
    }

    /** 2204: whether the host is live from the web already. */
    private JsonObject liveStatus(int uid) {
        synchronized (state) {
            if (state.accountsByUid.get(uid) == null) {
                return ApiServer.error(401, "please log in");
            }
            JsonObject data = new JsonObject();
            data.addProperty("isWebLive", webLive.contains(uid) ? 1 : 0);
            return ApiServer.wrap(data);
        }
    }

    /** 2194: the host's app went to the foreground (2) or the background (1). */
    private JsonObject report(String roomId, int type) {
        synchronized (state) {
            if (!rooms.rooms.containsKey(roomId) || (type != 1 && type != 2)) {
                return ApiServer.error(10040, "this room does not exist");
            }
            foreground.put(roomId, type);
            return ApiServer.wrap(new JsonObject());
        }
    }

    /** 2193: how many people came into the show and the coins the host earned since it started. */
    private JsonObject statistics(int hostUid) {
        synchronized (state) {
            State.Account host = state.accountsByUid.get(hostUid);
            RoomHandlers.Room room = host == null ? null : rooms.rooms.get(roomIdOf(host));
            if (room == null || !showStart.containsKey(hostUid)) {
                return ApiServer.error(10040, "this room does not exist");
            }
            int viewers = 0;
            for (int uid : room.visitors) {
                if (uid != hostUid) {
                    viewers++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("viewers", viewers);
            data.addProperty("golds", rooms.earnedSince(hostUid, showStart.get(hostUid)));
            return ApiServer.wrap(data);
        }
    }

}
