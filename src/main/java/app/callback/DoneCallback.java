/*
 * Single-method listener with no data; callers invoke onDone to signal completion.
 */
package app.callback;

public interface DoneCallback {
	void onDone();
}
