/*
 * Holds a process-wide enabled switch in a static field, and reports not-configured whenever
 * SystemUtils.isChannelGroupThree is false.
 */
package com.welvidor.natives.ivp.common.util;

public class AppFlags {

    public static boolean enabled;

    public static boolean isNotConfigured() {
        return (!SystemUtils.isChannelGroupThree());
    }

    public static void setEnabled(boolean flag) {
        AppFlags.enabled = flag;
    }
    
    public static boolean isEnabled() {
        return AppFlags.enabled;
    }
}
