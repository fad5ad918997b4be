/*
 * Share contract taking an activity, a title, a description, a URL, an icon URL and an int mode,
 * for which four constants from 0 to 3 are defined.
 */
package callback;

import android.app.Activity;

public interface ShareLauncher {
    int MODE_PUBLIC = 0;
    int MODE_PRIVATE = 1;
    int MODE_AUDIENCE = 2;
    int MODE_LIVE = 3;
    void share(
            Activity activity,
            String title,
            String describe,
            String url,
            String iconUrl,
            int mode);
}
