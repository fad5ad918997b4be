/*
 * Stand-in server (see ApiServer): the IM switch and key (2349, which imports the account into the IM
 * stand-in, com.tencent, with its nick name), the push id upload (2319), the follow
 * lists (1017) and the coin balance (1033) on the API server; and the IM/user server that ServerUrls'
 * im_url names (ApiClient service type 7), whose paths sit under /im/ on the same stand-in server:
 * user/if, user/blacklist, user/blacklist/do, user/gift/send and user/gift/recv. The IM server knows a
 * user by the IM key 2349 handed out ("token") and answers {"result": n, ...}: 0 done, -1 a request it
 * can't serve, and the codes each path's callers handle. It sells the IM gifts (category 11) of
 * GiftHandlers' catalogue at the catalogue's prices.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.TIMFriendshipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImHandlers {
    /** Where the IM server's paths start on the stand-in server. */
    public static final String PREFIX = "/im";

    /** One gift sent through the IM server, found again by its serial number (usn). */
    public static class SentGift {
        public int from;
        public int to;
        public int giftSn;
        public long price;
        public boolean received;
    }

    private final State state;

    /** The IM gifts of GiftHandlers' catalogue (category 11) are the ones the IM server sells. */
    static final int IM_GIFTS = 11;

    /** 2349's switch. */
    public boolean imOpen = true;
    private GiftHandlers gifts;
    /** The IM keys handed out, one per account. */
    private final Map<Integer, String> imKeys = new HashMap<>();
    /** Each user's blacklist: the uids whose messages and gifts they refuse. */
    public final Map<Integer, Set<Integer>> blacklists = new HashMap<>();
    /** The gifts sent, by serial number (usn). */
    public final Map<String, SentGift> sentGifts = new LinkedHashMap<>();
    /** The push ids each user's devices uploaded: uid -> push channel type -> id. */
    public final Map<Integer, Map<Integer, String>> pushIds = new HashMap<>();

    ImHandlers(State state) {
        this.state = state;
    }

    void register(ApiServer server) {
        gifts = server.gifts;
        server.on(2349, (data, query) -> imSwitch(num(data, "uid")));
        server.on(2319, (data, query) -> pushId(num(data, "userId"), num(data, "type"), AccountHandlers.str(data, "token")));
        server.on(1033, (data, query) -> balance(num(data, "uid")));
        server.on(1017, (data, query) -> followList(num(data, "uid"), num(data, "targetUid"), num(data, "type"),
                num(data, "begin"), num(data, "limit")));
    }

    /** A request to the IM server: path is what follows PREFIX, the parameters come in the query. */
    JsonObject serve(String path, Map<String, String> query) {
        synchronized (state) {
            State.Account user = byKey(query.get("token"));
            if (user == null) {
                return result(-1);
            }
            switch (path) {
                case "/user/if":
                    return isFollowed(user, query.get("uid"));
                case "/user/blacklist":
                    return blacklist(user);
                case "/user/blacklist/do":
                    return changeBlacklist(user, query.get("action"), query.get("black"));
                case "/user/gift/send":
                    return sendGift(user, query.get("giftSn"), query.get("uid"));
                case "/user/gift/recv":
                    return receiveGift(user, query.get("usn"));
                default:
                    return result(-1);
            }
        }
    }

    private String imKeyOf(State.Account account) {
        String key = imKeys.get(account.uid);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            imKeys.put(account.uid, key);
        }
        return key;
    }

    public Set<Integer> blacklistOf(int uid) {
        Set<Integer> list = blacklists.get(uid);
        if (list == null) {
            list = new LinkedHashSet<>();
            blacklists.put(uid, list);
        }
        return list;
    }

    private JsonObject imSwitch(int uid) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "not logged in");
        }
        if (imOpen) { // the account goes to the IM service with its nick name, which chats show
            TIMFriendshipManager.getInstance().importAccount(String.valueOf(uid), account.nickName);
        }
        JsonObject data = new JsonObject();
        data.addProperty("imIsOpen", imOpen ? 1 : 0);
        data.addProperty("imKey", imOpen ? imKeyOf(account) : "");
        return withData(data);
    }

    private JsonObject pushId(int uid, int type, String id) {
        if (!state.accountsByUid.containsKey(uid)) {
            return ApiServer.error(401, "not logged in");
        }
        if (id.isEmpty()) {
            return ApiServer.error(400, "no push id");
        }
        Map<Integer, String> ids = pushIds.get(uid);
        if (ids == null) {
            ids = new HashMap<>();
            pushIds.put(uid, ids);
        }
        ids.put(type, id);
        return withData(new JsonObject());
    }

    /** type 0: targetUid's fans; otherwise the users targetUid follows. isFollowed is from uid's view. */
    private JsonObject followList(int uid, int targetUid, int type, int begin, int limit) {
        State.Account viewer = state.accountsByUid.get(uid);
        State.Account target = state.accountsByUid.get(targetUid);
        if (target == null) {
            return ApiServer.error(404, "no such user");
        }
        List<State.Account> all = new ArrayList<>();
        if (type == 0) {
            for (State.Account account : state.accountsByUid.values()) {
                if (account.follows.contains(targetUid)) {
                    all.add(account);
                }
            }
        } else {
            for (int followed : target.follows) {
                State.Account account = state.accountsByUid.get(followed);
                if (account != null) {
                    all.add(account);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(begin, 0); i < all.size() && list.size() < limit; i++) {
            State.Account account = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("uid", account.uid);
            item.addProperty("nickName", account.nickName);
            item.addProperty("imageUrl", "");
            item.addProperty("isAuthentication", account.host);
            item.addProperty("isFollowed", viewer != null && viewer.follows.contains(account.uid) ? 1 : 0);
            item.addProperty("level", account.level);
            item.addProperty("richLevel", account.richLevel);
            item.addProperty("vip", account.vip);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("fansList", list);
        return withData(data);
    }

    private JsonObject balance(int uid) {
        State.Account account = state.accountsByUid.get(uid);
        if (account == null) {
            return ApiServer.error(401, "not logged in");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("jdnumber", account.balance);
        return reply;
    }

    /** Whether the peer follows the user. */
    private JsonObject isFollowed(State.Account user, String peerUid) {
        State.Account peer = account(peerUid);
        if (peer == null) {
            return result(-1);
        }
        JsonObject reply = result(0);
        reply.addProperty("isFollow", peer.follows.contains(user.uid));
        return reply;
    }

    private JsonObject blacklist(State.Account user) {
        JsonArray list = new JsonArray();
        for (int uid : blacklistOf(user.uid)) {
            list.add(String.valueOf(uid));
        }
        JsonObject reply = result(0);
        reply.add("data", list);
        return reply;
    }

    /** Action "cancel" takes black off the user's blacklist; no action puts black on it. */
    private JsonObject changeBlacklist(State.Account user, String action, String black) {
        State.Account other = account(black);
        if (other == null || other.uid == user.uid) {
            return result(-1);
        }
        if ("cancel".equals(action)) {
            blacklistOf(user.uid).remove(other.uid);
        } else if (action == null || action.isEmpty()) {
            blacklistOf(user.uid).add(other.uid);
        } else {
            return result(-1);
        }
        return result(0);
    }

    /** 1: the balance doesn't cover the gift; 3: the receiver has the sender on their blacklist. */
    private JsonObject sendGift(State.Account user, String giftSn, String to) {
        State.Account receiver = account(to);
        Integer sn = parse(giftSn);
        GiftHandlers.Gift gift = sn == null ? null : gifts.gift(sn);
        if (receiver == null || receiver.uid == user.uid || gift == null || gift.categoryId != IM_GIFTS) {
            return result(-1);
        }
        long price = gift.price;
        if (blacklistOf(receiver.uid).contains(user.uid)) {
            return result(3);
        }
        if (user.balance < price) {
            return result(1);
        }
        user.balance -= price;
        SentGift sent = new SentGift();
        sent.from = user.uid;
        sent.to = receiver.uid;
        sent.giftSn = sn;
        sent.price = price;
        String usn = UUID.randomUUID().toString().replace("-", "");
        sentGifts.put(usn, sent);
        JsonObject reply = result(0);
        reply.addProperty("usn", usn);
        return reply;
    }

    /** 1: no gift by that serial number waits for this user (unknown, someone else's, or taken). */
    private JsonObject receiveGift(State.Account user, String usn) {
        SentGift gift = usn == null ? null : sentGifts.get(usn);
        if (gift == null || gift.to != user.uid || gift.received) {
            return result(1);
        }
        gift.received = true;
        return result(0);
    }

    private State.Account byKey(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (Map.Entry<Integer, String> entry : imKeys.entrySet()) {
            if (entry.getValue().equals(key)) {
                return state.accountsByUid.get(entry.getKey());
            }
        }
        return null;
    }

    private State.Account account(String uid) {
        Integer id = parse(uid);
        return id == null ? null : state.accountsByUid.get(id);
    }

    private static Integer parse(String number) {
        try {
            return number == null ? null : Integer.valueOf(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject result(int result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        return reply;
    }

    private static JsonObject withData(JsonObject data) {
        return ApiServer.wrap(data);
    }

    private static int num(JsonObject data, String key) {
        try {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
