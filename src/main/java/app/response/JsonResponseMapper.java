/*
 * Used with flatMap to pass a parsed JSON reply through unchanged when its "code" is 200, or to
 * turn it into an ApiException error otherwise.
 */
package app.response;

import com.welvidor.natives.ivp.common.http.ApiException;

import rx.Observable;

import rx.functions.Func1;

import org.json.JSONObject;

public class JsonResponseMapper implements Func1<JSONObject, Observable<JSONObject>> {

    @Override
    public Observable<JSONObject> call(JSONObject response) {
        // optInt gives 0 for a missing or non-numeric code, which counts as failure; optString
        // gives "" for a missing message.
        int code = response.optInt("code");
        if (code != 200) {
            String message = response.optString("message");
            return Observable.error(new ApiException(code, message));
        }

        return Observable.just(response);
    }
}
