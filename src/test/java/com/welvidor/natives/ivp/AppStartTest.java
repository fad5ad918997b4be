package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ApiServer;

/** The start from the launcher, against the stand-in server that the test-server setting names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppStartTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // startServer also points StandInApplication.baseUrl at this server for the app.
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void withoutSavedAccountOpensWelcome() throws Exception {
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpWelcomeActivity.class.getName(), next.getComponent().getClassName());
        AppRun.launch(next);
    }

    @Test
    public void withSavedAccountLogsInAndOpensMain() throws Exception {
        // The account is added to the server first and then saved with its real password, so the
        // splash's auto-login succeeds.
        AppRun.saveAccount(server.state().addAccount("viewer@example.com", "secret1", "Viewer"));
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        AppRun.launch(next);
    }
}
