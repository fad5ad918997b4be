package com.welvidor.natives.ivp.common.util;

import android.content.Context;

/**
 * dp to pixel conversion for the current display density.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel: 14dp at density 1.5 gives 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
