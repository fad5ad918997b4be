/*
 * Pairs a host name with a flag saying whether that host is in a different zone. The flag defaults
 * to false.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class DifferentZoneBean {
    private String hostName;
    private boolean isDifferentZone;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * The setter is named setDifferentZone, dropping the field's is prefix.
     */
    public boolean isDifferentZone() {
        return isDifferentZone;
    }

    public void setDifferentZone(boolean differentZone) {
        isDifferentZone = differentZone;
    }
}
