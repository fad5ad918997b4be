// Stand-in for SDL's Java surface (org.libsdl.app.SDLSurface): the view the video player draws into. The
// native player is not in the tree, so nothing draws into it.
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView {
    public SDLSurface(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
