package co.brivatro.simeio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import co.brivatro.simeio.host.AppHost;

/**
 * The start command: runs the app on Robolectric from its launcher, as a device would, and
 * shows what its screens show (the texts, and a picture in target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost.prepareDevice();
        Activity screen = AppHost.launch();
        show(screen, "1-splash");
        screen = AppHost.follow(screen, 15000);
        show(screen, "2-start");
    }

    private static void show(Activity screen, String name) throws Exception {
        AppHost.waitFor(() -> false, 500);
        System.out.println("=== " + AppHost.describe(screen));
        System.out.println("    picture: " + AppHost.screenshot(screen, name).getAbsolutePath());
    }
}
