package co.brivatro.simeio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.Screens.SplashActivity;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void theAppStartsFromItsLauncher() throws Exception {
        AppHost.prepareDevice();
        Activity splash = AppHost.launch();
        assertEquals(SplashActivity.class, splash.getClass());

        // With no web service to ask, the start goes on to the home screen with what the device has.
        Activity next = AppHost.follow(splash, 60000);
        assertNotNull(next);
        assertEquals(SigninSignoutActivity.class, next.getClass());
    }
}
