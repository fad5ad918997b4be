/*
 * Runs the app's HeaderInterceptor and JsonUtils on the real OkHttp and JSON libraries under
 * Robolectric, with a plain Application.
 */
package app.interceptor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welvidor.natives.ivp.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's own code on the real libraries, under Robolectric (IvpApplication is not built yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryCallsTest {

    @Test
    public void headerInterceptorAddsItsMapAsQueryParameters() throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "42");
        // A one-element array lets the lambda below record the request, because a lambda may only
        // capture effectively final locals.
        final Request[] seen = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(params))
                .addInterceptor(chain -> {
                    // This last interceptor answers with a canned 200 response, so no network is
                    // used, and it keeps the request exactly as the earlier interceptor left it.
                    seen[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("")
                            .body(ResponseBody.create(MediaType.parse("text/plain"), "ok")).build();
                })
                .build();

        client.newCall(new Request.Builder().url("http://127.0.0.1/open/open.do?ACID=1002").build()).execute();

        assertEquals("42", seen[0].url().queryParameter("userId"));
        // The ACID parameter already in the URL must survive beside the added userId.
        assertEquals("1002", seen[0].url().queryParameter("ACID"));
    }

    @Test
    public void toJsonKeepsHtmlCharacters() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("name", "<b>");
        // The expected string shows that < and > are written as they are, not escaped as HTML.
        assertEquals("{\"name\":\"<b>\"}", JsonUtils.toJson(map));
    }
}
