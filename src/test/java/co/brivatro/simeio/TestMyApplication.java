package co.brivatro.simeio;

import android.os.Environment;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;
import co.brivatro.simeio.host.AppHost;
import standin.StandInServer;

/**
 * The app as Robolectric starts it here: on a device that has its Android id before the app
 * starts (Robolectric leaves it unset), installed at a site whose Pelnoto/app.xml points it at a
 * fresh stand-in server started for each run, with its SD card mounted. With -Dstandin.device=unknown the server does not
 * know the device.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, AppHost.DEVICE_ID);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test is a fresh start of the app's process, whose static state Robolectric keeps.
        SimeioDraretraSyncService.syncInProgress = false;
        SimeioDraretraSyncService.syncState = 3;
        SimeioDraretraSyncService.cancelToken = 0;
        SimeioDraretraSyncService.lastSyncSucceeded = false;
        SigninSignoutActivity.leavingHomeScreen = false;
        SigninSignoutActivity.syncHandler = null;
        AppHost.CARDS.clear();
        AppHost.CONTROLLERS.clear();
        try {
            // A fresh fingerprint sensor too: its memory holds no users.
            java.lang.reflect.Field bases = Class.forName("com.morpho.morphosmart.sdk.SensorDevice").getDeclaredField("bases");
            bases.setAccessible(true);
            ((java.util.Map<?, ?>) bases.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            AppHost.server = new StandInServer(Files.createTempDirectory("standin").toFile());
            if ("unknown".equals(System.getProperty("standin.device"))) {
                AppHost.server.data.forgetDevice(AppHost.DEVICE_ID);
            }
            AppHost.writeAppXml(AppHost.server.baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppHost.server.stop();
    }
}
