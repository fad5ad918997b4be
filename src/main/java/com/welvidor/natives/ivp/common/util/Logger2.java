/*
 * Static wrapper over android.util.Log controlled by one global switch that starts off. When the
 * switch is off, every int method returns -1 without logging. The one-argument variants build the
 * tag from the caller's class, method and line, with tagPrefix in front if it is set.
 */
package com.welvidor.natives.ivp.common.util;

import android.text.TextUtils;
import android.util.Log;

public final class Logger2 {

    /**
     * Off by default, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    /**
     * When not empty, it is joined to the caller tag with a colon.
     */
    public static String tagPrefix = "";

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }


    
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks whether logging is enabled.
     * 
     * @return The logging state.
     */
    public static boolean isLoggingEnabled() {
        // Returns the same flag as isEnabled.
        return Logger2.enabled;
    }
    
    private static String getCallerTag() {
        StackTraceElement stack = new Throwable().getStackTrace()[2];
        String clsName = stack.getClassName();
        String callerTag = String.format("%s.%s(L:%d)", clsName.substring(clsName.lastIndexOf(".") + 1),
                stack.getMethodName(), stack.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix)) {
            callerTag = tagPrefix + ":" + callerTag;
        }
        return callerTag;
    }
    
    /** Log level for warn */
    public static int warn(String msg) {
        if (!enabled) {
            // -1 tells the caller that logging is disabled, as distinct from the byte count Log
            // returns.
            return -1;
        }

        return Log.w(getCallerTag(), msg);
    }

    /** Log level for warn */
    public static int warn(String tag, String msg) {
        if (!enabled) {
            return -1;
        }

        return Log.w(tag, msg);
    }

    /** Log level for warn */
    public static int warn(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return -1;
        }

        return Log.w(tag, msg, tr);
    }
    
    /** Log level for verbose */
    public static int verbose(String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.v(getCallerTag(), msg);
    }

    /** Log level for verbose */
    public static int verbose(String tag, String msg) {
        if (!enabled) {
            return -1;
        }

        return Log.v(tag, msg);
    }

    /** Log level for verbose */
    public static int verbose(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return -1;
        }

        return Log.v(tag, msg, tr);
    }
    
    /** Log level for info */
    public static int info(String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.i(getCallerTag(), msg);
    }

    /** Log level for info */
    public static int info(String tag, String msg) {
        if (!enabled) {
            return -1;
        }

        return Log.i(tag, msg);
    }

    /** Log level for info */
    public static int info(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return -1;
        }

        return Log.i(tag, msg, tr);
    }

    /** Log level for debug */
    public static int debug(String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.d(getCallerTag(), msg);
    }
    
    /** Log level for debug */
    public static int debug(String tag, String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.d(tag, msg);
    }

    /** Log level for debug */
    public static int debug(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return -1;
        }

        return Log.d(tag, msg, tr);
    }
    
    public static void debugLong(String tag,String msg)
    {
    	 if (!enabled) {
             return;
         }
    	// Splits text into 4000-character pieces. For 9000 characters: the first 4000 are logged,
    	// then the recursive call on the remaining 5000 logs 4000 and then the final 1000. msg
    	// must not be null.
    	if(msg.length()>4000)
    	{
    		debug(tag,msg.substring(0,4000));
    		if(msg.length()-4000>4000)
    			debugLong(tag,msg.substring(4000,msg.length()));
    		else
    			debug(tag,msg.substring(4000,msg.length()));
    	}
    	else
    		debug(tag,msg);
    }
    
    /** Log level for error */
    public static int error(String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.e(getCallerTag(), msg);
    }

    /** Log level for error */
    public static int error(String tag, String msg) {
        if (!enabled) {
            return -1;
        }
        return Log.e(tag, msg);
    }

    /** Log level for error */
    public static int error(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return -1;
        }
        return Log.e(tag, msg, tr);
    }


}
