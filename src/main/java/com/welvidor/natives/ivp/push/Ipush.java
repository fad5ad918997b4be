/*
 * Contract that each push implementation fulfils. Push keeps a list of them, calls init on each,
 * then forwards zone, host and register-id calls to every entry.
 */
package com.welvidor.natives.ivp.push;

import android.content.ContextWrapper;

public interface Ipush {
    void init(ContextWrapper context);

    /**
     * 是否注册过
     */
    boolean isRegister();

    /**
     * 根据环境设置tag
     */

    void setZone();

    void focusHostId(String hostId, boolean add);

    void addTags(String tag1, String tag2);

    void removeTags(String tag1, String tag2);

    String getRegisterId();

    boolean isSameRegisterId();


    void updateRegisterIdByNet();

    void updateRegisterIdByNet(int type);

}
