package app.interceptor;

import fc.ab_2;
import fc.ad_2;
import fc.u_2;
import fc.v_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds every entry of the map to the rebuilt request on each call, so the map must not be null.
 */
public class HeaderInterceptor implements v_2 {
    private HashMap<String, String> headers;

    public HeaderInterceptor(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override public ad_2 a(v_2.a_2 chain) throws IOException {
        ab_2 original = chain.a();

        u_2.a_2 builder = original.a().u();
        for (Map.Entry entry : headers.entrySet()) {
            // String concatenation turns a null value into the text null rather than failing.
            builder.a((String) entry.getKey(), entry.getValue() + "");
        }

        // Rebuild the request with the extended URL
        return chain.a(original.f().a(builder.c()).d());
    }
}
