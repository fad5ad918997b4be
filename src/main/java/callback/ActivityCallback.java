/*
 * Callback contract for an activity's attach, dismiss, toggle, show and message events.
 */
package callback;

import android.app.Activity;

public interface ActivityCallback {
    void onAttach(Activity context);
    void onDismiss();
    void onToggle(boolean isShow);
    void onShow();
    void onMessage(String msg);
}
