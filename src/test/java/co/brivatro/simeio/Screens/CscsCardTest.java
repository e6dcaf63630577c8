/*
 * Drives CSCS card reads from the home and verify screens against the simulated server and the
 * device's database, checking which screen or dialog follows each card. Some setup edits the
 * server's tables before the app starts so the first sync carries it, while db edits the device's
 * own database mid-test. One test walks a single card's token through inactive,
 * fingerprint-required, disabled-mode, duplicate and missing cases in order, each step relying on
 * the edits made before it.
 */
package co.brivatro.simeio.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.Registration.FingerprintNotRecognised;
import co.brivatro.simeio.Screens.SignInOut.KMActivity;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyFingerprint;
import co.brivatro.simeio.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CscsCardTest {
    /**
     * Starts the app and fails early if it did not open on the sign-in home screen.
     */
    private static Activity startAtHome() {
        Activity home = AppHost.startApp();
        assertEquals(SigninSignoutActivity.class, home.getClass());
        return home;
    }

    /**
     * Writes to the device's local database, not to the server's, so the change takes effect
     * without a sync.
     */
    private static void db(String sql) {
        MyApplication.getInstance().getDatabase().execSQL(sql);
    }

    @Test
    public void aValidCardSignsItsHolderIn() {
        Activity home = startAtHome();
        assertTrue(AppHost.presentCard("CS100200"));
        // A valid card at home goes straight to the KM screen, greeting the holder by full name.
        Activity km = AppHost.follow(home, 15000);
        assertEquals(KMActivity.class, km.getClass());
        assertEquals("Erin Evans", ((TextView) km.findViewById(R.id.textView_welcome_User_Name)).getText().toString());
    }

    @Test
    public void verifyShowsAnExpiredCardInRedWithBothPictures() {
        Activity home = startAtHome();
        home.findViewById(R.id.button_SigninSignout_verify_cscs).performClick();
        Activity verify = AppHost.follow(home, 5000);
        assertEquals(Verify.class, verify.getClass());
        assertTrue(AppHost.presentCard("CS300400"));
        TextView status = verify.findViewById(R.id.textView_welcome_User_Name);
        assertTrue(AppHost.waitFor(() -> status.getText().length() > 0, 15000));
        assertEquals("Card Has Expired", status.getText().toString());
        // An expired card colours both the status text and the expiry title with the platform's
        // holo red light.
        int red = verify.getResources().getColor(android.R.color.holo_red_light, null);
        assertEquals(red, status.getCurrentTextColor());
        assertEquals(red, ((TextView) verify.findViewById(R.id.card_expiry_title)).getCurrentTextColor());
        // Each of the card front, card back and holder picture must hold a drawn bitmap wider than
        // 50 pixels.
        for (int picture : new int[]{R.id.imgCardViewFront, R.id.imgViewCardBack, R.id.imageView_user_image}) {
            BitmapDrawable drawn = (BitmapDrawable) ((ImageView) verify.findViewById(picture)).getDrawable();
            assertNotNull(drawn);
            assertTrue(drawn.getBitmap().getWidth() > 50);
        }

        assertTrue(AppHost.presentCard("CS100200"));
        // The status still holds the expired card's text, so the wait checks for the new number
        // rather than for any text.
        assertTrue(AppHost.waitFor(() -> status.getText().toString().startsWith("CS100200"), 15000));
        assertEquals("CS100200\nMs E Evans\nSkilled Worker, Blue", status.getText().toString());
        assertEquals("Dec 2030", ((TextView) verify.findViewById(R.id.card_expiry_text)).getText().toString());
    }

    @Test
    public void anUnknownCardOffersToEnrolItsHolder() {
        Activity home = startAtHome();
        assertTrue(AppHost.dialogAfterCard("CS500600").startsWith("No operative found with this CSCS card number CS500600"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this is a 200 ms pause that lets the enrolment result
        // dialog appear.
        AppHost.waitFor(() -> false, 200);
        assertEquals("Operative Mr G Green enrolled with CSCS card CS500600",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        assertTrue(AppHost.presentCard("CS500600"));
        Activity km = AppHost.follow(home, 15000);
        assertEquals("Mr G Green", ((TextView) km.findViewById(R.id.textView_welcome_User_Name)).getText().toString());
    }

    @Test
    public void withoutACscsAuthorityCardsAreRefused() {
        // Removing the authorities on the server before startup means the device syncs none, and
        // every card read is refused.
        AppHost.server.data.db.execSQL("DELETE FROM tblQualificationAuthorities");
        startAtHome();
        assertEquals("Please add CSCS qualification authority in the web portal first", AppHost.dialogAfterCard("CS100200"));
    }

    @Test
    public void theCardsTokenDecidesHowItsHolderSignsIn() {
        Activity home = startAtHome();
        db("UPDATE tblUserTokens SET is_active = 0 WHERE token_data = 'CS100200'");
        assertEquals("Sorry your Card token is Expired or not active, please see site manager.", AppHost.dialogAfterCard("CS100200"));

        // With the token active again and token_number 2, the card leads to fingerprint
        // identification; the simulated reader is set to report a finger that does not belong to
        // this card's holder.
        db("UPDATE tblUserTokens SET is_active = 1, token_number = 2 WHERE token_data = 'CS100200'");
        System.setProperty("morpho.finger", "FP-BOB-RIGHT-INDEX");
        assertTrue(AppHost.presentCard("CS100200"));
        Activity identify = AppHost.follow(home, 15000);
        assertEquals(aIdentifyFingerprint.class, identify.getClass());
        Activity notRecognised = AppHost.follow(identify, 10000);
        assertEquals(FingerprintNotRecognised.class, notRecognised.getClass());
        // The property is cleared here so later card reads in this test do not go through the
        // fingerprint path.
        System.clearProperty("morpho.finger");
        db("UPDATE tblUserTokens SET token_number = 1 WHERE token_data = 'CS100200'");
        // CscsCardMode=1 on the device turns card sign-in off; the back button returns home so the
        // next card meets that setting.
        db("UPDATE tblDevices SET config_settings = replace(config_settings, 'CscsCardMode=3', 'CscsCardMode=1')");
        notRecognised.findViewById(R.id.button_user_registration_back).performClick();
        home = AppHost.follow(notRecognised, 5000);
        assertEquals(SigninSignoutActivity.class, home.getClass());
        assertEquals("CSCS Card sign in/out disabled on device, see site manager.", AppHost.dialogAfterCard("CS100200"));

        db("UPDATE tblDevices SET config_settings = replace(config_settings, 'CscsCardMode=1', 'CscsCardMode=3')");
        ((SigninSignoutActivity) home).refreshSignInState(false);
        // A second active token carrying the same card number makes the read ambiguous, which is
        // refused.
        db("INSERT INTO tblUserTokens VALUES (99, 2, 50, 1, 'CS100200', 1, 1)");
        assertEquals("Multiple Uses of CSCS card found - Sign In Not Allowed", AppHost.dialogAfterCard("CS100200"));

        db("DELETE FROM tblUserTokens WHERE token_data = 'CS100200'");
        // With no token left, the card still matches a user through cscs_reg_no, which is found
        // but refused as not authorised.
        db("UPDATE tblUsers SET cscs_reg_no = 'CS100200' WHERE user_id = 6");
        assertTrue(AppHost.dialogAfterCard("CS100200").startsWith("CSCS operative found with CSCS card number CS100200, but they not authorised"));
    }

    @Test
    public void onFingerprintNotRecognisedACardEnrolsANewHolderOnly() {
        Activity home = startAtHome();
        Activity notRecognised = AppHost.presentFinger(home, "FP-NOBODY");
        assertEquals(FingerprintNotRecognised.class, notRecognised.getClass());
        assertEquals("Card holder already exists. Please try signing in again.", AppHost.dialogAfterCard("CS100200"));
        assertEquals("Operative Mr G Green enrolled with CSCS card CS500600", AppHost.dialogAfterCard("CS500600"));
        try (Cursor c = MyApplication.getInstance().getDatabase().rawQuery(
                "SELECT count(*) FROM tblUsers U JOIN tblUserTokens T ON T.user_id = U.user_id WHERE T.token_data = 'CS500600'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
