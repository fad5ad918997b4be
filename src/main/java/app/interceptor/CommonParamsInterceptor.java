/*
 * Appends the query parameters userId, vendorId, VERS, fromType and imei to every outgoing request
 * URL, reading CommonDataManager and ProtocolUtils anew on each request, so later changes to those
 * values show up on the next call; the getInstance methods hand out one shared instance.
 */
package app.interceptor;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.HashMap;

public class CommonParamsInterceptor implements Interceptor {

    private static CommonParamsInterceptor instance;

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        // addQueryParameter appends rather than replaces, so a URL that already carries one of
        // these keys goes out with both values.
        HttpUrl url = original.url().newBuilder()
                .addQueryParameter("userId", CommonDataManager.getUserId() + "")
                .addQueryParameter("vendorId", ProtocolUtils.channelId)
                .addQueryParameter("VERS", ProtocolUtils.versionName)
                .addQueryParameter("fromType", ProtocolUtils.fromType + "")
                .addQueryParameter("imei", ProtocolUtils.deviceId)
                .build();

        return chain.proceed(original.newBuilder().url(url).build());
    }

    /**
     * Created lazily on the first call and kept in the static field from then on.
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
