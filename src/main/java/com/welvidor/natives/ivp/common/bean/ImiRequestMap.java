/*
 * Builds request parameter maps by putting the current user id from CommonDataManager and shared
 * client values from the ProtocolUtils statics under fixed keys. Every add method returns this, so
 * calls chain, for example new ImiRequestMap().addUserId().addVersion(). Each value is read when
 * its adder runs, so a map built before those statics are filled keeps whatever they held at that
 * moment. Calling an adder twice overwrites the same key.
 */
package com.welvidor.natives.ivp.common.bean;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import java.util.HashMap;

public class ImiRequestMap extends HashMap<String, Object> {
    public ImiRequestMap addRegTerm() {
        // regTerm, from, fromType and type all carry the same fromType value under different
        // keys.
        put("regTerm", ProtocolUtils.fromType);
        return this;
    }

    public ImiRequestMap addMobileSn() {
        put("mobileSn", ProtocolUtils.deviceModel);
        return this;
    }

    public ImiRequestMap addImei() {
        put("imei", ProtocolUtils.deviceId);
        return this;
    }

    public ImiRequestMap addImsi() {
        put("imsi", ProtocolUtils.subscriberId);
        return this;
    }

    /**
     * channelId is written here under vendorId and again by addChannelId under channelId.
     */
    public ImiRequestMap addVendorId() {
        put("vendorId", ProtocolUtils.channelId);
        return this;
    }

    /**
     * addAppVersion and addVersion both put versionName, one under appVersion and one under
     * version.
     */
    public ImiRequestMap addAppVersion() {
        put("appVersion", ProtocolUtils.versionName);
        return this;
    }

    public ImiRequestMap addVersion() {
        put("version", ProtocolUtils.versionName);
        return this;
    }

    public ImiRequestMap addFrom() {
        put("from", ProtocolUtils.fromType);
        return this;
    }

    public ImiRequestMap addChannelId() {
        put("channelId", ProtocolUtils.channelId);
        return this;
    }

    public ImiRequestMap addFromType() {
        put("fromType", ProtocolUtils.fromType);
        return this;
    }

    public ImiRequestMap addType() {
        put("type", ProtocolUtils.fromType);
        return this;
    }

    /**
     * The same user id goes under both uid and userId, and getUserId is called once for each key.
     */
    public ImiRequestMap addUserId() {
        put("uid", CommonDataManager.getUserId());
        put("userId", CommonDataManager.getUserId());
        return this;
    }
}
