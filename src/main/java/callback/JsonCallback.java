/*
 * Delivers a JSON object result tagged with an int identifying it.
 */
package callback;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonResult(int what, JSONObject jsonObject);
}
