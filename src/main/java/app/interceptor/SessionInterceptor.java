package app.interceptor;

import com.welvidor.natives.ivp.common.CommonDataManager;

import fc.ad_2;
import fc.v_2;

import java.io.IOException;

public class SessionInterceptor implements v_2 {
    public SessionInterceptor() {
    }

    /**
     * The session id is read on every request, so a changed id applies to the next call.
     */
    @Override public ad_2 a(v_2.a_2 chain) throws IOException {
        // Request customization: add request headers
        return chain.a(chain.a().f().a("sessionId", CommonDataManager.getSessionId()).d());
    }
}
