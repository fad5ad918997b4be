// Stand-in for the Tencent IM SDK (com.tencent.TIMFriendshipManager): each user's friend list, kept in
// memory, and the nick names the IM service knows its accounts by (the app's server imports each account
// with its nick name, see importAccount). A friend is added at once, without the peer's consent, and both
// ways, as the service's default add type does; answers come on the main thread.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    /** user -> friends */
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /** identifier -> nick name */
    private final Map<String, String> nickNames = new HashMap<String, String>();

    /** Told of the friends each add makes, before the add's own answer. */
    private TIMValueCallBack<List<TIMUserProfile>> addListener;

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setAddFriendsListener(TIMValueCallBack<List<TIMUserProfile>> listener) {
        addListener = listener;
    }

    /** The service's side: an account imported (or imported again) by the app's server, with its nick name. */
    public void importAccount(String identifier, String nickName) {
        synchronized (friends) {
            nickNames.put(identifier, nickName == null ? "" : nickName);
        }
    }

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.answerError(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        List<TIMUserProfile> added = new ArrayList<TIMUserProfile>();
        synchronized (friends) {
            for (TIMAddFriendRequest request : requests) {
                String id = request.getIdentifier();
                if (id == null || id.length() == 0 || id.equals(user)) {
                    manager.answerError(callback, TIMManager.ERR_INVALID_PARAMETERS, "cannot add " + id);
                    return;
                }
            }
            for (TIMAddFriendRequest request : requests) {
                String id = request.getIdentifier();
                if (friendsOf(user).add(id)) {
                    friendsOf(id).add(user);
                    results.add(new TIMFriendResult(id, TIMFriendResult.ADDED));
                    added.add(profile(id));
                } else {
                    results.add(new TIMFriendResult(id, TIMFriendResult.ALREADY_FRIEND));
                }
            }
        }
        manager.answer(addListener, added);
        manager.answer(callback, results);
    }

    /** The logged-in user's friends, each with the nick name the service knows. */
    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.answerError(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
        synchronized (friends) {
            for (String id : friendsOf(user)) {
                list.add(profile(id));
            }
        }
        manager.answer(callback, list);
    }

    /** The profile of id, with the nick name the service knows ("" when none); call holding friends. */
    private TIMUserProfile profile(String id) {
        String nickName = nickNames.get(id);
        return new TIMUserProfile(id, nickName == null ? "" : nickName);
    }

    private Set<String> friendsOf(String user) {
        Set<String> own = friends.get(user);
        if (own == null) {
            own = new LinkedHashSet<String>();
            friends.put(user, own);
        }
        return own;
    }
}
