/*
 * Static relay that forwards start and stop events, keyed by activity or by anchor id, to a single
 * registered Listener. Each call is dropped while no listener is set, and setListener replaces any
 * earlier one.
 */
package app.image;

import android.app.Activity;

public class ImiSdkDelegate {
    /**
     * Package-visible and static. While it is null, all four relay methods do nothing.
     */
    static Listener listener;
    public static void start(Activity activity){
        if(listener != null){
            listener.onStart(activity);
        }
    }

    public static void stop(Activity activity){
        if(listener != null){
            listener.onStop(activity);
        }
    }


    public static void startWith(String anchor_id){
        if(listener != null){
            listener.onStartWith(anchor_id);
        }
    }

    public static void stopWith(String anchor_id){
        if(listener != null){
            listener.onStopWith(anchor_id);
        }
    }


    public static void setListener(Listener listener) {
        // Passing null unregisters, which turns the relay methods back into no-ops.
        ImiSdkDelegate.listener = listener;
    }


    public interface  Listener{
        void onStart(Activity activity);

        void onStop(Activity activity);

        void onStartWith(String anchor_id);

        void onStopWith(String anchor_id);

    }
}
