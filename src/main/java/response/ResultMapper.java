package response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Turns a reply that Gson parsed into plain maps (or the data of a ResponseInfo) into a
 * JSONObject. Gson reads every JSON number into such maps as a double, so whole numbers are
 * written back without a fraction, as the server sent them. No data gives an empty JSONObject; a
 * reply that is not a JSON object fails the request.
 */
public class ResultMapper implements Func1<Object, JSONObject> {

    private static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    if (src == Math.rint(src) && Math.abs(src) < 9007199254740992d) {
                        return new JsonPrimitive(src.longValue());
                    }
                    return new JsonPrimitive(src);
                }
            })
            .create();

    @Override
    public JSONObject call(Object result) {
        if (result == null) {
            return new JSONObject();
        }
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        try {
            String json = result instanceof String ? (String) result : gson.toJson(result);
            return new JSONObject(json);
        } catch (JSONException e) {
            throw Exceptions.propagate(e);
        }
    }
}
