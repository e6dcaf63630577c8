/*
 * Checks that reading a card on the verify screen first applies pending card updates and render
 * changes from the simulated card service, then shows the card from the device's local copy. The
 * test seeds two server tables, opens the verify screen from the home screen, and reads one card
 * three times through shown. Between the second and third read the service is stopped, so the
 * third read must still display the card and report the failed sync in a toast.
 */
package co.brivatro.simeio.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CardSyncTest {
    /**
     * Updated card XML for CS100200 with expiry Dec 2032, type Supervisor and colour Gold; the
     * test expects these values on screen and in the stored card after the sync.
     */
    private static final String UPDATED = "<CSCS><RegNo>CS100200</><Title>Ms</><Initial>E</><Surname>Evans</><ExpiryDate>Dec 2032</>"
            + "<CancelledDate></><Colour>Gold</><Scheme>CSCS</><Type>Supervisor</><Top>Supervisor</><Bottom>Site Supervision</>"
            + "<Back><Line>Site Supervision|Dec 2032</></Back><Tests></Tests></CSCS>";

    /**
     * Presents a card and returns the status text once the screen has filled it, waiting up to
     * 15000 ms.
     */
    private static String shown(Activity verify, String regNo) {
        TextView status = verify.findViewById(R.id.textView_welcome_User_Name);
        // Clearing the status first means the wait below only passes on text written for this
        // read, not on text left over from an earlier card.
        status.setText("");
        assertTrue(AppHost.presentCard(regNo));
        assertTrue(AppHost.waitFor(() -> status.getText().length() > 0, 15000));
        return status.getText().toString();
    }

    @Test
    public void aCardIsSyncedWithTheCardServiceBeforeItIsRead() {
        AppHost.server.data.db.execSQL("INSERT INTO srvCardUpdates VALUES (?, ?)", new Object[]{"43533130" + "43533130303230300000" + "0000", UPDATED});
        // A front-side rectangle at X 290, Y 150, 40 by 40, filled with colour 0000FF, for the
        // CSCS scheme.
        AppHost.server.data.db.execSQL("INSERT INTO srvRenderChanges VALUES (1, 'item', ?)", new Object[]{"{\"CardRenderItemID\":"
                + "\"6f1d2c1e-0000-4000-8000-200000000001\",\"Name\":\"Site mark\",\"RenderType\":\"RECTANGLE\",\"CardSchemeTypeName\":\"CSCS\","
                + "\"IsFront\":true,\"X\":290,\"Y\":150,\"Width\":40,\"Height\":40,\"Colour\":\"FF0000\",\"FillColour\":\"0000FF\",\"Action\":\"C\"}"});
        Activity home = AppHost.startApp();
        home.findViewById(R.id.button_SigninSignout_verify_cscs).performClick();
        Activity verify = AppHost.follow(home, 5000);

        assertEquals("CS100200\nMs E Evans\nSupervisor, Gold", shown(verify, "CS100200"));
        assertTrue(AppHost.card("CS100200").xml().contains("Dec 2032"));
        // The pending update row is gone once the card has been synced, so the second read finds
        // nothing more to write.
        try (android.database.Cursor c = AppHost.server.data.db.rawQuery("SELECT count(*) FROM srvCardUpdates", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        Bitmap front = ((BitmapDrawable) ((ImageView) verify.findViewById(R.id.imgCardViewFront)).getDrawable()).getBitmap();
        // Pixel (310, 170) is 20 past the rectangle's corner on each axis, which is its centre, so
        // it must carry the blue fill.
        assertEquals(Color.BLUE, front.getPixel(310, 170));

        // Read again with nothing more to write, then with the service down.
        assertEquals("CS100200\nMs E Evans\nSupervisor, Gold", shown(verify, "CS100200"));
        AppHost.server.stop();
        // Resetting the toasts makes the check below see only a toast raised by the read made
        // while the service is down.
        ShadowToast.reset();
        assertEquals("CS100200\nMs E Evans\nSupervisor, Gold", shown(verify, "CS100200"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Card sync failed"));
    }
}
