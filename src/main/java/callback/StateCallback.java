/*
 * Three callbacks with no arguments for start, stop and reset events.
 */
package callback;

public interface StateCallback {
    void onStart();
    void onStop();
    void onReset();
}
