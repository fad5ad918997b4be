/*
 * Uploads one file as a multipart/form-data body through a cached ApiService2 client and returns
 * the result on the default schedulers. The client is built once and reused for later uploads
 * until resetCache sets forceRefresh; the next createService call rebuilds the client and clears
 * the flag.
 */
package request;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.Observable;

import java.io.File;
import java.util.HashMap;

public class UploadApi extends BaseRequest {
    public static ApiService2 service;
    public static Observable lastResult;
    public static boolean forceRefresh = false;

    /**
     * baseUrl and parameters matter only when a client is built; a later call with another baseUrl
     * gets the cached client with the first URL and params.
     */
    public static ApiService2 createService(HashMap parameters, String baseUrl) {
        if (service == null || forceRefresh) {
            service = new RtHttpClient.RequestBuilder().setUrl(baseUrl)
                    .setParams(parameters)
                    .enableLog()
                    .build();
            forceRefresh = false;
        }

        return service;
    }

    public static void resetCache() {
        forceRefresh = true;
    }

    public static Observable applyTransforms(Observable raw) {
        lastResult = new Builder(raw).build();
        return lastResult;
    }

    public static Observable uploadFile(String baseUrl, String filePath, File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // These params, requeststamp included, reach the client only when it is rebuilt, so a
        // reused client keeps the stamp from the upload that built it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", CommonDataManager.getUserId());
        params.put("requeststamp", ProtocolUtils.generateTimestampId());
        // A "/" is always appended, so a baseUrl that already ends in "/" ends with two.
        ApiService2 service = createService(params, baseUrl.concat("/"));
        Observable observable = service.uploadImage(9, filePath, requestFile);
        return applyTransforms(observable);
    }
}
