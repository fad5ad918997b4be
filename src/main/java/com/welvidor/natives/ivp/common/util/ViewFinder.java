package com.welvidor.natives.ivp.common.util;

import android.view.View;

/**
 * A convenience class for findViewById.
 */
public class ViewFinder {

    /**
     * Just a wrapper of View.findViewById(int resId).
     */
    @SuppressWarnings("unchecked")
    public static <T> T findViewById(View view, int id) {
        // Unchecked cast. A wrong T only fails with ClassCastException where the caller assigns
        // the result.
        return (T) view.findViewById(id);
    }
}
