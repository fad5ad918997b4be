package app.response;

import com.welvidor.natives.ivp.common.http.ApiException;

import fq.g_2;

import fu.p_2;

import org.json.JSONObject;

public class JsonResponseMapper implements p_2<JSONObject, g_2<JSONObject>> {

    @Override
    public g_2<JSONObject> a(JSONObject response) {
        // optInt yields 0 when code is absent or not numeric, so such a response also fails as an
        // ApiException.
        int code = response.optInt("code");
        if (code != 200) {
            String message = response.optString("message");
            return g_2.a(new ApiException(code, message));
        }

        return g_2.a(response);
    }
}
