/*
 * Shows short toasts through one lazily created Toast, so each later call only swaps its text and
 * shows it again instead of creating a new toast.
 */
package com.welvidor.natives.ivp.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private Context context;

    private Toast toast;
    
    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void reset() {
    }
}
