package com.tencent.qcloud.timchat.model;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's IM friends, cached from the friend list; refresh() reloads it.
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;

    private final Map<String, FriendProfile> friends = new HashMap<>();

    private FriendshipInfo() {
        // A friend added after the list was loaded is known as soon as the IM service reports the add.
        TIMFriendshipManager.getInstance().setAddFriendsListener(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                add(profiles);
            }
        });
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    public void refresh() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                synchronized (friends) {
                    friends.clear();
                    add(profiles);
                }
            }
        });
    }

    private void add(List<TIMUserProfile> profiles) {
        synchronized (friends) {
            for (TIMUserProfile profile : profiles) {
                friends.put(profile.getIdentifier(), new FriendProfile(profile));
            }
        }
    }

    public void clear() {
        synchronized (friends) {
            friends.clear();
        }
    }

    /**
     * The cached profile of identify, or null when it is not a friend.
     */
    public FriendProfile getProfile(String identify) {
        synchronized (friends) {
            return friends.get(identify);
        }
    }

    public boolean isFriend(String identify) {
        synchronized (friends) {
            return friends.containsKey(identify);
        }
    }
}
