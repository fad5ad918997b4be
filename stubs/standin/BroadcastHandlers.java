// Stand-in server (see ApiServer): the host's broadcast from the phone — 2198 host verify, 2204 live
// check, 2194 foreground/background reports, 2193 the end-of-show statistics.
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

    BroadcastHandlers(State state, RoomHandlers rooms) {
        this.state = state;
        this.rooms = rooms;
    }

    void register(ApiServer server) {
        server.on(2198, (data, query) -> verify(num(data, "uid")));
        server.on(2204, (data, query) -> liveStatus(num(data, "uid")));
        server.on(2194, (data, query) -> report(str(data, "roomId"), num(data, "type")));
        server.on(2193, (data, query) -> statistics(num(data, "emceeId")));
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
            return wrap(data);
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
            return wrap(data);
        }
    }

    /** 2194: the host's app went to the foreground (2) or the background (1). */
    private JsonObject report(String roomId, int type) {
        synchronized (state) {
            if (!rooms.rooms.containsKey(roomId) || (type != 1 && type != 2)) {
                return ApiServer.error(10040, "this room does not exist");
            }
            foreground.put(roomId, type);
            return wrap(new JsonObject());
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
            return wrap(data);
        }
    }

    private static JsonObject wrap(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
