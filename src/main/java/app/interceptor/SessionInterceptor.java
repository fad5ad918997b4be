/*
 * Sets the sessionId header on every request from CommonDataManager's current session id, read
 * anew per request; header() replaces any sessionId value the request already had.
 */
package app.interceptor;

import com.welvidor.natives.ivp.common.CommonDataManager;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class SessionInterceptor implements Interceptor {
    public SessionInterceptor() {
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        // Request customization: add request headers
        return chain.proceed(chain.request().newBuilder().header("sessionId", CommonDataManager.getSessionId()).build());
    }
}
