/*
 * Shows short toasts through one Toast kept in a static field, shared by both overloads. The first
 * call creates it from the application context; later calls replace its text and show it again. A
 * new message therefore updates the toast already on screen instead of queueing behind it.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	private static Toast toast;

    public static void showToast(Context context, int stringRes) {
        if (null == toast) {
            toast = Toast.makeText(context.getApplicationContext(),
                    context.getApplicationContext().getString(stringRes),
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getApplicationContext().getString(stringRes));
        }
        toast.show();
    }
    
    
	public static void showToast(Context context, String msgContent) {
		if (null == toast) {
			toast = Toast.makeText(context.getApplicationContext(), msgContent,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msgContent);
		}
		toast.show();
	}

}
