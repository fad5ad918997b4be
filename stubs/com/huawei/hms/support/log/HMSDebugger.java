// Stand-in for Huawei HMS (com.huawei.hms.support.log.HMSDebugger): sets the log level of the HMS stand-ins.
package com.huawei.hms.support.log;

import android.content.Context;

public final class HMSDebugger {
    private static int logLevel = android.util.Log.INFO;

    private HMSDebugger() {
    }

    public static void init(Context context, int level) {
        logLevel = level;
    }
}
