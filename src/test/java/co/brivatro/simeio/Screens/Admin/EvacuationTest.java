/*
 * Robolectric tests of the evacuation flow opened from the admin dialog: choosing an evacuation
 * type, accounting for people by finger or by hand, signing and saving. Each test first inserts
 * two time-log rows for today into the server database, and the list later shows a total of 2. One
 * system property supplies finger reads and another sets the sensor device count. The After method
 * clears both so one test's sensor setup does not carry into the next.
 */
package co.brivatro.simeio.Screens.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.lib.core.model.UserItem;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class EvacuationTest {
    @After
    public void liftFingerAndPlugSensorIn() {
        System.clearProperty("morpho.finger");
        System.clearProperty("morpho.devices");
    }

    /** From home through the admin dialog to the evacuation types: the type on that row chosen, Next tapped. */
    private static Activity chooseType(int typeRow) {
        // Both rows are dated one and two seconds after the start of today in local time, so they
        // fall within today whatever hour the test runs.
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (901, 2, 1, 10, 7, datetime('now', 'localtime', 'start of day', '+1 seconds'), NULL, 0)");
        AppHost.server.data.db.execSQL("INSERT INTO tblTimeLogs VALUES (902, 3, 2, 10, 7, datetime('now', 'localtime', 'start of day', '+2 seconds'), NULL, 0)");
        Activity home = AppHost.startApp();
        home.findViewById(R.id.button_SigninSignout_admin).performClick();
        // The evaluation entry of the admin dialog opens the evacuation type screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.evaluation).performClick();
        Activity types = AppHost.follow(home, 5000);
        ListView typeList = types.findViewById(R.id.listView);
        // A null view is enough for performItemClick to select the row at that position.
        typeList.performItemClick(null, typeRow, 0);
        types.findViewById(R.id.btn_next).performClick();
        return types;
    }

    /** The evacuation list, for the type on that row. */
    private static Activity evacuationList(int typeRow) {
        // chooseType returns the type screen, so following it reaches the next screen, which must
        // be the first evacuation list.
        Activity list = AppHost.follow(chooseType(typeRow), 5000);
        assertEquals(EvacuationListAActivity.class, list.getClass());
        return list;
    }

    private static Activity next(Activity list) {
        list.findViewById(R.id.btn_EvacuationListA_Next).performClick();
        // Next asks for confirmation, and its positive button moves on to the following screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return AppHost.follow(list, 5000);
    }

    private static Activity signAndFinish(Activity signature) {
        assertEquals(EvacuationListCActivity.class, signature.getClass());
        // Finish stays disabled until a stroke has been drawn on the signature pad.
        assertTrue(!signature.findViewById(R.id.btn_evacuation_finish).isEnabled());
        AppHost.stroke(signature.findViewById(R.id.signature_fragment));
        signature.findViewById(R.id.btn_evacuation_finish).performClick();
        return AppHost.follow(signature, 5000);
    }

    @Test
    public void anEvacuationIsSignedAndSavedWithItsUsers() {
        // Bob, accounted for by his finger, has no photo on file.
        AppHost.server.data.db.execSQL("UPDATE tblUsers SET photo = NULL WHERE user_id = 3");
        // For type row 1 the list shows both people. Tapping the first row and then reading the
        // other person's finger must bring the selected count to 2.
        Activity list = evacuationList(1);
        assertEquals("2", ((TextView) list.findViewById(R.id.total_count)).getText().toString());
        ListView people = list.findViewById(R.id.listView_evacuationList);
        people.performItemClick(null, 0, 0);
        System.setProperty("morpho.finger", "FP-BOB-RIGHT-INDEX");
        assertTrue(AppHost.waitFor(() -> ((TextView) list.findViewById(R.id.selected_count)).getText().toString().equals("2"), 10000));

        Activity identify = next(list);
        assertEquals(EvacuationListBActivity.class, identify.getClass());
        // On the identify screen a finger read chooses who signs, and the signature screen title
        // then starts with that user's name.
        System.setProperty("morpho.finger", "FP-ALICE-RIGHT-INDEX");
        Activity signature = AppHost.follow(identify, 10000);
        assertTrue(((TextView) signature.findViewById(R.id.textView_EvacuationListB_title)).getText().toString().startsWith("Alice Andrews"));
        signAndFinish(signature);

        // Reads the saved evacuation together with its user IDs, sorted and joined with commas.
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery("SELECT E.evac_type_id, E.user_id, E.evac_signature,"
                + " (SELECT group_concat(user_id) FROM (SELECT user_id FROM tblEvacuationUsers U WHERE U.evac_id = E.evac_id ORDER BY user_id))"
                + " FROM tblEvacuation E", null)) {
            assertTrue(c.moveToFirst());
            // Type row 1 saves as type 2, signed by user 2.
            assertEquals(2, c.getInt(0));
            assertEquals(2, c.getInt(1));
            byte[] signed = c.getBlob(2);
            // Bytes 1 to 3 of a PNG file spell PNG, so the stored signature is a PNG image of more
            // than 100 bytes.
            assertTrue(signed.length > 100 && signed[1] == 'P' && signed[2] == 'N' && signed[3] == 'G');
            assertEquals("2,3", c.getString(3));
        }
    }

    @Test
    public void aFingerLaidOnWhileTheListLoadsIsCountedOnceItHasLoaded() {
        Activity types = chooseType(1);
        // Sends the list's AsyncTask work to a paused executor, so the finger is read before the
        // list has loaded; runAll then lets the load finish.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        System.setProperty("morpho.finger", "FP-BOB-RIGHT-INDEX");
        Activity list = AppHost.follow(types, 5000);
        // Gives the finger a second to be read while loading is still held back.
        AppHost.waitFor(() -> false, 1000);
        loading.runAll();
        // The early finger still counts once loading completes, bringing the selected count to 1.
        assertTrue(AppHost.waitFor(() -> ((TextView) list.findViewById(R.id.selected_count)).getText().toString().equals("1"), 10000));
        // Leaving the screen stops the scan for Alice's finger.
        list.findViewById(R.id.btn_EvacuationListA_back).performClick();
    }

    @Test
    public void withoutASensorTheManualListIsSearchedAndSigned() {
        // A sensor device count of 0 makes Next lead to the manual list instead of finger
        // identification.
        System.setProperty("morpho.devices", "0");
        Activity list = evacuationList(0);
        // Reset is pressed first, and then the second row is ticked before moving on.
        list.findViewById(R.id.btn_EvacuationListA_reset).performClick();
        ((ListView) list.findViewById(R.id.listView_evacuationList)).performItemClick(null, 1, 0);
        Activity manual = next(list);
        assertEquals(EvacuationListManualActivity.class, manual.getClass());
        EditText search = manual.findViewById(R.id.search_text);
        ListView users = manual.findViewById(R.id.evacManualList);
        List<String> all = shown(users);
        assertEquals(2, all.size());
        // Typing "c" and then "ca" narrows the list to one user; going back to "c" must restore
        // the full list in its original order.
        search.setText("c");
        search.setText("ca");
        assertEquals(1, shown(users).size());
        assertTrue(shown(users).get(0).startsWith("Carol"));
        search.setText("c");
        assertEquals(all, shown(users));

        // Tapping the first user goes straight to the signature screen, titled with that user's
        // name.
        users.performItemClick(null, 0, 0);
        Activity signature = AppHost.follow(manual, 5000);
        assertTrue(((TextView) signature.findViewById(R.id.textView_EvacuationListB_title)).getText().toString().startsWith(all.get(0)));
        signAndFinish(signature);
    }

    /**
     * Idles 100 ms so filtering has applied, then collects the full name of each row in adapter
     * order.
     */
    private static List<String> shown(ListView users) {
        AppHost.waitFor(() -> false, 100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            names.add(((UserItem) users.getAdapter().getItem(i)).getFullName());
        }
        return names;
    }
}
