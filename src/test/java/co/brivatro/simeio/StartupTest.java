package co.brivatro.simeio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base.core.util.ApiConfig;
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

    @Test
    public void aSettingsFileWithoutItsUrlOrItsTypeStillNamesTheServer() throws Exception {
        // Overwrites the app.xml that TestMyApplication wrote before the test, in a folder that
        // writing created.
        File settings = new File(Environment.getExternalStorageDirectory(), "Pelnoto/app.xml");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("<Config><WebServiceType>Live</WebServiceType></Config>");
        }
        // Set beforehand, so a file naming only the type must leave this URL as it is.
        ApiConfig.baseUrl = AppHost.server.baseUrl();
        MyApplication.getInstance().loadWebServiceConfig();
        assertEquals(AppHost.server.baseUrl(), ApiConfig.baseUrl);

        try (FileWriter out = new FileWriter(settings)) {
            out.write("<Config><WebServiceURL>" + AppHost.server.baseUrl() + "</WebServiceURL></Config>");
        }
        // Cleared, so the URL can only come from the file's WebServiceURL.
        ApiConfig.baseUrl = null;
        MyApplication.getInstance().loadWebServiceConfig();
        assertEquals(AppHost.server.baseUrl(), ApiConfig.baseUrl);
        // The app still reaches the home screen with the type missing.
        assertEquals(SigninSignoutActivity.class, AppHost.startApp().getClass());
    }
}
