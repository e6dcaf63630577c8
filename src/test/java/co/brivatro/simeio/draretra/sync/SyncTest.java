package co.brivatro.simeio.draretra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The home screen reached by startAtHome; each test drives its buttons and reads its status.
     */
    private Activity home;

    @Before
    public void startAtHome() {
        home = AppHost.startApp();
        assertEquals(SigninSignoutActivity.class, home.getClass());
    }

    @After
    public void fastServer() {
        System.clearProperty("standin.latency");
    }

    /**
     * Gives the first column of the first row, so the query must return at least one row, as
     * count(*) always does.
     */
    private static int count(boolean onServer, String sql) {
        try (Cursor c = onServer ? AppHost.server.data.db.rawQuery(sql, null) : MyApplication.getInstance().getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Carol signs in on another terminal (the server has it); Dan signs in here (the device has it). */
    private static void signInsOnBothSides() {
        // Time log 601 exists only on the server and 602 only on the device; a full sync copies
        // each to the other side.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (601, 4, 2, 10, 3, datetime('now', 'localtime'), NULL, 0)");
        MyApplication.getInstance().getDatabase().execSQL("INSERT INTO tblTimeLogs VALUES (602, 5, 1, 10, 7, datetime('now', 'localtime'), NULL, 0)");
    }

    @Test
    public void aManualSyncBringsTheDeviceAndServerIntoStep() {
        signInsOnBothSides();
        AppHost.syncNow(home);
        assertEquals("Last sync succeeded", AppHost.syncEnd(home));
        assertEquals(1, count(true, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 602 AND user_id = 5"));
        assertEquals(1, count(false, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 601"));
        // After the sync both logs are on the device, and the home screen counts both.
        assertEquals("2 signed in", ((TextView) home.findViewById(R.id.TextView_SigninSignout_CountOfSignin1)).getText().toString());
    }

    @Test
    public void theAlarmSyncsWhileTheScreenIsOff() {
        signInsOnBothSides();
        // With the screen on, the alarm goes off yet leaves no sync running; the sync below comes
        // only once the screen is off.
        assertTrue(AppHost.fireAlarm());
        assertFalse(SimeioDraretraSyncService.syncInProgress);

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        assertTrue(AppHost.fireAlarm());
        assertEquals("Last sync succeeded", AppHost.syncEnd(home));
        assertEquals(1, count(true, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 602"));
        assertEquals(1, count(false, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 601"));
    }

    @Test
    public void aDeviceTheServerNoLongerKnowsIsRefused() {
        // The server no longer knows this device, so the sync is refused and log 602 stays off the
        // server.
        AppHost.server.data.forgetDevice(AppHost.DEVICE_ID);
        signInsOnBothSides();
        AppHost.syncNow(home);
        assertEquals("Sync failed: Invalid credentials for Contoso Sync", AppHost.syncEnd(home));
        assertFalse(SimeioDraretraSyncService.syncInProgress);
        assertEquals(0, count(true, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 602"));
    }

    @Test
    public void aDeviceMadeInactiveIsRefusedAtItsNextSync() {
        // Every device is made inactive, yet the first alarm's sync still succeeds. The refusal
        // comes at the next sync, after which the Admin button only shows a message.
        AppHost.server.data.db.execSQL("UPDATE tblDevices SET is_active = 0");
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        assertTrue(AppHost.fireAlarm());
        assertEquals("Last sync succeeded", AppHost.syncEnd(home));

        assertTrue(AppHost.fireAlarm());
        assertEquals("Sync failed: Failed - Device InActive", AppHost.syncEnd(home));
        assertFalse(SimeioDraretraSyncService.syncInProgress);
        home.findViewById(R.id.button_SigninSignout_admin).performClick();
        assertEquals("Device inactive, Admin Options currently disabled", AppHost.dialogMessage());
    }

    @Test
    public void aCancelStopsARunningSync() {
        signInsOnBothSides();
        // Three seconds of server latency keep the sync running long enough to be cancelled.
        System.setProperty("standin.latency", "3000");
        int firstSync = SimeioDraretraSyncService.cancelToken;
        AppHost.syncNow(home);
        // Waits until this sync is under way (state 1 with a new cancel token), so the cancel does
        // not come before it starts.
        assertTrue(AppHost.waitFor(() -> SimeioDraretraSyncService.syncState == 1 && SimeioDraretraSyncService.cancelToken != firstSync, 5000));
        home.findViewById(R.id.button_SigninSignout_sync_cancel).performClick();
        assertEquals("Sync failed: 9:Sync cancelled", AppHost.syncEnd(home));
        // Log 601 was not brought down before the cancel took effect.
        assertEquals(0, count(false, "SELECT count(*) FROM tblTimeLogs WHERE time_id = 601"));
    }

    @Test
    public void theSyncPlanUploadsTheLogsThenTheDatabase() {
        // The server keeps each device's uploads in a folder named by its Android id.
        File uploads = new File(AppHost.server.data.folder, "uploads/" + AppHost.DEVICE_ID);
        // SyncCode 1 in the device's config settings asks for the log file.
        AppHost.server.data.db.execSQL("UPDATE tblDevices SET config_settings = replace(config_settings, 'SyncCode=0', 'SyncCode=1')");
        AppHost.syncNow(home);
        assertEquals("Last sync succeeded", AppHost.syncEnd(home));
        assertTrue(new File(uploads, "simeio.log").exists());

        AppHost.server.data.db.execSQL("UPDATE tblDevices SET config_settings = replace(config_settings, 'SyncCode=0', 'SyncCode=2')");
        AppHost.syncNow(home);
        // Waits on the file itself, for up to 20 s, rather than on the sync status.
        assertTrue(AppHost.waitFor(() -> new File(uploads, "simeio.db").exists(), 20000));
    }
}
