/*
 * Stand-in server (see ApiServer): the rooms, the one registry of every room the other handlers
 * (the main page's lists, the shop, the games) name, and the phone live rooms. Entering a room
 * (1004) with the room's chat server (ChatServer, started on first use) named in messageFmsUrl and
 * an entry code for it; guards
 * (2110), activities (2165, 2181), the audience list (POST mobile/userlist/{roomId}/{type}/{count}/{rand}
 * on the proxy server), user cards (2185; ProfileHandlers answers the host card, 1005), chat (2362)
 * and the paid barrage (1098), which the chat server relays to the room's clients as sendMsg;
 * follow and unfollow (1025, 1026),
 * mute (2186), kick (2187) and its confirmation (2205) by the room's managers, reports (2203), the
 * host's honor ranks (2182) and the fans ranks (1087). Everything is computed from the accounts in
 * State and the rooms kept here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.AccountHandlers.num;
import static standin.AccountHandlers.str;

public class RoomHandlers {
    /** How long a mute lasts (the app keeps the same five minutes on the muted user's phone). */
    static final long MUTE_MILLIS = 5 * 60 * 1000L;
    /** How long a kicked user stays out of the room (the app hides them from the list as long). */
    static final long KICK_MILLIS = 10 * 60 * 1000L;
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    /** One room: a phone live room (type 9) or a show room (type 1). */
    public static class Room {
        public String roomId;
        public int hostUid;
        public int roomType = 9;
        public String title = "";
        public String notice = "";
        /** Users who may mute and kick besides the host. */
        public final Set<Integer> managers = new LinkedHashSet<>();
        /** Guards by uid: 1 a month guard, 2 a year guard. */
        public final Map<Integer, Integer> guards = new LinkedHashMap<>();
        public final Map<Integer, Long> mutedUntil = new HashMap<>();
        public final Map<Integer, Long> kickedUntil = new HashMap<>();
        /** Reports: "from uid -> about uid: reason". */
        public final List<String> reports = new ArrayList<>();
        /** Everyone who entered the room (1004), the host included. */
        public final Set<Integer> visitors = new LinkedHashSet<>();
    }

    /** An event a room's activity list shows (2165 names it, 2181 tells its last update). */
    public static class Activity {
        public int id;
        public String name;
        public String url;
        public String updateTime;
    }

    /** Coins a user spent on a host, and when. */
    static class Contribution {
        int hostUid;
        int uid;
        long amount;
        long time;
    }

    private final State state;
    private ApiServer server;
    public final ChatServer chat = new ChatServer();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final List<Activity> activities = new ArrayList<>();
    private final List<Contribution> contributions = new ArrayList<>();
    /** 1098's price of one barrage message. */
    public long barragePrice = 1;
    /** Users offered the new-user welfare (the new noble page) when they enter a room. */
    public final java.util.Set<Integer> newUsers = new LinkedHashSet<>();

    RoomHandlers(State state) {
        this.state = state;
    }

    void register(ApiServer server) {
        this.server = server;
        server.on(1004, (data, query) -> enter(num(data, "uid"), str(data, "roomId")));
        server.on(2110, (data, query) -> guards(str(data, "roomId")));
        server.on(2165, (data, query) -> activityNames());
        server.on(2181, (data, query) -> activityUpdates());
        server.on(2185, (data, query) -> userCard(num(data, "userId"), intQuery(query, "userId")));
        server.on(2362, (data, query) -> chat(str(data, "roomId"), num(data, "fi"), num(data, "ti"), num(data, "type"),
                num(data, "act"), str(data, "msg")));
        server.on(1098, (data, query) -> barrage(num(data, "userId"), str(data, "rid"), str(data, "msg")));
        server.on(1025, (data, query) -> follow(num(data, "uid"), num(data, "followingUid"), true));
        server.on(1026, (data, query) -> follow(num(data, "uid"), num(data, "followingUid"), false));
        server.on(2186, (data, query) -> mute(num(data, "userId"), num(data, "toUserId"), str(data, "roomId")));
        server.on(2187, (data, query) -> kick(num(data, "userId"), num(data, "toUserId"), str(data, "roomId")));
        server.on(2205, (data, query) -> kickConfirmation(num(data, "toUserId"), str(data, "roomId")));
        server.on(2203, (data, query) -> report(num(data, "fi"), num(data, "ti"), str(data, "roomId"), str(data, "msg")));
        server.on(2182, (data, query) -> honor(num(data, "userId"), num(data, "emceeId")));
        server.on(1087, (data, query) -> fansRank(str(data, "roomId")));
    }

    /** The chat server the rooms' messageFmsUrl names, started on first use. */
    public ChatServer chat() {
        if (!chat.isStarted()) {
            try {
                chat.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the chat server can't start", e);
            }
        }
        return chat;
    }

    /** Opens the host's phone room and starts the show, as the host's own broadcast does. */
    public Room openRoom(State.Account host) {
        return openRoom(new Room(), host);
    }

    /** Opens the room as the host's phone room: it gets its id, joins the rooms kept here and its show starts. */
    public <R extends Room> R openRoom(R room, State.Account host) {
        synchronized (state) {
            room.roomId = host.uid + "-9-" + Integer.toHexString((host.uid + ":" + rooms.size()).hashCode());
            room.hostUid = host.uid;
            rooms.put(room.roomId, room);
            chat().videoStartAndStop(room.roomId, host.uid, "startBroad");
            return room;
        }
    }

    /** Records coins a user spent on a host (the fans and honor ranks add them up). */
    public void contribute(int hostUid, int uid, long amount) {
        synchronized (state) {
            Contribution contribution = new Contribution();
            contribution.hostUid = hostUid;
            contribution.uid = uid;
            contribution.amount = amount;
            contribution.time = System.currentTimeMillis();
            contributions.add(contribution);
        }
    }

    /** The coins users spent on the host since that time. */
    public long earnedSince(int hostUid, long since) {
        synchronized (state) {
            long sum = 0;
            for (Contribution contribution : contributions) {
                if (contribution.hostUid == hostUid && contribution.time >= since) {
                    sum += contribution.amount;
                }
            }
            return sum;
        }
    }

    private JsonObject enter(int uid, String roomId) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        Room room = rooms.get(roomId);
        State.Account host = room == null ? null : state.accountsByUid.get(room.hostUid);
        if (host == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        Long kicked = room.kickedUntil.get(uid);
        if (kicked != null && kicked > System.currentTimeMillis()) {
            return ApiServer.error(10041, "you were removed from this room");
        }
        room.visitors.add(uid);
        ChatServer chat = chat();
        JsonObject data = new JsonObject();
        data.addProperty("roomId", roomId);
        data.addProperty("roomType", "9");
        data.addProperty("hostId", host.uid);
        data.addProperty("zNickName", host.nickName);
        data.addProperty("hostAvatar", server.profiles.avatarOf(host));
        data.addProperty("zLevel", host.level);
        data.addProperty("isLive", chat.isLive(roomId) ? 1 : 0);
        data.addProperty("isFollow", user.follows.contains(host.uid) ? 1 : 0);
        data.addProperty("isAdmin", isManager(room, uid) ? 1 : 0);
        data.addProperty("uid", user.uid);
        data.addProperty("nickName", user.nickName);
        data.addProperty("richLevel", user.richLevel);
        data.addProperty("level", user.level);
        data.addProperty("vip", user.vip);
        data.addProperty("amount", user.balance);
        data.addProperty("deamonType", room.guards.containsKey(uid) ? room.guards.get(uid) : 0);
        data.addProperty("privNotice", room.notice);
        data.addProperty("pubNotice", room.notice);
        data.addProperty("isShowNewUserWelfare", newUsers.contains(uid) ? 1 : 0);
        data.addProperty("messageFmsUrl", chat.baseUrl());
        data.addProperty("verifyCode", chat.admit(roomId, host.uid, uid));
        data.addProperty("userSecretKey", user.sessionId);
        data.addProperty("fmsUrl", "");
        data.addProperty("carPngFilePath", "");
        data.addProperty("carSwfFilePath", "");
        data.add("userMsg", enterMessage(user, room));
        return ApiServer.wrap(data);
    }

    /**
     * The message the room shows when the user comes in (type 1): msg holds the user's
     * "|"-separated levels (0 rich level... 6 vip, 15 fields), watch the guard type.
     */
    private JsonObject enterMessage(State.Account user, Room room) {
        Integer guard = room.guards.get(user.uid);
        JsonObject message = new JsonObject();
        message.addProperty("code", 0);
        message.addProperty("type", 1);
        message.addProperty("act", 0);
        message.addProperty("fi", user.uid);
        message.addProperty("fn", user.nickName);
        message.addProperty("msg", ApiServer.encode("0|" + user.richLevel + "||0|0|0|" + user.vip + "|0|0|0|0|0|0|0|0"));
        message.addProperty("avatar", "");
        message.addProperty("watch", guard == null ? 0 : guard);
        message.addProperty("userBadgeIds", "");
        message.addProperty("info", "");
        return message;
    }

    private JsonObject guards(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> guard : room.guards.entrySet()) {
            State.Account account = state.accountsByUid.get(guard.getKey());
            if (account != null) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", account.uid);
                item.addProperty("nickname", account.nickName);
                item.addProperty("avatar", "");
                item.addProperty("type", guard.getValue());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiServer.wrap(data);
    }

    /** 2165: whether there are events, and their names and pages as a JSON text. */
    private JsonObject activityNames() {
        JsonArray names = new JsonArray();
        for (Activity activity : activities) {
            JsonObject item = new JsonObject();
            item.addProperty("activityName", activity.name);
            item.addProperty("activityUrl", activity.url);
            item.addProperty("icon", "");
            names.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasActivity", activities.isEmpty() ? 0 : 1);
        data.addProperty("activities", names.toString());
        return ApiServer.wrap(data);
    }

    /** 2181: the events' ids and last updates, in the same order as 2165 names them. */
    private JsonObject activityUpdates() {
        JsonArray list = new JsonArray();
        for (Activity activity : activities) {
            JsonObject item = new JsonObject();
            item.addProperty("id", activity.id);
            item.addProperty("updateTime", activity.updateTime);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("activities", list);
        return ApiServer.wrap(data);
    }

    /**
     * The audience list: the users connected to the room's chat, the host among them (the phone
     * room's client leaves the host out itself, the show room's offers the host's card), page by page
     * (page = the "time" parameter). Answers {"code": 0, "totalnum", "data": [...]}.
     */
    JsonObject userList(String path, Map<String, String> query) {
        String[] parts = path.substring(path.indexOf("/mobile/userlist/") + "/mobile/userlist/".length()).split("/");
        JsonObject reply = new JsonObject();
        synchronized (state) {
            Room room = parts.length < 3 ? null : rooms.get(parts[0]);
            if (room == null) {
                reply.addProperty("code", 1);
                reply.addProperty("message", "this room does not exist");
                return reply;
            }
            int count = Integer.parseInt(parts[2]);
            int page = intQuery(query, "time");
            List<State.Account> audience = new ArrayList<>();
            for (int uid : chat().clients(room.roomId)) {
                State.Account account = state.accountsByUid.get(uid);
                if (account != null) {
                    audience.add(account);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = page * count; i < audience.size() && i < (page + 1) * count; i++) {
                State.Account account = audience.get(i);
                Integer guard = room.guards.get(account.uid);
                JsonObject item = new JsonObject();
                item.addProperty("userId", account.uid);
                item.addProperty("nickName", account.nickName);
                item.addProperty("avatar", "");
                item.addProperty("sort", guard == null ? 0 : guard);
                item.addProperty("hide", 0);
                item.addProperty("level", account.level);
                item.addProperty("richLevel", account.richLevel);
                item.addProperty("vip", account.vip);
                list.add(item);
            }
            reply.addProperty("code", 0);
            reply.addProperty("totalnum", audience.size());
            reply.add("data", list);
        }
        return reply;
    }

    /** 2185: a user's card as the asking user (the query's userId) sees it. */
    private JsonObject userCard(int uid, int askingUid) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(10042, "no such user");
        }
        State.Account asking = state.accountsByUid.get(askingUid);
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.uid);
        data.addProperty("nickName", user.nickName);
        data.addProperty("avatar", "");
        data.addProperty("level", user.level);
        data.addProperty("richLevel", user.richLevel);
        data.addProperty("vipLevel", user.vip);
        data.addProperty("car", 0);
        data.addProperty("goodnum", 0);
        data.addProperty("badgeIds", "");
        data.addProperty("follows", asking != null && asking.follows.contains(uid) ? 1 : 0);
        return ApiServer.wrap(data);
    }

    /**
     * 2362: a public (type 2) or private (type 3) message from a user in the room; act 1 names a
     * target. Relayed to the room's clients in the app's message format.
     */
    private JsonObject chat(String roomId, int fi, int ti, int type, int act, String msg) {
        Room room = rooms.get(roomId);
        State.Account from = state.accountsByUid.get(fi);
        if (room == null || from == null || !chat().isInRoom(roomId, fi)) {
            return ApiServer.error(10043, "you are not in this room");
        }
        if (msg.isEmpty() || (type != 2 && type != 3)) {
            return ApiServer.error(10044, "the message is empty");
        }
        Long muted = room.mutedUntil.get(fi);
        if (muted != null && muted > System.currentTimeMillis()) {
            return ApiServer.error(10045, "you are muted in this room");
        }
        State.Account to = state.accountsByUid.get(ti);
        if ((type == 3 || act == 1) && to == null) {
            return ApiServer.error(10042, "no such user");
        }
        JsonObject message = new JsonObject();
        message.addProperty("code", 0);
        message.addProperty("type", type);
        message.addProperty("act", type == 3 ? 0 : act);
        message.addProperty("fi", fi);
        message.addProperty("fn", from.nickName);
        message.addProperty("fiLevel", from.richLevel);
        message.addProperty("fiVip", from.vip);
        message.addProperty("fiAuth", from.host);
        message.addProperty("ti", to == null ? 0 : to.uid);
        message.addProperty("tn", to == null ? "" : to.nickName);
        message.addProperty("tiLevel", to == null ? 0 : to.richLevel);
        message.addProperty("msg", ApiServer.encode(msg));
        chat().sendMsg(roomId, message.toString());
        return new JsonObject();
    }

    /** 1098: a barrage message costs barragePrice coins; 10431 when the balance is short. */
    private JsonObject barrage(int uid, String roomId, String msg) {
        Room room = rooms.get(roomId);
        State.Account from = state.accountsByUid.get(uid);
        if (room == null || from == null || !chat().isInRoom(roomId, uid)) {
            return ApiServer.error(10043, "you are not in this room");
        }
        if (msg.isEmpty()) {
            return ApiServer.error(10044, "the message is empty");
        }
        if (from.balance < barragePrice) {
            return ApiServer.error(10431, "not enough coins");
        }
        from.balance -= barragePrice;
        contribute(room.hostUid, uid, barragePrice);
        JsonObject message = new JsonObject();
        message.addProperty("code", 0);
        message.addProperty("type", 4);
        message.addProperty("act", 1);
        message.addProperty("fi", uid);
        message.addProperty("fn", from.nickName);
        message.addProperty("fiLevel", from.richLevel);
        message.addProperty("ti", 0);
        message.addProperty("tn", "");
        message.addProperty("roomId", roomId);
        message.addProperty("msg", ApiServer.encode(msg));
        chat().sendMsg(roomId, message.toString());
        JsonObject data = new JsonObject();
        data.addProperty("amount", from.balance);
        return ApiServer.wrap(data);
    }

    /** 1025 follows, 1026 unfollows; 10253 when already following, 10254 when not following. */
    private JsonObject follow(int uid, int targetUid, boolean follow) {
        State.Account user = state.accountsByUid.get(uid);
        if (user == null) {
            return ApiServer.error(401, "please log in");
        }
        if (!state.accountsByUid.containsKey(targetUid) || targetUid == uid) {
            return ApiServer.error(10042, "no such user");
        }
        if (follow && !user.follows.add(targetUid)) {
            return ApiServer.error(10253, "you already follow this user");
        }
        if (!follow && !user.follows.remove(targetUid)) {
            return ApiServer.error(10254, "you don't follow this user");
        }
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonObject());
        return reply;
    }

    /** 2186: a manager mutes a user for five minutes; the room is told (code 3). */
    private JsonObject mute(int uid, int targetUid, String roomId) {
        JsonObject refused = checkManagerAction(uid, targetUid, roomId);
        if (refused != null) {
            return refused;
        }
        Room room = rooms.get(roomId);
        room.mutedUntil.put(targetUid, System.currentTimeMillis() + MUTE_MILLIS);
        chat().sendMsg(roomId, systemMessage(3, uid, targetUid).toString());
        return new JsonObject();
    }

    /** 2187: a manager removes a user from the room for ten minutes; the room is told (code 2). */
    private JsonObject kick(int uid, int targetUid, String roomId) {
        JsonObject refused = checkManagerAction(uid, targetUid, roomId);
        if (refused != null) {
            return refused;
        }
        Room room = rooms.get(roomId);
        room.kickedUntil.put(targetUid, System.currentTimeMillis() + KICK_MILLIS);
        chat().sendMsg(roomId, systemMessage(2, uid, targetUid).toString());
        return new JsonObject();
    }

    /** 2205: the kicked user's client asks whether the kick stands (result 1). */
    private JsonObject kickConfirmation(int uid, String roomId) {
        Room room = rooms.get(roomId);
        Long kicked = room == null ? null : room.kickedUntil.get(uid);
        JsonObject data = new JsonObject();
        data.addProperty("result", kicked != null && kicked > System.currentTimeMillis() ? 1 : 0);
        return ApiServer.wrap(data);
    }

    private JsonObject checkManagerAction(int uid, int targetUid, String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        if (!isManager(room, uid)) {
            return ApiServer.error(10046, "only the room's managers can do this");
        }
        if (!state.accountsByUid.containsKey(targetUid)) {
            return ApiServer.error(10042, "no such user");
        }
        if (targetUid == room.hostUid || targetUid == uid || (room.managers.contains(targetUid) && uid != room.hostUid)) {
            return ApiServer.error(10047, "this user can't be muted or removed");
        }
        return null;
    }

    private boolean isManager(Room room, int uid) {
        return uid == room.hostUid || room.managers.contains(uid);
    }

    /** A system message: code 2 kick, 3 mute (act 0); fi/fn the manager, ti/tn the user. */
    private JsonObject systemMessage(int code, int uid, int targetUid) {
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.addProperty("act", 0);
        message.addProperty("fi", uid);
        message.addProperty("fn", state.accountsByUid.get(uid).nickName);
        message.addProperty("ti", targetUid);
        message.addProperty("tn", state.accountsByUid.get(targetUid).nickName);
        return message;
    }

    /** 2203: a report about a user (or the host) in a room. */
    private JsonObject report(int fi, int ti, String roomId, String reason) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        if (!state.accountsByUid.containsKey(fi) || !state.accountsByUid.containsKey(ti)) {
            return ApiServer.error(10042, "no such user");
        }
        room.reports.add(fi + " -> " + ti + ": " + reason);
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonObject());
        return reply;
    }

    /**
     * 2182: the host's fans this hour, today, this week and this month, and the host's own place
     * among the hosts in each period ([place] in the top ten or past twenty, [place, points to the
     * next place] between).
     */
    private JsonObject honor(int uid, int hostUid) {
        State.Account host = state.accountsByUid.get(hostUid);
        if (host == null) {
            return ApiServer.error(10042, "no such user");
        }
        long now = System.currentTimeMillis();
        long[] periods = {HOUR, DAY, 7 * DAY, 30 * DAY};
        String[] names = {"hour", "day", "week", "month"};
        JsonObject data = new JsonObject();
        for (int i = 0; i < periods.length; i++) {
            JsonArray rank = fans(hostUid, now - periods[i]);
            for (int j = 0; j < rank.size(); j++) {
                rank.get(j).getAsJsonObject().addProperty("type", i);
            }
            data.add(names[i] + "Rank", rank);
            data.add(names[i] + "Data", hostPlace(hostUid, now - periods[i]));
        }
        data.add("activityBadges", new JsonArray());
        return ApiServer.wrap(data);
    }

    private JsonArray hostPlace(int hostUid, long since) {
        final Map<Integer, Long> scores = new HashMap<>();
        for (State.Account account : state.accountsByUid.values()) {
            if (account.host == 1 || account.uid == hostUid) {
                scores.put(account.uid, 0L);
            }
        }
        for (Contribution contribution : contributions) {
            if (contribution.time >= since && scores.containsKey(contribution.hostUid)) {
                scores.put(contribution.hostUid, scores.get(contribution.hostUid) + contribution.amount);
            }
        }
        List<Integer> hosts = new ArrayList<>(scores.keySet());
        Collections.sort(hosts, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(scores.get(b), scores.get(a));
            }
        });
        int place = hosts.indexOf(hostUid) + 1;
        JsonArray value = new JsonArray();
        value.add(place);
        if (place > 10 && place <= 20) {
            value.add(scores.get(hosts.get(place - 2)) - scores.get(hostUid));
        }
        return value;
    }

    /** 1087: the fans of the room's host today, this week and this month. */
    private JsonObject fansRank(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return ApiServer.error(10040, "this room does not exist");
        }
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add("dayRankList", fans(room.hostUid, now - DAY));
        data.add("weekRankList", fans(room.hostUid, now - 7 * DAY));
        data.add("monthRankList", fans(room.hostUid, now - 30 * DAY));
        return ApiServer.wrap(data);
    }

    /** The users who spent coins on the host since the time, most first. */
    private JsonArray fans(int hostUid, long since) {
        final Map<Integer, Long> scores = new LinkedHashMap<>();
        for (Contribution contribution : contributions) {
            if (contribution.hostUid == hostUid && contribution.time >= since) {
                Long score = scores.get(contribution.uid);
                scores.put(contribution.uid, (score == null ? 0 : score) + contribution.amount);
            }
        }
        List<Integer> uids = new ArrayList<>(scores.keySet());
        Collections.sort(uids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(scores.get(b), scores.get(a));
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < uids.size(); i++) {
            State.Account account = state.accountsByUid.get(uids.get(i));
            if (account == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("userId", account.uid);
            item.addProperty("nickName", account.nickName);
            item.addProperty("avatar", "");
            item.addProperty("level", account.richLevel);
            item.addProperty("vip", account.vip);
            item.addProperty("score", scores.get(account.uid));
            item.addProperty("rankIndex", i);
            list.add(item);
        }
        return list;
    }

    private static int intQuery(Map<String, String> query, String key) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app URL-decodes a message's msg field. */
}
