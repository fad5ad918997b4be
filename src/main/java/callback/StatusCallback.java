/*
 * Reports an int status change; -1 and 0 are named constants.
 */
package callback;

public interface StatusCallback {
    public static final int NO_STATE = -1;
    public static final int STATE_IDLE = 0;

    public void onStatusChanged(int status);
}
