/*
 * Checks the registration screen shown to a device the server does not know, from local field
 * checks through the server request and a repeated request. Each attempt goes through register,
 * and the dialog it raises is read back through AppHost.dialogMessage.
 */
package co.brivatro.simeio.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    /**
     * Fills the three fields and taps register; dialogs are reset first so the dialog read
     * afterwards belongs to this tap.
     */
    private static void register(Activity screen, String name, String company, String mobile) {
        ((EditText) screen.findViewById(R.id.editText_DeviceRegistration_Name)).setText(name);
        ((EditText) screen.findViewById(R.id.editText_DeviceRegistration_company)).setText(company);
        ((EditText) screen.findViewById(R.id.editText_DeviceRegistration_mobile)).setText(mobile);
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.button_DeviceRegistration_register).performClick();
    }

    @Test
    public void anUnknownDeviceAsksTheServerToRegisterIt() {
        // Forgetting the device on the server makes startup open the registration screen instead
        // of home.
        AppHost.server.data.forgetDevice(AppHost.DEVICE_ID);
        Activity screen = AppHost.startApp();
        assertEquals(DeviceRegistrationActivity.class, screen.getClass());

        // An empty name fails the mandatory-field check before anything is sent.
        register(screen, "", "Brivatro", "07700900001");
        assertEquals("Please enter name, company and mobile number mandatory fields", AppHost.dialogMessage());
        // A 16-digit mobile number is refused as invalid details.
        register(screen, "Site Manager", "Brivatro", "0770090000112345");
        assertTrue(AppHost.dialogMessage().startsWith("Please enter valid details."));

        register(screen, "Site Manager", "Brivatro", "07700900001");
        // The request goes to the server asynchronously, so the test waits up to 10000 ms for the
        // success dialog.
        assertTrue(AppHost.waitFor(() -> AppHost.dialogMessage().startsWith("Device registration request send successfully"), 10000));
        try (Cursor c = AppHost.server.data.db.rawQuery("SELECT full_name, approved FROM srvDevices WHERE device_unique_id = ?",
                new String[]{AppHost.DEVICE_ID})) {
            assertTrue(c.moveToFirst());
            assertEquals("Site Manager", c.getString(0));
            // The new server row is stored with approved 0, so the device remains unapproved after
            // the request.
            assertEquals(0, c.getInt(1));
        }

        // Repeating the same request is answered as already sent rather than creating a second
        // row.
        register(screen, "Site Manager", "Brivatro", "07700900001");
        assertTrue(AppHost.waitFor(() -> AppHost.dialogMessage().startsWith("Device register request already send"), 10000));
    }
}
