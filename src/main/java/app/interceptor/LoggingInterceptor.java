package app.interceptor;

import com.welvidor.natives.ivp.common.util.Logger2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;

/**
 * Logs each request (method, url, body) and its reply (code, time, body) through Logger2. The
 * reply body is peeked, so the caller still reads all of it.
 */
public class LoggingInterceptor implements Interceptor {
    public static final String TAG = "RtHttp";

    /** Longest reply body that is logged, in bytes. */
    private static final long MAX_BODY = 1024 * 1024;

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String requestBody = "";
        RequestBody body = request.body();
        if (body != null && (body.contentType() == null
                || !"multipart".equals(body.contentType().type()))) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            requestBody = buffer.readUtf8();
        }
        Logger2.debug(TAG, "--> " + request.method() + " " + request.url() + " " + requestBody);

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000;

        Logger2.debugLong(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(MAX_BODY).string());
        return response;
    }
}
