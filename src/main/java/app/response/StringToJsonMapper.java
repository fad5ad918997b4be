/*
 * Strips an optional "mobile" prefix and one pair of enclosing brackets from a reply, then parses
 * the rest as a JSONObject.
 */
package app.response;

import rx.functions.Func1;

import org.json.JSONException;
import org.json.JSONObject;

public class StringToJsonMapper implements Func1<String, JSONObject> {
    @Override
    public JSONObject call(String response) {
        JSONObject jsonObject = null;
        if (response.startsWith("mobile")) {
            response = response.substring("mobile".length());
        }
        // Example: mobile({"a":1}) loses the prefix, then its first and last characters, leaving
        // {"a":1}; the last character is dropped whether or not it is ")".
        if (response.startsWith("(")) {
            response = response.substring(1, response.length() - 1);
        }
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
