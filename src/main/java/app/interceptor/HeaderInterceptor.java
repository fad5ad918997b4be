/*
 * Adds each entry of a caller-supplied map to the request URL as a query parameter, not as an HTTP
 * header, then sends the rebuilt request on.
 */
package app.interceptor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeaderInterceptor implements Interceptor {
    private HashMap<String, String> headers;

    public HeaderInterceptor(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        HttpUrl.Builder builder = original.url().newBuilder();
        // Values go through + "" so a null value is sent as the text "null"; the HashMap decides
        // iteration order, so parameter order is not fixed.
        for (Map.Entry entry : headers.entrySet()) {
            builder.addQueryParameter((String) entry.getKey(), entry.getValue() + "");
        }

        // Rebuild the request with the extended URL
        return chain.proceed(original.newBuilder().url(builder.build()).build());
    }
}
