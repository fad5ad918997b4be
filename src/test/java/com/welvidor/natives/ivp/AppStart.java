package com.welvidor.natives.ivp;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the app's
 * launcher, lets the app run its start-up, and saves each screen it reaches under target/screens.
 * -Dstart.account=true starts with a saved account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        if (Boolean.getBoolean("start.account")) {
            AppRun.saveAccount(server.state().addAccount("viewer@example.com", "secret1", "Viewer"));
        }
        Activity activity = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        System.out.println("screen: " + AppRun.saveScreen(activity, screens));
        for (Intent next; (next = AppRun.awaitStartedActivity(10000)) != null; ) {
            activity = AppRun.launch(next);
            AppRun.idle(1000);
            System.out.println("screen: " + AppRun.saveScreen(activity, screens));
        }
        server.stop();
    }
}
