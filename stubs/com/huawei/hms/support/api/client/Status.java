// Stand-in for Huawei HMS (com.huawei.hms.support.api.client.Status): the code of an HMS answer and, where
// the answer needs a screen of the service, the way to show it. The stand-in has no screens: a status
// with a resolution hands its result intent straight back to the activity's onActivityResult.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Status {
    public static final int SUCCESS = 0;
    /** The code the stand-in answers with when it refuses a call. */
    public static final int REFUSED = -1;

    private final int statusCode;
    private final String statusMessage;
    private final Intent resolutionResult;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    /** resolutionResult: the intent startResolutionForResult returns to the activity, or null for none. */
    public Status(int statusCode, String statusMessage, Intent resolutionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolutionResult = resolutionResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (resolutionResult == null) {
            throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
        }
        final Method onActivityResult;
        try {
            onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IntentSender.SendIntentException(e);
        }
        // As the service's screen would when it closes: the result reaches the activity on its main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, resolutionResult);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        });
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
