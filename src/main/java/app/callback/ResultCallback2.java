/*
 * Single-method listener through which a caller hands back one string result.
 */
package app.callback;

public interface ResultCallback2 {

    public abstract void onResult(String result);

}
