/*
 * Holds one process-wide ImSdkApi. init must run, usually from the Application, before
 * getInstance, which throws NullPointerException otherwise.
 */
package app.image;

import android.app.Application;

public class ImSdk {
    private static ImSdkApi instance;

    public static ImSdkApi getInstance() {
        if (instance == null)
            throw new NullPointerException("please instance the examplesdk in the custom application");
        return instance;
    }


    public static ImSdkApi init(Application application, boolean isDebug) {
        // Each call replaces any earlier instance.
        instance = ImiSdkClient.init(application, isDebug);
        return instance;
    }
}
