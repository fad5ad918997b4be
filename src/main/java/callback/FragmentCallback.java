/*
 * Single-method callback reporting a selected fragment with its context and an int tag.
 */
package callback;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface FragmentCallback {

    public void onFragmentSelected(Fragment fragment, Context context, int tag);

}
