// Stand-in for the Tencent IM SDK (com.tencent.TIMFriendshipManager): each user's friend list, kept in
// memory. A friend is added at once, without the peer's consent; answers come on the main thread.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    /** user -> friend -> profile */
    private final Map<String, Map<String, TIMUserProfile>> friends = new HashMap<String, Map<String, TIMUserProfile>>();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.answerError(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (friends) {
            Map<String, TIMUserProfile> own = friends.get(user);
            if (own == null) {
                own = new LinkedHashMap<String, TIMUserProfile>();
                friends.put(user, own);
            }
            for (TIMAddFriendRequest request : requests) {
                String id = request.getIdentifier();
                if (id == null || id.length() == 0 || id.equals(user)) {
                    manager.answerError(callback, TIMManager.ERR_INVALID_PARAMETERS, "cannot add " + id);
                    return;
                }
            }
            for (TIMAddFriendRequest request : requests) {
                String id = request.getIdentifier();
                if (own.containsKey(id)) {
                    results.add(new TIMFriendResult(id, TIMFriendResult.ALREADY_FRIEND));
                } else {
                    own.put(id, new TIMUserProfile(id));
                    results.add(new TIMFriendResult(id, TIMFriendResult.ADDED));
                }
            }
        }
        manager.answer(callback, results);
    }

    /** The logged-in user's friends. */
    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.answerError(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> list;
        synchronized (friends) {
            Map<String, TIMUserProfile> own = friends.get(user);
            list = own == null ? new ArrayList<TIMUserProfile>() : new ArrayList<TIMUserProfile>(own.values());
        }
        manager.answer(callback, list);
    }
}
