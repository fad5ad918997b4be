package app.interceptor;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import fc.ab_2;
import fc.ad_2;
import fc.u_2;
import fc.v_2;

import java.io.IOException;
import java.util.HashMap;

/**
 * Adds userId, vendorId, VERS, fromType and imei to every request. Values are read per call, so
 * later changes apply.
 */
public class CommonParamsInterceptor implements v_2 {

    private static CommonParamsInterceptor instance;

    @Override public ad_2 a(v_2.a_2 chain) throws IOException {
        ab_2 original = chain.a();

        // userId and fromType are turned into text with + "".
        u_2 url = original.a().u()
                .a("userId", CommonDataManager.getUserId() + "")
                .a("vendorId", ProtocolUtils.channelId)
                .a("VERS", ProtocolUtils.versionName)
                .a("fromType", ProtocolUtils.fromType + "")
                .a("imei", ProtocolUtils.deviceId)
                .c();

        return chain.a(original.f().a(url).d());
    }

    /**
     * Both overloads hand out the one shared instance, created on the first call.
     */
    public static CommonParamsInterceptor getInstance() {
        if (instance == null) {
            instance = new CommonParamsInterceptor();
        }
        return instance;
    }


    public static CommonParamsInterceptor getInstance(HashMap<String, String> headers) {
        if (instance == null) {
            instance = new CommonParamsInterceptor();
        }

        return instance;
    }
}
