/*
 * Drives fingerprint sign-in and sign-out from the home screen, where a simulated reader reports
 * the finger named in the morpho.finger property. Before each test Bob has an open sign-in on the
 * server; after each test the property is cleared so a finger chosen in one test cannot reach the
 * next. A known finger leads to the KM screen, where a WBS must be ticked before Next; an unknown
 * finger leads to the not-recognised screen, whose attempt count and buttons the tests follow
 * across repeated tries.
 */
package co.brivatro.simeio.Screens.SignInOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.FailedSignIn.aIdentify;
import co.brivatro.simeio.Screens.Registration.FingerprintNotRecognised;
import co.brivatro.simeio.Screens.Registration.aVisitorType;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {
    /**
     * Set by startAtHome and replaced whenever a test follows a screen back to home, so helpers
     * always read the current home screen.
     */
    private Activity home;

    @Before
    public void bobIsSignedIn() {
        // Bob (user 3) has been signed in since one second after the start of today, in zone 101;
        // both rows reach the device by its first sync.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (701, 3, 2, 10, 7, datetime('now', 'localtime', 'start of day', '+1 seconds'), NULL, 0)");
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogsGeoLocation VALUES (701, 101, NULL, '51.5', '-0.12')");
    }

    @After
    public void liftFinger() {
        System.clearProperty("morpho.finger");
    }

    private void startAtHome() {
        home = AppHost.startApp();
        assertEquals(SigninSignoutActivity.class, home.getClass());
    }

    /** Taps a row of the zone and WBS list, with the first zone open. */
    private static void tapWbs(Activity km, int row) {
        ExpandableListView list = km.findViewById(R.id.lvExp);
        list.expandGroup(0);
        AppHost.layOut(km.getWindow().getDecorView());
        list.getChildAt(row).performClick();
    }

    /**
     * Joins the first names of the listed users, each followed by a semicolon, for example
     * "Alice;Bob;".
     */
    private static String names(Activity home) {
        ListView list = home.findViewById(android.R.id.list);
        AppHost.layOut(home.getWindow().getDecorView());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((app.client.core.models.SignedInUser) list.getAdapter().getItem(i)).firstName).append(';');
        }
        return names.toString();
    }

    @Test
    public void aKnownFingerSignsInToTheChosenWbs() {
        startAtHome();
        Activity km = AppHost.presentFinger(home, "FP-ALICE-RIGHT-INDEX");
        assertEquals(KMActivity.class, km.getClass());
        assertEquals("SIGN IN", ((TextView) km.findViewById(R.id.tvSignInOut)).getText().toString());
        assertEquals("Alice Andrews", ((TextView) km.findViewById(R.id.textView_welcome_User_Name)).getText().toString());

        tapWbs(km, 2);
        // A second tap on the same row unticks it, so Next must refuse with no WBS chosen; the
        // third tap ticks it again.
        tapWbs(km, 2);
        km.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select at least one WBS ", ShadowToast.getTextOfLatestToast());
        tapWbs(km, 2);
        km.findViewById(R.id.btnNext).performClick();
        assertEquals("Alice Andrews signed in", ShadowToast.getTextOfLatestToast());

        home = AppHost.follow(km, 5000);
        assertEquals("Alice;Bob;", names(home));
        // Alice (user 2) must have an open time log in zone 100 with WBS 1001, the row ticked on
        // the KM screen.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT G.login_zone_id, W.wbs_id FROM tblTimeLogs T"
                + " JOIN tblTimeLogsGeoLocation G ON G.time_id = T.time_id JOIN tblTimeLogsWBS W ON W.time_id = T.time_id"
                + " WHERE T.user_id = 2 AND T.logoff_date IS NULL", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(100, c.getInt(0));
            assertEquals(1001, c.getInt(1));
        }
    }

    @Test
    public void aSignedInFingerSignsOut() {
        startAtHome();
        assertEquals("Bob;", names(home));
        Activity km = AppHost.presentFinger(home, "FP-BOB-RIGHT-THUMB");
        // Bob already has an open sign-in, so the same finger now offers SIGN OUT.
        assertEquals("SIGN OUT", ((TextView) km.findViewById(R.id.tvSignInOut)).getText().toString());
        tapWbs(km, 1);
        km.findViewById(R.id.btnNext).performClick();
        assertEquals("Bob Brown signed out", ShadowToast.getTextOfLatestToast());

        home = AppHost.follow(km, 5000);
        assertEquals("", names(home));
        // Signing out closes the seeded time log by setting its logoff_date rather than removing
        // the row.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT logoff_date FROM tblTimeLogs WHERE time_id = 701", null)) {
            assertTrue(c.moveToFirst());
            assertFalse(c.isNull(0));
        }
    }

    @Test
    public void anUnknownFingerCountsAttemptsUntilTheLock() {
        startAtHome();
        Activity notRecognised = AppHost.presentFinger(home, "FP-NOBODY");
        assertEquals(FingerprintNotRecognised.class, notRecognised.getClass());
        assertEquals("Attempts: 1", ((TextView) notRecognised.findViewById(R.id.attempts)).getText().toString());

        // The failed button opens the identify screen without adding an attempt.
        notRecognised.findViewById(R.id.button_UserRegistration_failed).performClick();
        assertEquals(aIdentify.class, AppHost.follow(notRecognised, 1000).getClass());

        // The reader must report an unknown finger again for the returning-user path to fail a
        // second time.
        System.setProperty("morpho.finger", "FP-NOBODY");
        notRecognised.findViewById(R.id.button_UserRegistration_returnUser).performClick();
        Activity identify = AppHost.follow(notRecognised, 1000);
        assertEquals(aIdentifyFingerprint.class, identify.getClass());
        notRecognised = AppHost.follow(identify, 10000);
        assertEquals("Attempts: 2", ((TextView) notRecognised.findViewById(R.id.attempts)).getText().toString());
        // After two attempts the returning-user button is still enabled.
        assertTrue(notRecognised.findViewById(R.id.button_UserRegistration_returnUser).isEnabled());

        // The third unknown finger disables both the returning-user and failed buttons.
        notRecognised = AppHost.presentFinger(home, "FP-NOBODY");
        assertFalse(notRecognised.findViewById(R.id.button_UserRegistration_returnUser).isEnabled());
        assertFalse(notRecognised.findViewById(R.id.button_UserRegistration_failed).isEnabled());

        // A recognised finger resets the count.
        AppHost.presentFinger(home, "FP-ALICE-RIGHT-INDEX");
        // After a recognised finger the next unknown finger starts counting from 1 again.
        assertEquals("Attempts: 1", ((TextView) AppHost.presentFinger(home, "FP-NOBODY").findViewById(R.id.attempts)).getText().toString());
    }

    @Test
    public void registeringNeedsAVisitType() {
        startAtHome();
        Activity notRecognised = AppHost.presentFinger(home, "FP-NOBODY");
        notRecognised.findViewById(R.id.button_UserRegistration_register).performClick();
        // Registration first asks for confirmation; accepting it opens the visitor-type screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(aVisitorType.class, AppHost.follow(notRecognised, 1000).getClass());

        // With every visit type removed from the device, confirming registration must stop with an
        // error dialog instead.
        MyApplication.getInstance().getDatabase().execSQL("DELETE FROM tblVisitTypes");
        // Resetting the dialogs makes the latest dialog the new confirmation rather than the one
        // already accepted.
        ShadowAlertDialog.reset();
        notRecognised.findViewById(R.id.button_UserRegistration_register).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 100);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't Enrol User", String.valueOf(shadowOf(dialog).getTitle()));
        // No screen is opened within 500 ms, so the not-recognised screen stays in front.
        assertNull(AppHost.follow(notRecognised, 500));
    }
}
