// Stand-in for the Tencent IM SDK (com.tencent.TIMManager). There is no IM server behind it: every user's
// conversations are kept in memory in this process, login answers from the identifier and user sig it is
// given, and a message one user sends to a peer is delivered into the peer's conversation with the
// sender, where the peer finds it after logging in (and its listeners are told at once when the peer is
// the logged-in user). Answers come on the main thread, after the call has returned.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qalsdk.service.QalService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    /** The stand-in's error codes. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_INVALID_USER_SIG = 70001;

    private static final TIMManager INSTANCE = new TIMManager();

    /** user -> "type/peer" -> conversation */
    private final Map<String, Map<String, TIMConversation>> conversations =
            new HashMap<String, Map<String, TIMConversation>>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private volatile String loginUser;
    private Handler mainHandler;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        QalService.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Succeeds for a non-empty identifier and user sig; logging in replaces the user logged in before. */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (identifier == null || identifier.length() == 0) {
            answerError(callback, ERR_INVALID_PARAMETERS, "empty identifier");
            return;
        }
        if (userSig == null || userSig.length() == 0) {
            answerError(callback, ERR_INVALID_USER_SIG, "empty user sig");
            return;
        }
        loginUser = identifier;
        answer(callback);
    }

    public void logout(TIMCallBack callback) {
        if (loginUser == null) {
            answerError(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        loginUser = null;
        answer(callback);
    }

    /** The logged-in user's identifier, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with peer, made on first use. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversationOf(loginUser == null ? "" : loginUser, type, peer);
    }

    /** The logged-in user's conversations that hold a message or a draft, most recent first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        String user = loginUser;
        if (user == null) {
            return list;
        }
        synchronized (conversations) {
            Map<String, TIMConversation> own = conversations.get(user);
            if (own != null) {
                for (TIMConversation conversation : own.values()) {
                    if (!conversation.isEmpty()) {
                        list.add(conversation);
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                long ta = a.getLastMessageTime();
                long tb = b.getLastMessageTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    /** Drops the logged-in user's conversation with peer and its messages; false when there was none. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        String user = loginUser;
        if (user == null) {
            return false;
        }
        synchronized (conversations) {
            Map<String, TIMConversation> own = conversations.get(user);
            return own != null && own.remove(key(type, peer)) != null;
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    private TIMConversation conversationOf(String user, TIMConversationType type, String peer) {
        synchronized (conversations) {
            Map<String, TIMConversation> own = conversations.get(user);
            if (own == null) {
                own = new LinkedHashMap<String, TIMConversation>();
                conversations.put(user, own);
            }
            String key = key(type, peer);
            TIMConversation conversation = own.get(key);
            if (conversation == null) {
                conversation = new TIMConversation(user, type, peer);
                own.put(key, conversation);
            }
            return conversation;
        }
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    /** Puts the peer's copy of a message sent in conversation into the peer's conversation with its sender. */
    void deliver(TIMConversation conversation, TIMMessage message) {
        if (conversation.getType() != TIMConversationType.C2C || conversation.getOwner().equals(conversation.getPeer())) {
            return;
        }
        TIMConversation peerSide = conversationOf(conversation.getPeer(), conversation.getType(), conversation.getOwner());
        final TIMMessage copy = message.receivedCopy(peerSide);
        peerSide.receive(copy);
        if (conversation.getPeer().equals(loginUser)) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<TIMMessage> received = Collections.singletonList(copy);
                    for (TIMMessageListener listener : messageListeners) {
                        if (listener.onNewMessages(received)) {
                            break;
                        }
                    }
                }
            });
        }
    }

    void answer(final TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    <T> void answer(final TIMValueCallBack<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    void answerError(final TIMCallBack callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc);
            }
        });
    }

    void answerError(final TIMValueCallBack<?> callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc);
            }
        });
    }

    private synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
