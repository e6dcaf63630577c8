/*
 * Robolectric tests that drive the admin screens end to end through AppHost, which starts the app,
 * follows each new activity and controls a test server with its own database and upload folder.
 * The helpers walk from the sign-in screen through the admin dialog and the PIN screen to the
 * options and diagnostics screens, asserting each activity they reach. The tests cover the PIN
 * lockout and its grace period, diagnostic uploads and how they fail, the NFC check, power
 * switching, and choosing a project and zone that must end up in the local device row.
 */
package co.brivatro.simeio.Screens.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Idemia.Activity.PowerManagementActivity;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.Screens.TroubleshootNFCActivity;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Starts the app fresh and opens the PIN screen from the home screen it lands on.
     */
    private static Activity adminPin() {
        return adminPin(AppHost.startApp());
    }

    /**
     * Taps the admin button, then the admin entry of the dialog that opens, and waits up to 5000
     * ms for the next activity. It fails if the given screen is not the sign-in screen or the PIN
     * screen does not follow.
     */
    private static Activity adminPin(Activity home) {
        assertEquals(SigninSignoutActivity.class, home.getClass());
        home.findViewById(R.id.button_SigninSignout_admin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.admin).performClick();
        Activity pin = AppHost.follow(home, 5000);
        assertEquals(AdminPasswordActivity.class, pin.getClass());
        return pin;
    }

    /** Enters the PIN and gives the message it is answered with, or "" when none. */
    private static String enter(Activity pin, String entry) {
        // Clears recorded alert dialogs first, so a dialog left over from an earlier entry is not
        // read as the answer to this one.
        ShadowAlertDialog.reset();
        ((EditText) pin.findViewById(R.id.editText_AdminPassword_Password)).setText(entry);
        pin.findViewById(R.id.btn_adminPassword_next).performClick();
        return AppHost.dialogMessage();
    }

    /**
     * Entering 2468 must draw no message at all; the options screen then has to follow within 5000
     * ms.
     */
    private static Activity adminOptions() {
        Activity pin = adminPin();
        assertEquals("", enter(pin, "2468"));
        Activity options = AppHost.follow(pin, 5000);
        assertEquals(AdminOptionActivity.class, options.getClass());
        return options;
    }

    /**
     * Opens diagnostics from the given options screen and checks that the diagnostics activity
     * came up.
     */
    private static Activity diagnostics(Activity options) {
        options.findViewById(R.id.button_AdminOption_Diagnostics).performClick();
        Activity diagnostics = AppHost.follow(options, 5000);
        assertEquals(DiagnosticsActivity.class, diagnostics.getClass());
        return diagnostics;
    }

    @Test
    public void theAdminPinLocksAfterThreeWrongEntriesUntilItsGracePeriodEnds() {
        Activity pin = adminPin();
        ((EditText) pin.findViewById(R.id.editText_AdminPassword_Password)).setText("  ");
        // Spaces alone leave Next disabled. The "2 tries left" after the first real entry shows
        // that the blank input used no try.
        assertFalse(pin.findViewById(R.id.btn_adminPassword_next).isEnabled());
        // Three wrong entries in a row: the second is the last try, and the third locks the PIN
        // with a five-minute wait.
        assertEquals("You have entered the wrong PIN. You have 2 tries left.", enter(pin, "1111"));
        assertEquals("You have entered the wrong PIN. This is your last try.", enter(pin, "2469"));
        assertEquals("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, wait 5 minutes to unlock this", enter(pin, "0000"));
        // The lock is also written to the first device row's config_settings as AdminPinLocked=1,
        // not held only on screen.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT config_settings FROM tblDevices", null)) {
            c.moveToFirst();
            assertTrue(c.getString(0).contains("AdminPinLocked=1"));
        }
        // While locked, even the correct PIN gets the lock message, and no new screen opens within
        // 200 ms.
        assertTrue(enter(pin, "2468").startsWith("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, wait"));
        assertNull(AppHost.follow(pin, 200));

        // The lock holds across a sync.
        pin.finish();
        // With the PIN screen finished, the screen beneath is the home screen, which starts the
        // sync.
        Activity home = AppHost.screenBeneath();
        AppHost.syncNow(home);
        assertEquals("Last sync succeeded", AppHost.syncEnd(home));
        // Dismissing the sync result dialog makes sure the admin dialog opened next is the latest
        // one adminPin picks up.
        ShadowDialog.getLatestDialog().dismiss();
        pin = adminPin(home);
        assertTrue(enter(pin, "2468").startsWith("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, wait"));

        // Six minutes later the grace period is over.
        String sixMinutesAgo = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US).format(new Date(System.currentTimeMillis() - 6 * 60000));
        // Back-dates the stored lock time by six minutes, in the dd-MM-yy HH:mm form, one minute
        // past the five-minute lock.
        MyApplication.setStringPref("AdminPinLockedDate", sixMinutesAgo);
        // The correct PIN padded with spaces is accepted here, so entries are trimmed before they
        // are compared.
        assertEquals("", enter(pin, " 2468 "));
        assertEquals(AdminOptionActivity.class, AppHost.follow(pin, 5000).getClass());
    }

    @Test
    public void withoutAGracePeriodOnlyTheAdministratorUnlocksThePin() {
        // Changes the server's device settings before the app starts, marking the PIN as locked
        // with zero lock minutes. The replace calls only take effect if the stored text holds
        // AdminPinLocked=0 and AdminPinLockMinutes=5.
        AppHost.server.data.db.execSQL("UPDATE tblDevices SET config_settings = replace(replace(config_settings,"
                + " 'AdminPinLocked=0', 'AdminPinLocked=1'), 'AdminPinLockMinutes=5', 'AdminPinLockMinutes=0')");
        adminPin();
        // With no minutes to wait, the message points to the administrator instead of a wait time.
        // It appears on reaching the PIN screen, before anything is entered.
        assertEquals("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, ask your administrator to unlock this.", AppHost.awaitDialog(10000));
    }

    @Test
    public void diagnosticsUploadTheDatabaseAndTheLogs() {
        Activity options = adminOptions();
        // Exit asks for confirmation, and the negative button declines it, so the options screen
        // stays open for the diagnostics steps.
        options.findViewById(R.id.button_AdminOption_Exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that is never true makes waitFor simply idle for 100 ms, giving the
        // dismissal time to take effect.
        AppHost.waitFor(() -> false, 100);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Activity diagnostics = diagnostics(options);
        // Uploads land on the server in a folder named after the device ID.
        File uploads = new File(AppHost.server.data.folder, "uploads/" + AppHost.DEVICE_ID);

        // Each reset clears the last alert, so awaitDialog waits for the dialog raised by this tap
        // rather than the previous one.
        ShadowAlertDialog.reset();
        diagnostics.findViewById(R.id.button_diagnostics_exportDB).performClick();
        assertEquals("Successfully uploaded DB to server", AppHost.awaitDialog(10000));
        // The server copy must have content; File.length also gives 0 for a file that does not
        // exist.
        assertTrue(new File(uploads, "simeio.db").length() > 0);
        ShadowAlertDialog.reset();
        diagnostics.findViewById(R.id.button_export_logs).performClick();
        assertEquals("Upload Successful for File", AppHost.awaitDialog(10000));
        assertTrue(new File(uploads, "simeio.log").length() > 0);

        // Once the server is stopped, the same export fails with the generic error message, which
        // carries device ID 7.
        AppHost.server.stop();
        ShadowAlertDialog.reset();
        diagnostics.findViewById(R.id.button_diagnostics_exportDB).performClick();
        assertEquals("Unexpected Error Occurred DeviceID:7", AppHost.awaitDialog(10000));
    }

    @Test
    public void diagnosticsTestOpensTheNfcCheckWhichEndsWhenATagIsRead() {
        Activity diagnostics = diagnostics(adminOptions());
        // The test button opens the NFC check screen. A card presented there must finish it with a
        // completion toast and leave diagnostics on top.
        diagnostics.findViewById(R.id.btn_diagnostics_test).performClick();
        Activity check = AppHost.follow(diagnostics, 5000);
        assertEquals(TroubleshootNFCActivity.class, check.getClass());
        assertTrue(AppHost.presentCard("CS100200"));
        AppHost.waitFor(check::isFinishing, 2000);
        assertEquals("Troubleshot Completed....", ShadowToast.getTextOfLatestToast());
        assertEquals(diagnostics, AppHost.screenBeneath());

        // With NFC switched off, the check screen opens and starts the system NFC settings screen.
        shadowOf(NfcAdapter.getDefaultAdapter(diagnostics)).setEnabled(false);
        diagnostics.findViewById(R.id.btn_diagnostics_test).performClick();
        Activity again = AppHost.follow(diagnostics, 5000);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());

        // With no NFC hardware at all, the check screen still opens and toasts that there is no
        // reader.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        diagnostics.findViewById(R.id.btn_diagnostics_test).performClick();
        assertEquals(TroubleshootNFCActivity.class, AppHost.follow(diagnostics, 5000).getClass());
        assertEquals("No NFC reader", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerManagementSwitchesAPeripheralWhoseSettingTheTabletLacks() {
        Activity diagnostics = diagnostics(adminOptions());
        // Nulls the device_more_typea_enabled system setting, so power management runs on a tablet
        // that lacks it.
        Settings.System.putString(diagnostics.getContentResolver(), "device_more_typea_enabled", null);
        diagnostics.findViewById(R.id.button_diagnostics_fpRepair).performClick();
        // The fingerprint repair button offers a list, and its first item leads to the power
        // management screen.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Activity power = AppHost.follow(diagnostics, 5000);
        assertEquals(PowerManagementActivity.class, power.getClass());
        // Ticking the USB host box still reports power as enabled, even with the setting missing.
        power.findViewById(R.id.cb_usbhost).performClick();
        assertEquals("Power is enabled for USB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProjectAndZoneSetHereReachTheServerAndComeBackBySync() {
        Activity options = adminOptions();
        options.findViewById(R.id.button_set_project).performClick();
        Activity setProject = AppHost.follow(options, 5000);
        assertEquals(SetProjectActivity.class, setProject.getClass());
        ExpandableListView projects = setProject.findViewById(R.id.location_list);
        // Waits up to 10 s for the two projects to load from the server. Finish then stays
        // disabled until a choice is made.
        assertTrue(AppHost.waitFor(() -> projects.getExpandableListAdapter() != null && projects.getExpandableListAdapter().getGroupCount() == 2, 10000));
        assertFalse(setProject.findViewById(R.id.btn_setProject_finish).isEnabled());
        SearchView search = setProject.findViewById(R.id.search_project);
        // A query that matches nothing empties the list; clearing the query brings both groups
        // back.
        search.setQuery("no such project", false);
        assertEquals(0, projects.getExpandableListAdapter().getGroupCount());
        search.setQuery("", false);
        assertEquals(2, projects.getExpandableListAdapter().getGroupCount());

        // Flat position 0 is the first project, and position 1 then lands on a zone under it, as
        // the confirmation naming both shows. After that, Finish is enabled.
        projects.performItemClick(null, 0, 0);
        projects.performItemClick(null, 1, 0);
        assertTrue(setProject.findViewById(R.id.btn_setProject_finish).isEnabled());
        setProject.findViewById(R.id.btn_setProject_finish).performClick();
        assertEquals("Do you want to change project to 'Harbour Bridge' with zone 'Deck' ?", AppHost.awaitDialog(10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits up to 30 s for the project screen to finish after confirming, then reads the local
        // device row.
        assertTrue(AppHost.waitFor(setProject::isFinishing, 30000));
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT location_id, zone_id FROM tblDevices", null)) {
            c.moveToFirst();
            // The chosen project and zone must be stored as location 11 and zone 110.
            assertEquals(11, c.getInt(0));
            assertEquals(110, c.getInt(1));
        }
    }
}
