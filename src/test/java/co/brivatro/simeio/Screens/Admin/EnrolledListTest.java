/*
 * Robolectric tests of the enrolled-user list, reached through the admin PIN. They cover pushing
 * fingerprint templates back to the sensor, registering a card token for a user, and re-enrolling
 * a user's fingers. A finger read is simulated by setting a system property; the tests then wait
 * for it to become null again, which marks the read as taken. The After method clears that
 * property so no pending reading leaks into the next test. The home screen is kept in a field
 * because the re-enrol test returns to it to identify the user.
 */
package co.brivatro.simeio.Screens.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SignInOut.KMActivity;
import co.brivatro.simeio.host.AppHost;
import fingerprint.reader.sdk.device.FingerprintSensor;

@RunWith(RobolectricTestRunner.class)
public class EnrolledListTest {
    /**
     * Set by enrolledList, so a test can come back to the home screen after its admin steps.
     */
    private Activity home;

    @After
    public void liftFinger() {
        System.clearProperty("morpho.finger");
    }

    /**
     * Walks from a fresh app start through the admin dialog and PIN 2468 to the options screen,
     * then opens the enrolled list and checks it is the expected activity.
     */
    private Activity enrolledList() {
        home = AppHost.startApp();
        home.findViewById(R.id.button_SigninSignout_admin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.admin).performClick();
        Activity pin = AppHost.follow(home, 5000);
        ((EditText) pin.findViewById(R.id.editText_AdminPassword_Password)).setText("2468");
        pin.findViewById(R.id.btn_adminPassword_next).performClick();
        Activity options = AppHost.follow(pin, 5000);
        options.findViewById(R.id.button__AdminOption_enrollList).performClick();
        Activity list = AppHost.follow(options, 5000);
        assertEquals(EnrolledListActivity.class, list.getClass());
        return list;
    }

    /** Searches for the user and taps their row; gives the colour their fingers are shown in. */
    private static int tap(Activity list, String search) {
        ((EditText) list.findViewById(R.id.search_text)).setText(search);
        ListView users = list.findViewById(R.id.listView_enrollList);
        // Idles 100 ms so the search filter has applied before counting rows. The search must
        // match exactly one user.
        AppHost.waitFor(() -> false, 100);
        assertEquals(1, users.getAdapter().getCount());
        // Lays out the window so the list creates its row views; without a layout, getChildAt(0)
        // may have no row to click or read.
        AppHost.layOut(list.getWindow().getDecorView());
        users.performItemClick(users.getChildAt(0), 0, 0);
        // The colour of the row's finger text shows whether the user's templates are on the
        // sensor; the push test compares it with holo green light.
        return ((TextView) users.getChildAt(0).findViewById(R.id.textView_enrolled_Listitem_finger)).getCurrentTextColor();
    }

