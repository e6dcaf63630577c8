/*
 * Drives manual sign-in and sign-out, where a user is picked from a list, a WBS is ticked on the
 * KM screen and the choice submitted. Server rows are seeded before startup to add Frank with a
 * manual token and set the device's ManualSignIn option, which enables or disables both manual
 * buttons on the home screen. Results are checked through toasts, the enabled state of the buttons
 * and the device's time log tables, counted by openSignIns.
 */
package co.brivatro.simeio.Screens.SignInOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ManualSignInTest {
    /** A new worker, Frank, with a manual sign-in token; Dan has none. */
    private static void frankJoins(String manualSetting) {
        AppHost.server.data.db.execSQL("INSERT INTO tblUsers VALUES (9, 'guid-frank', 'Frank', 'Fox', '07700 900009', 1, 1, 1, 1, NULL, NULL)");
        AppHost.server.data.db.execSQL("INSERT INTO tblUserTokens VALUES (90, 9, 41, 1, NULL, 1, 1)");
        // The device setting ManualSignIn=1 is replaced by the chosen value; "0" turns both manual
        // buttons off and "2" turns them on.
        AppHost.server.data.db.execSQL("UPDATE tblDevices SET config_settings = replace(config_settings, 'ManualSignIn=1', ?)",
                new Object[]{"ManualSignIn=" + manualSetting});
    }

    private static Activity startAtHome() {
        Activity home = AppHost.startApp();
        assertEquals(SigninSignoutActivity.class, home.getClass());
        return home;
    }

    /**
     * Reads each list item through String.valueOf, so the names come from the items' string form.
     */
    private static List<String> offered(Activity screen) {
        ListView list = screen.findViewById(R.id.listView_manual_users);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Ticks the Nth WBS of the first zone. */
    private static void tick(Activity km, int wbsRow) {
        // Fails at once if the previous step did not reach the KM screen.
        assertEquals(KMActivity.class, km.getClass());
        ExpandableListView wbs = km.findViewById(R.id.lvExp);
        wbs.expandGroup(0);
        AppHost.layOut(km.getWindow().getDecorView());
        wbs.getChildAt(wbsRow).performClick();
    }

    /** Picks the user on the list, then the first WBS of the first zone, and submits. */
    private static Activity pick(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.listView_manual_users);
        // Clicking with the row's own item id selects that user, and following the screen reaches
        // the KM screen.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Activity km = AppHost.follow(screen, 5000);
        tick(km, 1);
        km.findViewById(R.id.btnNext).performClick();
        // Returns the screen reached after submitting, which the tests expect to be home.
        return AppHost.follow(km, 5000);
    }

    /**
     * Counts the device's time logs for the user that have no logoff_date.
     */
    private static int openSignIns(int userId) {
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery(
                "SELECT count(*) FROM tblTimeLogs WHERE user_id = ? AND logoff_date IS NULL", new String[]{String.valueOf(userId)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aUserWithAManualTokenSignsInByHand() {
        frankJoins("1");
        // Frank's sign-in from before today's cut-off was never closed; it does not count as signed in.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (800, 9, 1, 10, 7, datetime('now', 'localtime', 'start of day', '-2 hours'), NULL, 0)");
        Activity home = startAtHome();
        // Frank's only open sign-in is from before today's cut-off, so nobody counts as signed in
        // and manual sign-out stays disabled.
        assertFalse(home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled());
        home.findViewById(R.id.button_SigninSignout_manual_signin).performClick();
        Activity manualIn = AppHost.follow(home, 5000);
        assertEquals(aIdentifyManualIn.class, manualIn.getClass());
        List<String> offered = offered(manualIn);
        assertEquals(3, offered.size());
        // Frank is offered third, after the two seeded users.
        assertTrue(offered.toString(), offered.get(2).startsWith("Frank Fox"));

        home = pick(manualIn, 2);
        assertTrue(ShadowToast.showedToast("Frank Fox signed in"));
        // The stale sign-in is still open in the table alongside the new one, giving 2.
        assertEquals(2, openSignIns(9));
        assertTrue(home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled());
        home.findViewById(R.id.button_SigninSignout_manual_signin).performClick();
        // Once signed in, Frank is no longer offered for manual sign-in.
        assertFalse(offered(AppHost.follow(home, 5000)).toString().contains("Frank"));
    }

    @Test
    public void wbsTickedInACancelledSignInAreNotWritten() {
        Activity home = startAtHome();
        Activity km = AppHost.presentFinger(home, "FP-ALICE-RIGHT-INDEX");
        // Ticking a WBS and then cancelling must leave nothing written for Alice.
        tick(km, 2);
        km.findViewById(R.id.btnCancel).performClick();
        System.clearProperty("morpho.finger");

        home.findViewById(R.id.button_SigninSignout_manual_signin).performClick();
        Activity manualIn = AppHost.follow(home, 5000);
        assertTrue(offered(manualIn).get(0).startsWith("Alice Andrews"));
        pick(manualIn, 0);
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT count(*) FROM tblTimeLogs T"
                + " JOIN tblTimeLogsWBS W ON W.time_id = T.time_id WHERE T.user_id = 2", null)) {
            c.moveToFirst();
            // Only the WBS ticked during the manual sign-in is stored, so the cancelled tick adds
            // no row.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void aSignedInUserSignsOutByHand() {
        frankJoins("1");
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (800, 9, 1, 10, 7, datetime('now', 'localtime', 'start of day', '-2 hours'), NULL, 0)");
        // Frank has the stale sign-in (800) and one from today (801); only today's makes him
        // signed in.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (801, 9, 1, 10, 7, datetime('now', 'localtime', 'start of day', '+1 seconds'), NULL, 0)");
        Activity home = startAtHome();
        home.findViewById(R.id.button_SigninSignout_manual_signout).performClick();
        Activity manualOut = AppHost.follow(home, 5000);
        assertEquals(aIdentifyManualOut.class, manualOut.getClass());
        // Frank alone is offered for sign-out.
        assertEquals(1, offered(manualOut).size());

        home = pick(manualOut, 0);
        assertTrue(ShadowToast.showedToast("Frank Fox signed out"));
        // Signing out closes both open rows, the stale one included, leaving none open.
        assertEquals(0, openSignIns(9));
        // The WBS picked at sign-out goes with today's sign-in, not the one left open before it.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT group_concat(time_id) FROM tblTimeLogsWBS", null)) {
            c.moveToFirst();
            assertEquals("801", c.getString(0));
        }
        // With nobody signed in, manual sign-out is disabled again.
        assertFalse(home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled());
    }

    @Test
    public void theButtonsFollowTheManualSignInSetting() {
        frankJoins("0");
        Activity home = startAtHome();
        assertFalse(home.findViewById(R.id.button_SigninSignout_manual_signin).isEnabled());
        assertFalse(home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled());

        // The setting changes only on the server, so the buttons follow it once a sync has run,
        // which is waited for up to 30000 ms.
        AppHost.server.data.db.execSQL("UPDATE tblDevices SET config_settings = replace(config_settings, 'ManualSignIn=0', 'ManualSignIn=2')");
        AppHost.syncNow(home);
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled(), 30000));
        assertTrue(home.findViewById(R.id.button_SigninSignout_manual_signin).isEnabled());
    }
}
