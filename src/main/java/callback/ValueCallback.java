/*
 * Generic callback delivering either a typed value or an error string.
 */
package callback;

public interface ValueCallback<T> {
    void onValue(T value);
    void onError(String err);
}
