// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent). There is no push server behind it:
// register() answers with a registration id computed from the device and the app, tags and aliases are
// kept in memory, and clickNotification() hands a message to the app's click handler as a tap on a
// notification would.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<String, String>();
    private String resourcePackageName;
    private UmengNotificationClickHandler clickHandler;
    private volatile String registrationId = "";
    private boolean debugMode;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One agent for the app: a new application (a new start of the app's process) gets a new agent. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Answers on the main thread with the registration id, after the call has returned. */
    public void register(final IUmengRegisterCallback callback) {
        final String id = computeRegistrationId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    if (callback != null) {
                        callback.onFailure("-1", "no device id");
                    }
                    return;
                }
                registrationId = id;
                if (debugMode) {
                    Log.d(TAG, "registered " + id);
                }
                if (callback != null) {
                    callback.onSuccess(id);
                }
            }
        });
    }

    /** "" until register() has succeeded. */
    public String getRegistrationId() {
        return registrationId;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok = registrationId.length() > 0 && alias != null && alias.length() > 0;
        if (ok) {
            synchronized (aliases) {
                aliases.put(type, alias);
            }
        }
        callBack.onMessage(ok, ok ? "alias added" : "not registered or empty alias");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok;
        synchronized (aliases) {
            ok = alias != null && alias.equals(aliases.get(type));
            if (ok) {
                aliases.remove(type);
            }
        }
        callBack.onMessage(ok, ok ? "alias removed" : "no such alias");
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d(TAG, "onAppStart " + context.getPackageName());
        }
    }

    /** Delivers a message as a tap on its notification; false when no click handler is set. */
    public boolean clickNotification(UMessage message) {
        if (clickHandler == null) {
            return false;
        }
        clickHandler.handleMessage(context, message);
        return true;
    }

    /** A hex SHA-1 of the device's Android id and the app's package name; null without a device id. */
    private String computeRegistrationId() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = android.os.Build.SERIAL;
        }
        if (deviceId == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(("umeng:" + deviceId + ":" + context.getPackageName()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
