package co.brivatro.simeio;

import android.provider.Settings;

import co.brivatro.simeio.host.AppHost;

/**
 * The app as Robolectric starts it here, on a device that has its Android id before the app
 * starts (Robolectric leaves the id unset).
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, AppHost.DEVICE_ID);
        super.onCreate();
    }
}