    @Test
    public void pushPutsTheUsersFingersBackOnTheSensor() {
        Activity list = enrolledList();
        int green = list.getResources().getColor(android.R.color.holo_green_light, null);
        // Deleting template 1 leaves the searched user's fingers missing, so the row is not green
        // and a toast names the user.
        FingerprintSensor.getInstance().deleteTemplate(1L);
        assertTrue(green != tap(list, "alice andrews"));
        assertEquals("Fingerprints Missing From Sensor for user: Andrews, Alice", ShadowToast.getTextOfLatestToast());
        // Push restores the templates, and afterwards the same user's row shows green.
        list.findViewById(R.id.btn_EnrolledList_push).performClick();
        assertEquals("Templates Pushed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(green, tap(list, "alice"));
    }

    @Test
    public void aCscsCardIsAddedToAUserUnlessItIsInUse() {
        Activity list = enrolledList();
        // Registers a new card for the user found by "bob"; it must then be stored as a type 50
        // token for user 3.
        tap(list, "bob");
        list.findViewById(R.id.btn_add_cscs_card).performClick();
        assertEquals("CSCS Card Scan. Place Card on Scanner", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("CSCS Card successfully registered against the employee.", AppHost.dialogAfterCard("CS500600"));
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery(
                "SELECT user_id FROM tblUserTokens WHERE token_type_id = 50 AND token_data = 'CS500600'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        }

        // A card already registered to another user is refused with an already-registered message.
        tap(list, "alice");
        list.findViewById(R.id.btn_add_cscs_card).performClick();
        assertTrue(AppHost.dialogAfterCard("CS100200").startsWith("CSCS Card number CS100200 is already"));

        // Erin keeps her card when its override is cancelled, and it may be registered again.
        tap(list, "erin");
        // The first positive button answers the prompt about the existing card and brings back the
        // scan prompt. Pressing positive again without presenting a card ends the scan, and the
        // card must still belong to user 6.
        list.findViewById(R.id.btn_add_cscs_card).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 100);
        assertEquals("CSCS Card Scan. Place Card on Scanner", AppHost.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 100);
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery(
                "SELECT user_id FROM tblUserTokens WHERE token_type_id = 50 AND token_data = 'CS100200'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(6, c.getInt(0));
        }
        // Starting over and presenting the same card now registers it against the selected user.
        list.findViewById(R.id.btn_add_cscs_card).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 100);
        assertEquals("CSCS Card successfully registered against the employee.", AppHost.dialogAfterCard("CS100200"));
    }

    @Test
    public void newFingersReEnrolTheUserAndIdentifyThem() {
        Activity list = enrolledList();
        tap(list, "alice");
        // Editing fingers asks for confirmation; accepting it opens the finger capture screen.
        list.findViewById(R.id.button_editFinger).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity fingers = AppHost.follow(list, 5000);
        assertEquals(EnrolledListFingerActivity.class, fingers.getClass());

        // The same finger is read twice, each time waiting for the property to clear, which must
        // raise the same-finger warning.
        System.setProperty("morpho.finger", "FP-ALICE-LEFT-INDEX");
        AppHost.waitFor(() -> System.getProperty("morpho.finger") == null, 5000);
        System.setProperty("morpho.finger", "FP-ALICE-LEFT-INDEX");
        assertTrue(AppHost.waitFor(() -> System.getProperty("morpho.finger") == null, 5000));
        AppHost.waitFor(() -> false, 200);
        assertEquals(fingers.getString(R.string.user_gave_same_finger), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ((Spinner) fingers.findViewById(R.id.spinner_first_finger)).setSelection(6);
        ((Spinner) fingers.findViewById(R.id.spinner_second_finger)).setSelection(5);
        // After new choices in the two spinners, rescan prompts for the first finger, then the
        // second, moving on after each read.
        fingers.findViewById(R.id.btn_userRegistrationFour_rescan).performClick();
        TextView prompt = fingers.findViewById(R.id.textView_capture_message);
        AppHost.waitFor(() -> false, 200);
        assertEquals("Place your Left index on the sensor", prompt.getText().toString());
        System.setProperty("morpho.finger", "FP-ALICE-LEFT-INDEX");
        AppHost.waitFor(() -> System.getProperty("morpho.finger") == null, 5000);
        AppHost.waitFor(() -> false, 200);
        assertEquals("Now place your Left thumb on the sensor", prompt.getText().toString());
        System.setProperty("morpho.finger", "FP-ALICE-LEFT-THUMB");
        // No wait for the second read to clear here: Next becoming enabled marks both captures as
        // done.
        assertTrue(AppHost.waitFor(() -> fingers.findViewById(R.id.btn_userRegistrationFour_next).isEnabled(), 5000));
        assertEquals("Both fingers captured", prompt.getText().toString());
        fingers.findViewById(R.id.btn_userRegistrationFour_next).performClick();
        assertEquals("successfully re-enrolled fingerprints", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The active type 20 tokens of user 2, sorted and joined with commas, must be exactly the
        // two new readings.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT group_concat(token_data) FROM (SELECT token_data"
                + " FROM tblUserTokens WHERE user_id = 2 AND token_type_id = 20 AND is_active = 1 ORDER BY token_data)", null)) {
            c.moveToFirst();
            assertEquals("FP-ALICE-LEFT-INDEX,FP-ALICE-LEFT-THUMB", c.getString(0));
        }

        // Back home, the new finger identifies her.
        Activity km = AppHost.presentFinger(home, "FP-ALICE-LEFT-THUMB");
        // The new thumb, presented on the home screen, identifies the user and opens the welcome
        // screen showing their name.
        assertEquals(KMActivity.class, km.getClass());
        assertEquals("Alice Andrews", ((TextView) km.findViewById(R.id.textView_welcome_User_Name)).getText().toString());
    }
}
