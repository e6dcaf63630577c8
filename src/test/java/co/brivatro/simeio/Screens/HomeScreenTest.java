/*
 * Checks what the home screen shows after its first sync: device status lines, the list of
 * signed-in users with search and zone filtering, a long-press dialog, and the GPS fix stored with
 * a later sync. Sign-ins are seeded on the server through signedIn before startup, and listed
 * reads the list adapter after a short pause so filtering has been applied.
 */
package co.brivatro.simeio.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.client.core.models.SignedInUser;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** A sign-in at the server, minutes ago (but today), in a zone, that reaches the device by its first sync. */
    private static void signedIn(int timeId, int userId, int supplierId, int zoneId, int minutesAgo) {
        // The time is the later of start of day plus (60 - minutesAgo) seconds and now minus
        // minutesAgo; for 40 minutes that is start of day plus 20 s or 40 minutes ago, so it stays
        // within today even just after midnight, and a smaller minutesAgo always yields the later
        // time.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (?, ?, ?, 10, 7,"
                + " max(datetime('now', 'localtime', 'start of day', '+' || ? || ' seconds'), datetime('now', 'localtime', '-' || ? || ' minutes')), NULL, 0)",
                new Object[]{timeId, userId, supplierId, 60 - minutesAgo, minutesAgo});
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogsGeoLocation VALUES (?, ?, NULL, '51.5', '-0.12')", new Object[]{timeId, zoneId});
    }

    /**
     * Returns each listed user as "first last / zone", in list order.
     */
    private static List<String> listed(Activity home) {
        ListView list = home.findViewById(android.R.id.list);
        // The condition is never true, so this just waits 100 ms for the list to refresh after a
        // change.
        AppHost.waitFor(() -> false, 100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SignedInUser user = (SignedInUser) list.getAdapter().getItem(i);
            names.add(user.firstName + " " + user.lastName + " / " + user.zoneName);
        }
        return names;
    }

    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeScreenShowsTheDeviceAndWhoIsSignedIn() {
        signedIn(501, 2, 1, 100, 40);
        signedIn(502, 3, 2, 101, 10);
        AppHost.server.data.db.execSQL("INSERT INTO tblBREEAM VALUES (1, 501, 'AB12 CDE')");
        Activity home = AppHost.startApp();
        assertEquals(SigninSignoutActivity.class, home.getClass());

        assertEquals("7", text(home, R.id.textView_SigninSignout_DeviceId));
        assertEquals("Online", text(home, R.id.textView_SigninSignout_sync_status));
        assertEquals("( Test )", text(home, R.id.textView_url_status));
        assertEquals("NFC available", text(home, R.id.textView_SigninSignout_nfc_status));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cscs_varify_view).getVisibility());
        assertTrue(home.findViewById(R.id.button_SigninSignout_manual_signout).isEnabled());

        // Bob, whose sign-in is 10 minutes old, is listed before Alice at 40 minutes.
        assertEquals(List.of("Bob Brown / South Wing", "Alice Andrews / North Wing"), listed(home));
        assertEquals("2 signed in", text(home, R.id.TextView_SigninSignout_CountOfSignin1));
        EditText search = home.findViewById(R.id.search_text);
        search.setText("bob");
        assertEquals(List.of("Bob Brown / South Wing"), listed(home));
        search.setText("Alice Andrews");
        assertEquals(List.of("Alice Andrews / North Wing"), listed(home));
        search.setText("Alice Brown");
        assertEquals(List.of(), listed(home));
        // A percent sign in the search matches no one instead of acting as a wildcard.
        search.setText("50%");
        assertEquals(List.of(), listed(home));
        search.setText("bobx");
        // Deleting the x from "bobx" leaves "bob", so the filter must re-run on an edit as well as
        // on setText.
        search.getText().delete(3, 4);
        assertEquals(List.of("Bob Brown / South Wing"), listed(home));
        home.findViewById(R.id.search_cancel).performClick();
        assertEquals(2, listed(home).size());
        ((Spinner) home.findViewById(R.id.spinner_zone)).setSelection(2);
        assertEquals(List.of("Bob Brown / South Wing"), listed(home));

        ListView list = home.findViewById(android.R.id.list);
        // Long-pressing the first row is expected to open a dialog for that user.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The device's GPS fix is taken after 5 s and kept with the next sync.
        AppHost.waitFor(() -> false, 5500);
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        ((SigninSignoutActivity) home).optionClickListener(new View(home) {
            @Override
            public int getId() {
                return R.id.sync;
            }
        });
        // The screen shows the fix to four decimals, so a latitude of 51.507351 appears as 51.5074
        // while the sync table keeps the full value.
        assertTrue(AppHost.waitFor(() -> text(home, R.id.textView_SigninSignout_GPS_LatLng).equals("51.5074, -0.1278"), 20000));
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT SynLatitude, SyncLongitude FROM SIMEIO_LAST_SYNC_TABLE", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("51.507351", c.getString(0));
        }
    }
}
