/*
 * Holds the name of the permission needed to receive push messages.
 */
package com.welvidor.natives.ivp;

public final class MiPushConstants {

    public static final class MiPushPermission {
        public static final String RECEIVE_PERMISSION = "com.next.mipush.permission.MIPUSH_RECEIVE";
    }
}
